/*
 * Shows a swipeable full-screen viewer over a fixed list of images bundled as assets, and lets the
 * user toggle captions, share the current image or set it as wallpaper. PhotoPagerAdapter builds
 * one PhotoViewerFragment per entry of the Gallery50496_photo_files string array and keeps weak
 * references, so caption changes can reach pages that are alive. Sharing copies the asset into
 * internal storage and hands out a FileProvider URI. Setting a wallpaper first checks
 * write-storage permission, then either saves the asset to the public Pictures folder and opens an
 * ACTION_ATTACH_DATA chooser, or streams it to WallpaperManager. A receiver that is registered in
 * onCreate and unregistered in onDestroy shows a success toast only while wallpaperPending is set.
 */
package com.mivorio.dev438479.app413083;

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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnPageChangeListener so that scrolling and selecting pages keeps caption visibility
 * the same across neighbouring pages.
 */
public class Gallery50496_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the launching intent's index_position extra.
     */
    private boolean restorePosition = true;
    /**
     * Computed once, when the activity object is built; it decides whether the wallpaper menu
     * items exist and whether setWallpaper does anything.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();
    private boolean shareEnabled = true;
    /**
     * Gives the initial caption state when there is no saved state, and also decides whether the
     * captions toggle stays in the options menu.
     */
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared when that write fails, or by
     * WallpaperSetReceiver after it shows the toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;
    /**
     * Set to 2 before every request. The dialog path passes this field and the direct path passes
     * the literal 2, and both match the case handled in onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;

    private Uri saveImageToGallery(int index, boolean forWallpaper) {
        File photoFile = null;
        // The path is relative to the assets root, so the last segment that Uri.parse finds is the
        // bare file name.
        String photoFilePath = getPhotoFilePath(index);
        if (photoFilePath != "") {
            Uri uri = Uri.parse(photoFilePath);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                // The extension keeps its dot, so "beach.jpg" gives ".jpg".
                String extension = name.substring(name.lastIndexOf("."));
                if (forWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }

                File photosFolder;

                // getExternalStoragePublicDirectory appeared in API 8. Older builds put together
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    photosFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Keep Calm Backgrounds");
                } else {
                    photosFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Keep Calm Backgrounds");
                }

                // The result of mkdirs is not checked. If the folder can't be made,
                // FileOutputStream fails in copyStream and the catch branch runs.
                if (!photosFolder.exists()) {
                    photosFolder.mkdirs();
                }

                String photosFolderStr = photosFolder.getAbsolutePath();
                String savedFilePath = null;
                if (photosFolderStr != null) {
                    savedFilePath = uniqueFilePath(photosFolderStr, name, extension);
                }

                Uri imageUri;
                if (savedFilePath != null) {
                    imageUri = Uri.parse(savedFilePath);
                    if (imageUri != null) {
                        photoFile = new File(imageUri.getPath());
                    }
                } else {
                    imageUri = null;
                }

                if (photoFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package. For any
                        // other asset it throws, and the copy is skipped with the failure shown.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoFilePath);
                        copyStream(afd, photoFile);
                        // Asks the media scanner to index the new file, so the MediaStore query in
                        // setWallpaper can find its row.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return imageUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String baseFolder, String baseName, String extension) {
        String tryName = baseName + extension;
        File testFile = new File(baseFolder, tryName);
        int count = 0;
        while (testFile.exists()) {
            count++;
            tryName = baseName + count + extension;
            testFile = new File(baseFolder, tryName);
        }
        return "file://"+baseFolder + File.separator + tryName;
    }

    /**
     * Both the options menu and the context menu come here. The wallpaper is set at once only when
     * WRITE_EXTERNAL_STORAGE is already granted. Otherwise the outcome arrives in
     * onRequestPermissionsResult, which sets the page that is current at that moment.
     */
    private void checkStoragePermissionAndSetWallpaper() {
        final android.support.v7.app.AlertDialog dialog;

        storagePermissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user, then request the permission after they dismiss the dialog

                String permissionCaption = getString(R.string.file_save_permission_request);
                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                // Only BUTTON_POSITIVE is handled. Cancel closes the dialog and requests nothing,
                // so the wallpaper is not set.
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission

                                ActivityCompat.requestPermissions(Gallery50496_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);

                                break;
                        }
                    }
                };
                alertBuilder.setMessage(permissionCaption).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener);
                dialog = alertBuilder.create();
                dialog.show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission is already held, so the visible page is used.
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only one permission is requested, so only grantResults[0] is checked. An empty array,
        // which Android delivers when the request is interrupted, is treated as a denial.
        switch (requestCode) {
            case 2:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaper(pager.getCurrentItem());
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The group id carries the action (1 for wallpaper, 3 for share) and onContextItemSelected
        // switches on it. All item ids are 0.
        int menuItemGroupId;
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menuItemGroupId = 1;
            menu.add(menuItemGroupId, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menuItemGroupId = 3;
            menu.add(menuItemGroupId, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The current page is used, not the view the menu was opened on.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(position);
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float v, int pixels) {
        // Both the page being left and the page coming in get the current caption state, so a page
        // built before the last toggle shows the right caption as it scrolls into view.
        updateFragmentCaption(i, captionsVisible, false);
        updateFragmentCaption(i + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        // Clearing this on every selection means any listener placed on the pager is dropped after
        // the first page change.
        pager.onPageManuallyChangeListener = null;
        updateFragmentCaption(i, captionsVisible, false);
    }

    /**
     * Ignores positions outside 0..count-1, for example i + 1 on the last page. instantiateItem
     * returns the fragment that already exists for the position or creates one through getItem.
     */
    private void updateFragmentCaption(int i, boolean captionState, boolean animate) {
        if (i >= 0 && i < pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, i);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(captionState, animate);
            }
        }
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart. Any other style id passes
        // through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies in 8 KB chunks through buffered streams and closes both streams in finally. An
     * IOException is logged and rethrown, so saveImageToGallery can delete the partial file and
     * show the failure toast.
     */
    private static void copyStream(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[8192];
            int numRead = 0;
            while ((numRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally {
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

    /**
     * Fires on every ACTION_WALLPAPER_CHANGED broadcast, whatever set the wallpaper. It shows the
     * toast only while this activity has a write pending, then clears the flag so each write gives
     * at most one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Returns null when sharing is off or the share intent can't be built, and both callers skip
     * startActivity in that case.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent i = createShareIntent(position);
            if (i != null) {
                return Intent.createChooser(i, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Copies the asset into getFilesDir under a name made from the current time in milliseconds
     * plus the asset's extension, such as <millis>.jpg. It then attaches a FileProvider content
     * URI with a read grant. Any exception during the copy or the URI lookup returns null and
     * nothing is shared.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoFilePath = getPhotoFilePath(position);
            if (photoFilePath != "") {

                // First, copy the image over to the internal storage from the assets directory

                String extension = photoFilePath.substring(photoFilePath.lastIndexOf("."));
                String tempFileName = System.currentTimeMillis() + extension;
                File internalFile = new File(getFilesDir(), tempFileName);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    try (InputStream is = getAssets().open(photoFilePath);
                         FileOutputStream fos = new FileOutputStream(internalFile)) {
                        // The copy stops when read returns 0 or -1. Try-with-resources closes both
                        // streams before the URI is made.
                        while ( (length = is.read(buffer, 0, buffer.length)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    }

                    // The authority is the package name plus ".provider", which has to match a
                    // FileProvider declared with that authority, or getUriForFile throws and the
                    // method returns null.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", internalFile);
                    // Add the URI to the Intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }

            return intent;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the asset path for a valid index whose array entry is not empty, else "". The prefix
     * is the same one that PhotoPagerAdapter.getItem uses, so the saved, shared and displayed
     * files are the same asset.
     */
    private String getPhotoFilePath(int index) {

        String photoFilePath = "";
        // The array is read again from resources on each call.
        String[] photoFilesArray = this.getResources().getStringArray(R.array.Gallery50496_photo_files);
        if (index >= 0 && index < photoFilesArray.length) {
            String photoFile = photoFilesArray[index];
            if (!"".equals(photoFile)) {
                photoFilePath = "Gallery50496/gallery_413083_438479_50496/" + photoFile;
            }
        }
        return photoFilePath;
    }

    /**
     * Two routes set the wallpaper. On API 9 and later, or when WallpaperHelper.prefersChooser() is
     * true, the image is first saved to shared storage and offered through an ACTION_ATTACH_DATA
     * chooser. Otherwise the asset is streamed straight to WallpaperManager. Either way,
     * wallpaperPending is set so that WallpaperSetReceiver shows the success toast.
     */
    private void setWallpaper(int index) {
        InputStream imageStream;

        if (wallpaperEnabled) {
            // GINGERBREAD is API 9, so on later devices the chooser route is always taken. The
            // direct WallpaperManager route runs only on older devices when prefersChooser is
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                if (wallpaperEnabled) {
                    String photoFilePath = getPhotoFilePath(index);
                    if (photoFilePath != "") {

                        // Save the file out to shared storage, then set wallpaper using the
                        // gallery application

                        Uri uri = saveImageToGallery(index, wallpaperEnabled);
                        // wallpaperEnabled is true inside this branch, so the copy is saved as
                        // wallpaper<ext>. The absolute path of the saved file is what gets matched
                        // against the MediaStore DATA column.
                        File savedFile = new File(uri.getPath());
                        String filePath = savedFile.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { filePath }, null);
                        Uri contentUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (savedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        // Closed after both branches, because the id has already been read.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA offers the image to apps that can "set as". The
                            // mimeType extra repeats the type for receivers that read it, and the
                            // flags give the chosen app access to the content URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent wallpaperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as a task of its own.
                            wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(wallpaperIntent);
                            } catch (ActivityNotFoundException e) {
                                // If gallery application not present, fall back to the backup techniques

                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (photoFilePath != "") {
                                            try {
                                                // Set before setStream, so the wallpaper-changed
                                                // broadcast that this write causes finds the flag.
                                                // It is cleared on IOException, so a later,
                                                // unrelated wallpaper change shows no toast.
                                                wallpaperPending = true;
                                                imageStream = getResources().getAssets().open(photoFilePath);
                                                try {
                                                    // The finally closes the asset stream whether or not
                                                    // setStream throws.
                                                    WallpaperManager.getInstance(this).setStream(imageStream);
                                                } finally {
                                                    imageStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct route: the asset is streamed to WallpaperManager without saving a copy,
                // with the same pending-flag handling as the fallback above.
                String photoFilePath = getPhotoFilePath(index);
                if (photoFilePath != "") {
                    try {
                        wallpaperPending = true;
                        imageStream = getResources().getAssets().open(photoFilePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e3) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery50496_activity_title);

        // After recreation a missing key defaults to visible (true). A fresh launch uses
        // captionsDefault instead.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        imageCache = ImageCache.getInstance(this);

        // Must be paired with the unregisterReceiver call in onDestroy. Without it the receiver
        // outlives the activity, and unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages. At density 2.0 that is 32 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        // The adapter is set before setCurrentItem so the jump below has pages to land on.
        pager.setOnPageChangeListener(this);

        // Jump to the position passed in the launching intent
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int newIndex = -1;

            if (extras != null) {
                newIndex = extras.getInt("index_position", -1);
            }
            // -1, the default, means the intent gave no position and the pager stays on the first
            // page.
            if (newIndex != -1) {
                pager.setCurrentItem(newIndex, false);
            }
        }

        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad loads a banner into the same layout again later.
        AdBanner.load(this, contentAdLayout, AdPlacement.BANNER);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates the change. Other pages that are alive are updated at
                // once through the weak references. Pages not yet created pick up captionsVisible
                // in getItem.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                updateFragmentCaption(currentItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // fragmentRefs is keyed by position. A missing entry or a cleared reference
                    // gives null, and that page is skipped.
                    WeakReference<Fragment> weakFragment = pagerAdapter.fragmentRefs.get(i);
                    if (weakFragment != null) {
                        fragment = weakFragment.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSetWallpaper();
                return true;
            case R.id.share:
                int position = pager.getCurrentItem();
                Intent shareIntent = createShareChooser(position);
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem = null;

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove any menu items that are not applicable for the current configuration
        if (menu != null) {
            // With captionsDefault false the toggle item is removed, so captions can't be switched
            // on from the menu.
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (wallpaperEnabled == false)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // Added in code, not inflated, with the R.id.share id, so onOptionsItemSelected
            // handles it like an inflated item.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current caption state

        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The same key is read back in onCreate and in onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reinstate last state

        if (savedInstanceState != null) {
            // Uses the same default of true as onCreate, so both restore paths agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout ids that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string is used for the toolbar title in onCreate.
        return getString(R.string.Gallery50496_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, contentAdLayout, AdPlacement.BANNER);
    }

    /**
     * FragmentStatePagerAdapter destroys pages that leave the window and saves their state.
     * fragmentRefs lets the activity reach live fragments without keeping destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions, and each entry is replaced on every instantiateItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            // The files, titles and captions arrays are read in parallel by position, so titles
            // and captions need at least as many entries as getCount. null is returned only when
            // resources are unavailable.
            String photo = "";
            String title = "";
            String caption = "";
            Resources resources = getResources();
            if (resources != null) {
                String[] photo_files = resources.getStringArray(R.array.Gallery50496_photo_files);
                String[] photo_titles = resources.getStringArray(R.array.Gallery50496_photo_titles);
                String[] photo_captions = resources.getStringArray(R.array.Gallery50496_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    photo = "Gallery50496/gallery_413083_438479_50496/"+photo_files[i];
                    title = photo_titles[i];
                    caption = photo_captions[i];
                    // The caption state in force at creation is passed in, so new pages match the
                    // last toggle.
                    return PhotoViewerFragment.newInstance(photo, title, caption, captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            // The page count comes from the files array alone.
            return getResources().getStringArray(R.array.Gallery50496_photo_files).length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference makes the caption loop skip this destroyed page. The map
            // entry stays but now gives null.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already attached for this position, or builds one through
            // getItem.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                // Save the reference to the fragment in the weak reference map
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;

                // Any older reference for this position is cleared before the new one is stored.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }

            return fragment;
        }

    }
}
