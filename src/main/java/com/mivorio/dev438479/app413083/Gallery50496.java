/*
 * Shows a grid of bundled photo thumbnails and lets the user open, share or set one as wallpaper.
 * onCreate sizes the grid from the display and sets up PhotoGridAdapter, whose holders report taps
 * to onPhotoClick and build context menus keyed by adapter position. onContextItemSelected shares
 * the photo through a FileAssetProvider URI, or gets storage permission and calls setAsWallpaper.
 * setAsWallpaper copies the asset to public pictures for a chooser, or sets it directly. A
 * receiver registered in onCreate and removed in onDestroy confirms direct wallpaper changes.
 */
package com.mivorio.dev438479.app413083;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev438479.app413083.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery50496 extends MivorioActivity implements PhotoClickListener {

    /**
     * Holder for the thumbnail and a ref to the click listener
     */
    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnCreateContextMenuListener {

        ImageView thumbnail = null;
        private PhotoClickListener clickListener;

        public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
            // The context menu only has entries for enabled actions, so it is attached only when
            // at least one of the two static flags is true.
            if (canSetWallpaper || canShare) {
                itemView.setOnCreateContextMenuListener(this);
            }
            thumbnail = itemView.findViewById(R.id.thumbnail);
            if (this.thumbnail != null) {
                // Forces a square cell of the size computed in onCreate, so every column has the
                // same width.
                this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Read at click time, not bind time, so it reflects the holder's current place; it
                // can be RecyclerView.NO_POSITION during layout changes.
                int position = getAdapterPosition();
                clickListener.onPhotoClick(position);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Each item's id carries this adapter position and its group id carries the action;
            // onContextItemSelected reads both back to know which photo and which action were
            // chosen.
            int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (canSetWallpaper) {
                menu.add(WALLPAPER_MENU, position, 0, R.string.photo_context_menu_wallpaper);
            }
            if (canShare) {
                menu.add(SHARE_MENU, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Holds and binds photo thumbnails.
     */
    public static final class PhotoGridAdapter extends
            RecyclerView.Adapter {

        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;

        /**
         * Thumbnails come from this array while getPhotoPath reads a separate one for full photos,
         * so both must list photos in the same order for a position to mean the same picture.
         */
        int photoFilesResId = R.array.Gallery50496_photo_index_files;
        String[] fileNames;
        Resources resources;
        private int thumbnailSize;

        public PhotoGridAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return fileNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }
            // The asset path is the fixed gallery folder plus the listed file name, the same form
            // getPhotoPath builds.
            String assetName = "Gallery50496/gallery_413083_438479_50496/" + fileNames[position];
            ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, assetName);
            // The tag marks which asset the view is waiting for. It is cleared when the cache
            // already holds the drawable, and otherwise stays set while loadTask, handed to the
            // cache, supplies the image.
            photoViewHolder.thumbnail.setTag(assetName);
            // Picks ready drawable from the cache if possible, else null
            BitmapDrawable bitmapDrawable = imageCache.getDrawable(assetName, loadTask);
            if (bitmapDrawable != null) {
                photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                photoViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches holders itself.
            View thumbnailView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(thumbnailView, thumbnailSize, clickListener);
        }

    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The flag is set only by setWallpaperDirectly, so wallpaper changes made elsewhere
            // show no toast.
            if (wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    }

    /**
     * Group ids for the context menu; with Menu.FIRST equal to 1 they are 1 and 3, apart from
     * group 2 handled separately in onContextItemSelected.
     */
    private static final int WALLPAPER_MENU = Menu.FIRST + 0;
    private static final int SHARE_MENU = Menu.FIRST + 2;

    /**
     * Evaluated once when the class loads; every holder and the menu handler read the same value
     * afterwards.
     */
    private static boolean canSetWallpaper = !DeviceCheck.isWallpaperBlocked();
    private static boolean canShare = true;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter adapter;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;

    private int pendingIndex = -1;
    /**
     * Set only by setWallpaperDirectly, and cleared by the receiver after its toast or by a failed
     * direct set.
     */
    private boolean wallpaperSetInProgress = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    public final void onPhotoClick(int position) {
        try {
            // The detail activity is looked up by name; if the class cannot be found the tap does
            // nothing.
            Class<?> detailClass = Class.forName("com.mivorio.dev438479.app413083.Gallery50496_Content");
            Intent nextIntent = new Intent(this, detailClass);
            // Start the new activity at an existing position in the stack,
            // or create it if it doesn't exist
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, nextIntent);
        } catch (ClassNotFoundException e) {
        }
    }


    /**
     * Copies the photo at the given index into the public pictures folder
     * under a free file name and returns the file uri of the copy.
     */
    private Uri copyToPictures(int index, boolean isWallpaper) {
        // Returns null when the photo has no path. After a failed copy it removes the partial file,
        // shows the failure and still returns the target uri, with no file behind it.
        Uri retVal = null;
        // An empty string means the photo list has no entry at this index.
        String assetName = getPhotoPath(index);
        if (assetName != "") {
            Uri inUri = Uri.parse(assetName);
            if (inUri != null) {
                String inFileName = inUri.getLastPathSegment();
                // The extension keeps its dot and is cut at the last dot in the name, so a.b.jpg
                // gives .jpg.
                String extension = inFileName.substring(inFileName.lastIndexOf("."));
                String base = "";
                // Every wallpaper copy uses the base name wallpaper, so repeated saves of JPEGs
                // become wallpaper.jpg, wallpaper1.jpg and so on via uniqueFileName.
                if (isWallpaper) {
                    if (inFileName != null && !"".equals(inFileName)) {
                        extension = inFileName.substring(inFileName.lastIndexOf("."));
                        base = "wallpaper";
                    } else {
                        base = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (inFileName != null && !"".equals(inFileName)) {
			extension = inFileName.substring(inFileName.lastIndexOf("."));
			base = inFileName;
                    } else {
			base = "image";
			extension = ".jpg";
                    }
                }

                File exportDir;
                // getExternalStoragePublicDirectory exists from Froyo on; older releases build the
                // same Pictures path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Keep Calm Backgrounds");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Keep Calm Backgrounds");
                }

                if (!exportDir.exists()) {
                    // The folder must exist before uniqueFileName checks for name clashes and the
                    // copy opens its output stream.
                    exportDir.mkdirs();
                }
                String outPath = exportDir.getAbsolutePath();
                if (outPath != null) {
                    outPath = uniqueFileName(outPath, base, extension);

                }

                Uri outUri = null;
                File outFile = null;
                if (outPath != null) {
                    outUri = Uri.parse(outPath);
                    if (outUri != null) {
                        outFile = new File(outUri.getPath());
                    }
                }
                if (outFile != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        AssetFileDescriptor afd = assets.openFd(assetName);
                        copyAsset(afd, outFile);
                        // The media scan broadcast asks the system to index the new file;
                        // setAsWallpaper then looks the copy up in MediaStore by its path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(outUri);
                        sendBroadcast(mediaScanIntent);
                        retVal = outUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        retVal = outUri;
                    }
                }
            }
        }
        return retVal;
    }

    private static String uniqueFileName(String root, String base, String ext) {
        // Tries base plus ext first, then inserts 1, 2 and so on before the extension until no
        // such file exists. With wallpaper.jpg and wallpaper1.jpg present it returns the root
        // joined with wallpaper2.jpg.
        String fileName = base + ext;
        File f = new File(root, fileName);
        int appendCount = 0;
        while (f.exists()) {
            appendCount++;
            fileName = base + appendCount + ext;
            f = new File(root, fileName);
        }
        return "file://" + root + File.separator + fileName;
    }

    private static void copyAsset(AssetFileDescriptor inAfd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            // Copies in 8 KB chunks; read returns how many bytes it actually filled, so only that
            // many are written on each pass.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(inAfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            // Logged and rethrown so copyToPictures can delete the partial file and show the
            // failure.
            e.printStackTrace();
            throw e;
        } finally {
            // The streams are closed whether or not the copy finished, and a close error is
            // rethrown as well.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private String getPhotoPath(int index) {
        // Returns an empty string when the entry at index is empty, which callers treat as no
        // photo. The index must lie within the array or the lookup throws.
        String assetName = "";
        Resources res = getResources();
        String[] fileNames = res.getStringArray(R.array.Gallery50496_photo_files);
        if (!"".equals(fileNames[index])) {
            assetName = "Gallery50496/gallery_413083_438479_50496/" + fileNames[index];
        }
        return assetName;
    }

    @SuppressLint("NewApi")
    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            // Before Gingerbread, unless WallpaperHelper prefers a chooser, the asset is streamed
            // straight to the wallpaper without copying it out.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                setWallpaperDirectly(index);
                return;
            }
            if (canSetWallpaper) {
                Intent setAs = null;
                String assetName = getPhotoPath(index);
                if (assetName != "") {
                    // The chooser needs a real file that other apps can read, so the asset is
                    // first copied out to public storage.
                    Uri outUri = copyToPictures(index, canSetWallpaper);
                    File picFile = new File(outUri.getPath());
                    String exactPath = picFile.getAbsolutePath();
                    Uri uri = null;
                    // Looks up the MediaStore row whose DATA column equals the copy's absolute
                    // path, so other apps receive a content URI instead of a file path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                           MediaStore.Images.Media.DATA + "=? ", new String[] { exactPath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else {
                        //we need to create the media store entry
                        if (picFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, exactPath);
                            // If no row exists yet, one is inserted with only the file path, which
                            // yields a content URI straight away.
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image URI offers the apps that can take the
                        // picture, such as wallpaper pickers; the read and write grants let the
                        // chosen app open the MediaStore URI.
                        setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        setAs.setDataAndType(uri, "image/*");
                        setAs.putExtra("mimeType", "image/*");
                        setAs.addFlags(flags);

                        Intent toLaunch = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                        toLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(toLaunch);
                        } catch (ActivityNotFoundException e) {
                            // When no app can take the image, WallpaperHelper's fallback is shown
                            // if it has one; otherwise the photo is set directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    setWallpaperDirectly(index);
                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setWallpaperDirectly(int index) {
        String assetName = getPhotoPath(index);
        if (assetName != "") {
            // Directly set the photo as wallpaper
            try {
                // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows finds it
                // set and shows the success toast; it is lowered again if opening or setting the
                // stream fails.
                wallpaperSetInProgress = true;
                InputStream in = getResources().getAssets().open(assetName);
                WallpaperManager manager = WallpaperManager.getInstance(this);
                try {
                    manager.setStream(in);
                } finally {
                    // Closed in finally so the asset stream is released even when setStream
                    // throws.
                    in.close();
                }
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperSetInProgress = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery50496_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return  false;
    }

    @Override
    public String [] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    int requestCode;
    private int selectedPosition;
    int themeId = -1;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the material key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored in onCreateContextMenu. NO_POSITION skips all
        // handling here.
        int position = item.getItemId();
        boolean handled = false;
        if (position != RecyclerView.NO_POSITION) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case WALLPAPER_MENU:
                    handled = true;
                    if (canSetWallpaper) {
                        // Stored on the activity because the dialog listener and
                        // onRequestPermissionsResult run later and need the request code and the
                        // chosen photo.
                        requestCode = 2;
                        selectedPosition = position;
                        // request permission
                        int perm = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Writing to public pictures needs this permission. If it is already
                        // granted, setAsWallpaper runs at once; otherwise it runs from
                        // onRequestPermissionsResult after the user grants it.
                        if (perm != PackageManager.PERMISSION_GRANTED) {
                            // When the user has declined before, a dialog explains the need first;
                            // OK sends the same request with code 2, and Cancel drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery50496.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //User canceled the dialog
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                            }
                        } else {
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;
                // Group 2 is consumed and nothing else happens.
                case 2:
                    handled = true;
                    break;
                case SHARE_MENU:
                    handled = true;
                    if (canShare) {
                        Intent sharePhotoIntent = null;
                        if (canShare) {
                            Intent shareImg = new Intent(Intent.ACTION_SEND);
                            String mimeType = "image/jpeg";
                            shareImg.setType(mimeType);

                            String assetName = getPhotoPath(position);
                            if (assetName != "") {
                                // FileAssetProvider strips the leading slash from this URI's path,
                                // so it resolves to the same asset name; the intent type is JPEG
                                // to match what the provider reports.
                                shareImg.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev438479.app413083.provider.FileAssetProvider/" + assetName));
                                sharePhotoIntent = Intent.createChooser(shareImg, getString(R.string.share_using));
                            }
                        }
                        if (sharePhotoIntent != null) {
                            startActivity(sharePhotoIntent);
                        }
                    }
                    break;
                default:
                    // Groups not listed above go straight to the superclass.
                    return super.onContextItemSelected(item);
            }
        }
        return handled || super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole life and removed in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = AppSettings.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery50496_activity_title);

            recyclerView = findViewById(R.id.recycler);
            if (recyclerView != null) {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Get the thumbnail size and set the grid list accordingly.
                thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
                // A 1920x1080 display gives min(640, 360) = 360, so 1920 / 360 = 5 whole columns;
                // the true ratio 5.33 adds a sixth. On 1080x1920, 360 fits exactly three columns
                // and no column is added.
                columnCount = display.getWidth() / thumbnailSize;
                double neededCol = (double) display.getWidth() / thumbnailSize;
                if (columnCount < neededCol) {
                    // Add a partial column
                    columnCount++;
                }
                // Recomputed so the columns span the width: in the 1920-wide case, 1920 / 6 = 320.
                // Integer division can leave a few pixels unused.
                thumbnailSize = display.getWidth() / columnCount;

                // Cell size never depends on item content, so RecyclerView can skip remeasuring
                // itself when the adapter changes.
                recyclerView.setHasFixedSize(true);

                // layoutType starts at 1 and is never changed in this class, so the grid branch is
                // taken.
                switch (layoutType) {
                    case 0:
                        layoutManager = new LinearLayoutManager(this);
                        break;
                    case 1:
                        layoutManager = new GridLayoutManager(this, columnCount);
                        break;
                    default:
                        layoutManager = new LinearLayoutManager(this);
                }
                recyclerView.setLayoutManager(layoutManager);
                adapter = new PhotoGridAdapter(this, thumbnailSize, this);
                if (layoutType == 1) {
                    // Spacing is added only for the grid layout.
                    recyclerView.addItemDecoration(new SpacingDecoration(this, 4f));
                }
                recyclerView.setAdapter(adapter);
            }

        // The same banner load runs again in onDelayedAdLoad.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdPlacement.BANNER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdPlacement.BANNER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here; it resumes with the position saved
        // in onContextItemSelected. A denied or empty result does nothing.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and the ad container looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }
}
