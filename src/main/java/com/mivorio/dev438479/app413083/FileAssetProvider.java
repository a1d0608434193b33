/*
 * Serves files packaged in the app's assets through a content URI, so that another app can read a
 * shared photo. The URI path without its leading slash names an asset. openAssetFile and
 * openTypedAssetFile return a descriptor for that asset, and query reports its name, size and type
 * in a one-row cursor. The asset manager is fetched once in onCreate and used by each read method.
 * Inserts, updates, deletes and openFile do nothing and return 0 or null.
 */
package com.mivorio.dev438479.app413083;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Formats the localized failure text with the URI, using the application-wide context held by
     * MivorioApplication.
     */
    private static String errorMessage(Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // All assets are served as JPEG
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Cached here because onCreate runs before any open or query call reaches the provider.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The path keeps its leading slash, so substring(1) drops it: a path of
        // /Gallery50496/a.jpg becomes the asset name Gallery50496/a.jpg. An empty or missing path
        // yields no name.
        String assetName = uri.getPath() == null || uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(errorMessage(uri));
        }
        try {
            // AssetManager.openFd works only for assets stored uncompressed. A compressed or
            // absent asset raises IOException, which is reported as FileNotFoundException, the
            // type these provider methods declare.
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same name mapping and failure handling as openAssetFile; the MIME filter and
        // options are not consulted.
        String assetName = uri.getPath() == null || uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(errorMessage(uri));
        }
        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the path is empty, the asset cannot be opened or its descriptor reports no
        // length; the size column is then dropped below.
        long fileSize = 0;
        String assetName = uri.getPath() == null || uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (assetName != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(assetName);
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once. A close error is ignored because the size is already known.
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        String[] realCols = new String[4];
        realCols[0] = OpenableColumns.DISPLAY_NAME;
        realCols[1] = OpenableColumns.SIZE;
        realCols[2] = MediaStore.Files.FileColumns.MIME_TYPE;
        realCols[3] = MediaStore.Files.FileColumns.DATA;

        // Leave out the size column when the length is unknown
        if (fileSize == 0) realCols = new String[] {
            realCols[0], realCols[2], realCols[3]
        };

        MatrixCursor c = new MatrixCursor(realCols);
        if (fileSize == 0) {
            // Row values follow the column order chosen above; the last path segment fills both
            // the display name and the data column.
            c.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            c.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
