/*
 * Runs the parts behind the screens under Robolectric: the asset content provider, reached only
 * through the ContentResolver, and a grid's RecyclerView once it leaves its parent. Asset paths
 * and byte reads come from the ScreenTesting helpers.
 */
package com.mivorio.dev438479.app413083;

import static com.mivorio.dev438479.app413083.ScreenTesting.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    /**
     * The path after this authority is the asset path, in the form asset(...) returns.
     */
    private static final String ASSET_PROVIDER = "content://com.mivorio.dev438479.app413083.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void assetProviderDescribesAndOpensAnAsset() throws Exception {
        // The third photo of that gallery, which the provider names photo3.jpg.
        String asset = asset("Gallery67864", 3);
        Uri uri = Uri.parse(ASSET_PROVIDER + asset);
        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo3.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The reported size must equal the asset's byte count.
            assertEquals(assetBytes(asset).length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
            // The DATA column holds the bare file name, not a path.
            assertEquals("photo3.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
        }
        assertArrayEquals(assetBytes(asset), bytes(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
    }

    @Test
    public void assetProviderRefusesAnUnknownAsset() throws Exception {
        Uri uri = Uri.parse(ASSET_PROVIDER + "Gallery67864/missing.jpg");
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            // For an unknown asset the query still gives a row, but with no SIZE column.
            assertEquals("size unknown", -1, row.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(row.moveToFirst());
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is checked word for word.
            assertEquals("Unable to open " + uri, e.getMessage());
        }
    }

    @Test
    public void gridRecyclerDropsItsAdapterWhenDetached() {
        Gallery75800 grid = Robolectric.buildActivity(Gallery75800.class).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }
}
