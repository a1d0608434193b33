/*
 * A full-screen viewer that pages through images bundled as assets and listed in a string array
 * resource, with one fragment per page. A ViewPager drives the inner FragmentStatePagerAdapter,
 * which builds each page from parallel file, title and caption arrays and keeps weak references to
 * live fragments. The activity holds the caption-visibility flag and pushes it to fragments on
 * scroll, on selection and on the captions toggle. To set a wallpaper it checks storage
 * permission, then either streams the asset straight to WallpaperManager or copies it to the
 * public pictures folder, registers it with MediaStore and offers an ATTACH_DATA chooser. A
 * wallpaper-changed receiver shows a success toast only while wallpaperPending is set, and sharing
 * copies the asset to private storage and sends it as a content URI.
 */
package com.mivorio.dev438479.app413083;

import android.Manifest;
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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev438479.app413083.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery67864_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one checker; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    int lastPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in requestStoragePermission so the rationale dialog's listener requests with the
     * same code that onRequestPermissionsResult checks for.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra from the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Decided once at construction. It gates the wallpaper menu item, the context menu entry and
     * applyWallpaper.
     */
    private boolean wallpaperEnabled= !DeviceCheck.isWallpaperBlocked();
    private boolean shareEnabled = true;
    /**
     * Supplies the starting caption state. onCreateOptionsMenu also uses it to decide whether the
     * captions toggle stays in the menu.
     */
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct setStream call. It is cleared on IOException or by
     * WallpaperSetReceiver once the change broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state. It is saved under "CaptionState" and read back in onCreate and
     * onRestoreInstanceState, where a missing key means true.
     */
    private boolean captionsVisible;
    /**
     * Stays null until onCreate. getItem hands it to each new fragment, so pages must not be built
     * before onCreate runs.
     */
    private ImageCache imageCache;

    public Gallery67864_Content() {
        this.captionsVisible = this.captionsDefault;
        this.imageCache = null;
    }

    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        Uri output = null;
        File outputFile = null;
        String assetLocation = this.getPhotoAssetPath(position);
        if(!assetLocation.equals("")) {
            Uri assetUri = Uri.parse(assetLocation);
            if(assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: for ".../photo.png" it is ".png".
                String assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                if(isWallpaper) {
                    if(assetFileName != null && !"".equals(assetFileName)) {
                        assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                        assetFileName = "wallpaper";
                    } else {
                        assetFileName = "wallpaper";
                        assetExtension = ".jpg";
                    }
                } else {
                    if(assetFileName == null || "".equals(assetFileName)) {
                        assetFileName = "image";
                        assetExtension = ".jpg";
                    }
                }

                File destDir;
                // From API 8 the public pictures directory comes from the platform. Older builds
                // assemble the same Pictures path by hand under the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Keep Calm Backgrounds");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Keep Calm Backgrounds");
                }
                // Creates the folder and any missing parents the first time something is saved.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                String destDirUri = destDir.getAbsolutePath();
                if(destDirUri != null) {
                    destDirUri = uniqueFileUri(destDirUri, assetFileName, assetExtension);
                }


                if(destDirUri != null) {
                    output = Uri.parse(destDirUri);
                    if(output != null) {
                        outputFile = new File(output.getPath());
                    }
                }

                if(outputFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package.
                        // Otherwise it throws IOException, which the catch below handles.
                        AssetFileDescriptor input = this.getResources().getAssets().openFd(assetLocation);
                        copyStream(input, outputFile);


                        // The scan runs asynchronously. applyWallpaper may therefore query
                        // MediaStore before the file is indexed, which is why it can insert the
                        // row itself.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, output));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partial file so a later uniqueFileUri call does not count it
                        // as taken.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return output;
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFileUri(String path, String namebase, String extension) {
        // With namebase "wallpaper" and extension ".jpg" it tries wallpaper.jpg, then
        // wallpaper1.jpg, wallpaper2.jpg and so on.
        String  filename = namebase + extension;
        int     pathCount = 0;

        File testFile = new File(path, filename);
        for(; testFile.exists(); testFile = new File(path, filename)) {
            pathCount++;
            filename = namebase + pathCount + extension;
        }


        return "file://" + path + File.separator + filename;
    }

    /**
     * When the permission is already granted, the wallpaper is applied to the current page at
     * once. Otherwise the outcome arrives in onRequestPermissionsResult under request code 2,
     * which applies it there.
     */
    private void requestStoragePermission() {
        this.permissionRequestCode = 2;
        int hasRequiredPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasRequiredPermission != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before without blocking further
            // requests, so an explanation dialog is shown before asking again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String dialogMessage = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener explicitPermissionRequest = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Both dialog buttons share this listener. Only BUTTON_POSITIVE requests
                            // the permission, and any other button just dismisses.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery67864_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery67864_Content.this.permissionRequestCode);
                            default:
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder permissionDialogBuilder = (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(dialogMessage);
                permissionDialogBuilder.setPositiveButton(android.R.string.ok, explicitPermissionRequest);
                permissionDialogBuilder.setNegativeButton(android.R.string.cancel, explicitPermissionRequest);
                permissionDialogBuilder.create().show();
            } else {
                // This is the first request or the user has blocked rationale, so the system
                // prompt is requested directly with the same code 2.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.applyWallpaper(this.pager.getCurrentItem());
        }

    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the current page and the next one are both partly on screen, so both get
        // the caption state without animation. updateFragmentAt ignores position + 1 on the last
        // page.
        this.updateFragmentAt(position, this.captionsVisible, false);
        this.updateFragmentAt(position + 1, this.captionsVisible, false);
    }

    /**
     * instantiateItem returns the fragment the FragmentManager already holds for that position, or
     * builds one through getItem. Either way the adapter's fragmentCache is refreshed.
     * Out-of-range positions are skipped.
     */
    private void updateFragmentAt(int position, boolean showCaption, boolean animate) {
        if(position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if(fragment != null) {
                fragment.setCaptionVisible(showCaption, animate);
            }
        }

    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.onPageManuallyChangeListener = null;
        this.updateFragmentAt(position, this.captionsVisible, false);
    }

    /**
     * Copies the asset to the file in 8 KB chunks, then closes input and output in finally.
     * Closing the buffered output flushes its last bytes, so a failure there is rethrown as well.
     */
    private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] data = new byte[8192];
            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));

            while(true) {
                int bytesRead = in.read(data);
                // read returns -1 only at end of stream. A short read still writes exactly
                // bytesRead bytes.
                if(bytesRead == -1) {
                    break;
                }

                out.write(data, 0, bytesRead);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset into private app storage under a timestamp name that keeps the extension,
     * such as 1234567890123.png, and shares it through a content URI with read permission. Any
     * failure returns null, and callers then start nothing.
     */
    private Intent createShareIntent(int position) {

        if(this.shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetLocation = this.getPhotoAssetPath(position);
            if(assetLocation != "") {
                // Only the extension is kept, so "dir/photo.jpg" with a current time of
                // 1700000000000 ms becomes the file 1700000000000.jpg in the app's files
                // directory.
                String output = assetLocation.substring(assetLocation.lastIndexOf("."));
                output = System.currentTimeMillis() + output;
                File outputFile = new File(this.getFilesDir(), output);

                try {
                    byte[] buffer = new byte[1024];
                    // try-with-resources closes both streams before the URI is built, so the file
                    // is complete when it is shared.
                    try(InputStream input = this.getAssets().open(assetLocation);
                        FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                        int length;
                        while ((length = input.read(buffer, 0, buffer.length)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    }

                    // The authority is the package name plus ".provider", and it must match a
                    // provider declared for the app. Otherwise an exception is thrown and
                    // swallowed below, and null is returned.
                    Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", outputFile);
                    // Lets the receiving app read the content URI without holding storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                    return shareIntent;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with the share_using string. A null share intent,
     * or sharing being off, gives null.
     */
    private Intent createShareChooser(int position) {
        if(this.shareEnabled) {
            Intent shareIntent = this.createShareIntent(position);
            if(shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager position to an asset path under the gallery's fixed asset folder. For example,
     * entry "p1.jpg" at index 0 becomes that folder plus "/p1.jpg". An out-of-range position or a
     * blank entry gives "", which callers test before opening anything.
     */
    private String getPhotoAssetPath(int position) {
        String output = "";
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery67864_photo_files);
        if(position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            output = "Gallery67864/gallery_413083_438479_67864" + "/" + photoFiles[position];
        }

        return output;
    }

    /**
     * Has two routes. Before Gingerbread, unless WallpaperHelper prefers a chooser, the asset is
     * streamed straight into WallpaperManager. Otherwise the asset is copied to public pictures,
     * resolved to a MediaStore URI and offered to "set as" handlers through a chooser, with a
     * direct stream as the last fallback.
     */
    private void applyWallpaper(int position) {
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                // Set the wallpaper directly from the asset stream
                String assetLocation = this.getPhotoAssetPath(position);
                if(assetLocation != "") {
                    try {
                        // Set before setStream because the WALLPAPER_CHANGED broadcast may arrive
                        // once the wallpaper changes, and the receiver only toasts while this flag
                        // is true.
                        this.wallpaperPending = true;
                        InputStream input = this.getResources().getAssets().open(assetLocation);
                        try {
                            WallpaperManager.getInstance(this).setStream(input);
                        } finally {
                            input.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if(this.wallpaperEnabled) {
                String assetLocation = this.getPhotoAssetPath(position);
                if(assetLocation != "") {
                    Uri wallpaperFileUri = this.copyAssetToPictures(position, this.wallpaperEnabled);
                    File wallpaperFile = new File(wallpaperFileUri.getPath());
                    String filePath = wallpaperFile.getAbsolutePath();
                    int imageId = 0;
                    Uri imageUri = null;

                    // Looks up the copied file's MediaStore row by matching the DATA column to its
                    // absolute path.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // The row id is appended to the images collection URI, so id 42 gives
                        // ".../images/media/42".
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if(wallpaperFile.exists()){
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // Closed only after both lookup branches have finished with it.
                    if(cursor != null) {
                        cursor.close();
                    }
                    if(imageUri != null) {
                        Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWallpaperIntent.setDataAndType(imageUri, "image/*");
                        setWallpaperIntent.putExtra("mimeType", "image/*");
                        // Grants both read and write URI permission to the picked handler.
                        setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(setWallpaperIntent, this.getString(R.string.set_as_chooser_title));
                        // The chooser is started as a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();

                        try {
                            this.startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            // When the helper reports a fallback of its own, that is shown instead
                            // and nothing else runs.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            // No "set as" handler, fall back to setting the wallpaper directly
                            try {
                                if(assetLocation != "") {
                                    try {
                                        // Same direct route as the pre-Gingerbread branch, so the
                                        // receiver can again report success.
                                        this.wallpaperPending = true;
                                        InputStream input = this.getResources().getAssets().open(assetLocation);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(input);
                                        } finally {
                                            input.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery67864_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int defaultThemeResId = super.getDetailOverridesResId();
        // Swaps each unpinned detail style for its pinned twin and leaves any other style as it
        // is. For example, DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage.
        return defaultThemeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : (defaultThemeResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : defaultThemeResId);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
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
        // A position of -1 defers to the superclass. Otherwise items are matched by the group ids
        // set in onCreateContextMenu.
        int position = this.pager.getCurrentItem();
        if(position == -1) {
            return super.onContextItemSelected(item);
        } else {
            switch(item.getGroupId()) {
                // Group 1 is the wallpaper entry, which goes through the permission check before
                // anything is saved.
                case 1:
                    if(this.wallpaperEnabled) {
                        this.requestStoragePermission();
                    }
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    break;
                // Group 3 is the share entry, which starts nothing when no share intent could be
                // built.
                case 3:
                    if(this.shareEnabled) {
                        Intent shareIntent = this.createShareChooser(position);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery67864_activity_title);
        // Caption state is restored before the adapter exists, so the first fragments from getItem
        // get the saved value.
        if(savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        // Must be set before the adapter builds pages, because getItem passes it to every
        // fragment.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Leaving out either half would leak the
        // receiver or make the unregister call throw.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The margin is 16 dp. On a density-2.0 screen that is 32 px.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);
        this.pager.setAdapter(this.pagerAdapter);
        // The activity gets scroll and selection callbacks, which keep captions in step while
        // paging.
        this.pager.setOnPageChangeListener(this);
        if(this.useIntentIndex) {
            Bundle bundle = this.getIntent().getExtras();
            int pageNumber = -1;
            if(bundle != null) {
                // -1 is both the default and the "no index" value, so the pager then stays on page
                // 0.
                pageNumber = bundle.getInt("index_position", -1);
            }

            if(pageNumber != -1) {
                // Jumps without animation, so the user lands on the chosen photo directly.
                this.pager.setCurrentItem(pageNumber, false);
            }
        }

        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        // Loads a banner into the layout's contentAdLayout container.
        AdBanner.load(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            // Group ids 1 and 3 here are the cases that onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // captionsDefault is false and is never reassigned here, so the captions toggle is
            // always removed from this menu.
            if(!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // Added in code with the R.id.share id so onOptionsItemSelected routes it to the share
            // case.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the content banner again once the base class's delayed ad load has run.
        super.onDelayedAdLoad();
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag first so fragments built later through getItem start in
                // the new state.
                this.captionsVisible = !this.captionsVisible;
                int position = this.pager.getCurrentItem();
                this.updateFragmentAt(position, this.captionsVisible, true);

                // Every other live fragment in the cache is updated without animation. Entries
                // cleared by destroyItem or reclaimed by the garbage collector yield null and are
                // skipped.
                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(i);
                    if(reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if(i != position && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper goes through the permission check, which may apply it at once or after
                // the user's answer.
                this.requestStoragePermission();
                return true;
            case R.id.share:
                int currentItem = this.pager.getCurrentItem();
                Intent shareIntent = this.createShareChooser(currentItem);
                if(shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, used by requestStoragePermission, is handled here. Other codes go to the
        // superclass.
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An empty grantResults means the request was interrupted, so nothing is applied. The
            // page is read at result time, so it is whichever page is current then.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.applyWallpaper(this.pager.getCurrentItem());
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Same key and default as in onCreate, so both restore paths agree.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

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
        // The photo_main layout must contain the pager and contentAdLayout ids that onCreate looks
        // up.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * WALLPAPER_CHANGED fires for any change of wallpaper. Checking wallpaperPending keeps the
     * toast to changes this activity started.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only report success for wallpapers this activity set itself
            if(Gallery67864_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so a later wallpaper change from elsewhere does not toast again.
                Gallery67864_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys fragments for pages far off screen and keeps only their
     * saved state. fragmentCache lets the activity reach the fragments still alive without keeping
     * them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are pager positions. Values are weak, so a cached fragment can still be collected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop skip a fragment the pager has torn
            // down.
            WeakReference<Fragment> existingFragment = fragmentCache.get(position);
            if(existingFragment != null) {
                existingFragment.clear();
            }

        }

        @Override
        public final int getCount() {
            // The count is read from resources on each call and equals the number of photo files.
            // The title and caption arrays are indexed by the same position, so each needs at
            // least that many entries.
            return Gallery67864_Content.this.getResources().getStringArray(R.array.Gallery67864_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources r = Gallery67864_Content.this.getResources();
            Fragment frag = null;
            if(r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery67864_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery67864_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery67864_photo_captions);
                // The page is built only when all three arrays loaded. Otherwise null is returned
                // for that position.
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String title = photoTitles[position];
                    String fileName = photoFiles[position];
                    // Uses the same folder prefix as getPhotoAssetPath, so the fragment shows the
                    // same asset that sharing and wallpaper copy.
                    String fileNameWithPath = "Gallery67864/gallery_413083_438479_67864" + "/" + fileName;
                    String caption = photoCaptions[position];
                    frag = PhotoViewerFragment.newInstance(fileNameWithPath, title, caption, Gallery67864_Content.this.captionsVisible, Gallery67864_Content.this.imageCache);
                }
            }

            return frag;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position or calls
            // getItem to build one.
            Object fragment = super.instantiateItem(container, position);
            if(fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> existingFragment = fragmentCache.get(position);
                if(existingFragment != null) {
                    existingFragment.clear();
                }

                // Replaces any older weak reference for this position, so the cache holds at most
                // one entry per page.
                fragmentCache.put(position, new WeakReference<>(photoFragment));
            }

            return fragment;
        }
    }
}
