/*
 * Shows the gallery's bundled photo assets in a swipeable pager, one PhotoViewerFragment per page,
 * each built by the inner adapter from three parallel string arrays of files, titles and captions.
 * A single caption flag lives in the activity, survives recreation through the saved-state bundle,
 * and is pushed to fragments via updateFragment and the adapter's map of weak references. Sharing
 * copies the asset into the app's internal files folder and sends a FileProvider URI. Setting a
 * wallpaper first asks for the storage write permission, then either saves a copy to public
 * Pictures and offers an "attach data" chooser, or streams the asset straight to WallpaperManager.
 * A wallpaper-changed receiver shows a success toast only while wallpaperPending is set by a
 * direct set.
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
import android.content.res.AssetManager;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
 * Full-screen pager over the gallery's bundled photo assets. It supports a captions toggle,
 * sharing and setting a photo as wallpaper. It receives page callbacks through the
 * OnPageChangeListener overrides below.
 */
public class Gallery76979_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate; the caption toggle reads its fragmentRefs map to reach live pages.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentIndex = -1;

    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean restoreIndex = true;
    /**
     * Decided once at construction; gates the wallpaper menu entries and setWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();
    private boolean shareEnabled = true;
    /**
     * With this false, onCreateOptionsMenu removes the captions item, so the toggle is not
     * offered.
     */
    private boolean captionsByDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or by the
     * receiver, so only that set produces the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Read by getItem when a page is built, so new pages start in the current caption state.
     */
    private boolean captionsVisible = captionsByDefault;
    /**
     * Obtained in onCreate and handed to every fragment the adapter builds.
     */
    private ImageCache imageCache = null;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    @Override
    protected void setContentView() { setContentView(R.layout.photo_main); }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other id from super passes
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int id = super.getDetailOverridesResId();

        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }

        return id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery76979_activity_title);

        if (savedInstanceState != null) {
            // Key "CaptionState" must match the one written in onSaveInstanceState; with no saved
            // state the default flag applies.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsByDefault;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay paired.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 16dp to whole pixels for the gap between pages; at a density of 2.0 that is
        // 32px, and the cast truncates any fraction.
        int pagerMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pagerMargin);

        // The adapter must be set before setCurrentItem below, or the jump has no pages to land
        // on.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            // -1 marks "no extra given", both when the bundle is missing and when the key is
            // absent.
            int position = extras != null ? extras.getInt("index_position", -1) : -1;
            if (position != -1) {
                // false makes the pager jump to the page without a scroll animation.
                pager.setCurrentItem(position, false);
            }
        }

        // The same banner load is repeated in onDelayedAdLoad.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacement.BANNER);
    }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery76979_activity_title); }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() { super.onPause(); }

    @Override
    protected void onStop() { super.onStop(); }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Same key and fallback as onCreate, so both restore paths agree on the flag.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Written after super so the flag lands in the same bundle the framework saves.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the page on the left and the one coming in from the right get the
        // caption state; updateFragment ignores position + 1 on the last page.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position) {
        pager.onPageManuallyChangeListener = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids carry the action and every item id is 0, so onContextItemSelected switches
            // on the group: 1 is wallpaper, 3 is share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The share branch uses this index; the wallpaper branch reads the current page again
        // later, after the permission step.
        int i = pager.getCurrentItem();

        if (i != -1) {
            switch (item.getGroupId()) {
                case 1: // set as wallpaper
                    if (wallpaperEnabled) {
                        // Does not set the wallpaper directly; it goes through the permission
                        // check, which calls setWallpaper at once only if already granted.
                        requestWallpaperPermission();
                    }
                    return true;
                // Group 2 is consumed without an action, and onCreateContextMenu never adds it.
                case 2:
                    return true;
                case 3: // share
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(i);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
            }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated first and then pruned, so removeItem is a no-op for ids not in the
        // menu.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // With captionsByDefault false, the captions item is always removed here.
            if (!captionsByDefault)  menu.removeItem(R.id.captions);
            if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // Share is added in code with a fixed id, so onOptionsItemSelected can match it like
            // an inflated item.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                // SHOW_AS_ACTION_ALWAYS puts share in the toolbar as an icon instead of the
                // overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animation. Other live fragments are
                // reached through the adapter's weak references and updated silently. Pages not
                // yet created read captionsVisible when getItem builds them.
                captionsVisible = !captionsVisible;
                // Local variable that hides the currentIndex field for the rest of this case.
                int currentIndex = pager.getCurrentItem();
                updateFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (i != currentIndex) {
                        Fragment existing = null;
                        // An entry may hold a reference cleared by destroyItem; get() then returns
                        // null and the page is skipped.
                        WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                        if (ref != null) {
                            existing = ref.get();
                        }
                        PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
                        if (fragment != null) {
                            fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                // No wallpaperEnabled check here because the menu item is removed when wallpaper
                // is disabled.
                requestWallpaperPermission();
                return true;

            case R.id.share:
                // Shares whatever page is showing now; a null intent means the copy or URI lookup
                // failed, and nothing is started.
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacement.BANNER);
    }

    /**
     * Wraps the send intent in a chooser titled with share_using; returns null when sharing is off
     * or the send intent could not be built.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Shares a copy, not the asset itself, because assets have no file path a FileProvider can
     * serve.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String filePath = getPhotoPath(index);

            // An empty path is getPhotoPath's marker for "no photo at this index".
            if (filePath != "") {
                // Keeps the dot, so "Gallery76979/.../photo.png" gives ".png".
                String extension = filePath.substring(filePath.lastIndexOf("."));

                // Names the copy by the current time in milliseconds plus the extension; a time of
                // 12345 gives "12345.jpg".
                String fileNameTemp = (System.currentTimeMillis()) + extension ;
                // getFilesDir is app-private storage, so only the FileProvider URI makes the copy
                // readable by the receiving app.
                File fileTemp = new File(getFilesDir(), fileNameTemp);
                try {
                    int size = 0;
                    byte[] buffer = new byte[1024];
                    // try-with-resources closes both streams even when the copy fails partway.
                    try (InputStream is = getAssets().open(filePath);
                         FileOutputStream fos = new FileOutputStream(fileTemp)) {
                        // Copies up to 1024 bytes per pass until read reports end of stream with
                        // -1.
                        while ((size = is.read(buffer, 0, 1024))>0){
                            fos.write(buffer, 0, size);
                        }
                    }

                    // The authority is the package name plus ".provider"; any exception here is
                    // caught below and yields null.
                    Uri fileURI = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", fileTemp);


                    // Grants the chosen app temporary read access to this one content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                    return shareIntent;
                } catch (Exception e) {
                    // do nothing - handle failure below by returning null
                }
            }
        }

        return null;
    }

    /**
     * Copies the asset into Pictures/Keep Calm Backgrounds and asks the media scanner to index it.
     * In wallpaper mode the file is named "wallpaper" plus the original extension; otherwise the
     * asset's own name is kept. The result is a file URI. It is returned even when the copy threw;
     * the partial file is then removed and the failure shown. It is null when the index has no photo.
     */
    private Uri saveImageToGallery(int index, boolean setAsWallpaper) {
        // Resolves the index to an asset path; "" means no photo and the method returns null.
        String filePath = getPhotoPath(index);

        if (filePath != "") {
            // The asset path is parsed as a URI only to reuse getLastPathSegment for the file
            // name.
            Uri filePathUri = Uri.parse(filePath);
            if (filePathUri != null) {
                File newFile = null;
                // For "Gallery76979/.../photo.png" the segment is "photo.png".
                String fileName = filePathUri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper copies share the base name "wallpaper", so repeated saves become
                // wallpaper.png, wallpaper1.png and so on via uniqueFileName.
                if (setAsWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File folder;

                // FROYO is API 8; from there the platform's public Pictures folder is used, and
                // older builds spell the same path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Keep Calm Backgrounds");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory()+ File.separator
                            + "Pictures" + File.separator + "Keep Calm Backgrounds");
                }
                // Creates the whole folder chain on first use.
                if (!folder.exists())
                    folder.mkdirs();
                String newPathString = folder.getAbsolutePath();

                if (newPathString != null) {
                    newPathString = uniqueFileName(newPathString, fileName, fileExtension);
                }

                Uri photoURI = null;

                if (newPathString != null) {
                    photoURI = Uri.parse(newPathString);
                    if (photoURI != null) {
                        // newFile stays null only if the path string could not be turned into a
                        // URI, and then nothing is copied.
                        newFile = new File(photoURI.getPath());
                    }
                }

                if (newFile != null) {
                    try
                    {
                        // Opened through the resources' AssetManager, the same assets getPhotoPath
                        // paths are relative to.
                        AssetManager assets = getResources().getAssets();
                        // openFd works only for assets stored uncompressed. Otherwise it throws,
                        // and the catch shows the failure.
                        copyStream(assets.openFd(filePath), newFile);

                        // The media scanner indexes the new file, making it visible in MediaStore
                        // where setWallpaper looks it up by path.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoURI);
                        sendBroadcast(scanIntent);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returned even after a failed copy; setWallpaper then finds no file and no
                // MediaStore row for it.
                return photoURI;
            }
        }

        return null;
    }

    private static String uniqueFileName(String folderPath, String fileName, String extension) {
        File file;

        String suggestedFileName = fileName + extension;
        File folder = new File(folderPath);
        file = new File(folder, suggestedFileName);
        int i = 0;

        // There is no upper bound; the loop stops at the first free name.
        while (file.exists()) {
            i++;
            suggestedFileName = fileName + i + extension;
            file = new File(folder, suggestedFileName);
        }
        // The scheme prefix is required by the Uri.parse and getPath step in saveImageToGallery.
        return "file://" + folderPath + File.separator + suggestedFileName;
    }

    private void requestWallpaperPermission() {
        // Code 2 is the case onRequestPermissionsResult handles; it is stored in the field so the
        // dialog's listener can reuse it.
        final int REQUEST_CODE = 2;
        permissionRequestCode = REQUEST_CODE;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The runtime check only matters on API 23 and later; earlier versions report install-time
        // permissions as granted.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial; the dialog explains why, and only the OK button goes
            // on to request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The outer activity is named explicitly because this runs inside
                                // the anonymous listener.
                                ActivityCompat.requestPermissions(Gallery76979_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, buttonOnClickListener)
                        .setNegativeButton(android.R.string.cancel, buttonOnClickListener)
                        .create().show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        REQUEST_CODE);
            }
        } else {
            // Already granted, so the wallpaper is set for the page showing now.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Builds the asset-relative path for a page, or returns "" when the index is out of range or
     * the array entry is empty; index 0 with entry "a.jpg" gives
     * "Gallery76979/gallery_413083_438479_76979/a.jpg".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        Resources resources = getResources();
        String[] photos = resources.getStringArray(R.array.Gallery76979_photo_files);

        // Guards both negative indexes and indexes past the end of the file array.
        if (index >= 0 && index < photos.length) {
            if (!"".equals(photos[index])) {
                photoPath = "Gallery76979" + "/" + "gallery_413083_438479_76979" + "/" + photos[index];
            }
        }

        return photoPath;
    }

    /**
     * Has two paths. On GINGERBREAD (API 9) and later, or when WallpaperHelper prefers a chooser,
     * it saves a public copy, finds or creates its MediaStore row, and offers an "attach data"
     * chooser, falling back to a direct set if no app answers. Otherwise it streams the asset
     * straight into WallpaperManager.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled)
        {
            // The inner wallpaperEnabled check repeats the outer one, so the chooser path runs
            // whenever the outer test passes.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser())
            {
                // save the image to external storage and let the user choose an app to set it
                if (wallpaperEnabled) {
                    String filePath = getPhotoPath(index);

                    if (filePath != "") {
                        // Saves in wallpaper mode, so the copy is named wallpaper plus the
                        // original extension.
                        Uri photoURI = saveImageToGallery(index, wallpaperEnabled);
                        File newFile = new File(photoURI.getPath());
                        String wallpaperFilePath = newFile.getAbsolutePath();
                        Uri uri = null;

                        // Looks up the saved file by its absolute path in the DATA column to get
                        // its MediaStore id.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { wallpaperFilePath }, null);
                        // The scan broadcast is asynchronous, so the row may not exist yet; the
                        // next branch then inserts a row for the file.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the content URI of the row; id 42 gives the images collection
                            // URI followed by "/42".
                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (newFile.exists()) {
                            // Registers the file by its path alone, giving a content URI apps in
                            // the chooser can open.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        // Closed whichever branch ran, once the id has been read.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // With no URI there is nothing to hand over, and the method ends silently.
                        if (uri != null) {
                            // ACTION_ATTACH_DATA asks apps to use the image, for example as a
                            // wallpaper; the extra "mimeType" repeats the type set on the intent.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read and write the MediaStore entry.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            String title = getString(R.string.set_as_chooser_title);
                            Intent chooser = Intent.createChooser(intent, title);
                            // The chooser is started as a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getActivityTitleForAnalytics();
                                startActivity(chooser);
                            } catch (ActivityNotFoundException exception) {

                                // Used only when no activity handles the chooser: the helper's
                                // fallback if it has one, otherwise a direct set.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // no app can take the image, so set the wallpaper directly
                                    try {
                                        filePath = getPhotoPath(index);
                                        if (filePath != "") {
                                            try {
                                                // Set before setStream so the wallpaper-changed
                                                // broadcast caused by it shows the success toast.
                                                wallpaperPending = true;
                                                AssetManager assets = getResources().getAssets();
                                                InputStream stream = assets.open(filePath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                try {
                                                    // The stream is closed in finally whether or not
                                                    // setStream succeeds.
                                                    manager.setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // Cleared on failure so a later wallpaper change
                                                // from elsewhere does not show a success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                // set the wallpaper directly from the asset
                String filePath = getPhotoPath(index);
                // Same direct set as the chooser fallback, used when the chooser path is not
                // taken.
                if (filePath != "") {
                    try {
                        // Must be set before setStream; see the receiver.
                        wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        InputStream stream = assets.open(filePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Only code 2, the wallpaper request, is handled here; any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sets the page showing when the result arrives, which may differ from the one
                    // showing when the request began.
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
            }
        }
    }

    /**
     * Written by requestWallpaperPermission and read by the dialog listener when the user presses
     * OK.
     */
    private int permissionRequestCode;

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    private class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent baseIntent) {
            // Wallpaper changes made while no direct set is pending are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments; fragmentRefs keeps a
     * position-to-fragment lookup without keeping them alive.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; entries are never removed, only cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new page from the three arrays at the same index; titles and captions must be
         * at least as long as the photo array, or the lookup throws
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public Fragment getItem(int index) {

            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                // All three arrays are reloaded from resources on each call.
                String[] photos  = resources.getStringArray(R.array.Gallery76979_photo_files);
                String[] titles  = resources.getStringArray(R.array.Gallery76979_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery76979_photo_captions);

                if (photos != null && titles != null && captions != null) {
                    // Same prefix as getPhotoPath, so pages and share or wallpaper actions use the
                    // same asset.
                    String photoFile = "Gallery76979" + "/" + "gallery_413083_438479_76979" + "/" + photos[index];
                    // captionsVisible is read now, so a page built after a toggle starts in the
                    // new state.
                    fragment = PhotoViewerFragment.newInstance(photoFile, titles[index], captions[index], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held for this position, or calls getItem to build
            // one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment result = (PhotoViewerFragment) fragment;
                // Clears any earlier reference before storing the new one, so the map holds at
                // most one per position.
                WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                // Each call refreshes the entry, including calls from updateFragment.
                fragmentRefs.put(position, new WeakReference<>(result));
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After destruction the entry stays, but its reference is cleared, so lookups get
            // null.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // The photo file array alone sets the page count; titles and captions are not checked
            // here.
            return getResources().getStringArray(R.array.Gallery76979_photo_files).length;
        }
    }

    /**
     * Applies the caption state to one page, doing nothing for an index outside 0 to count - 1;
     * scrolling on the last page passes count, which is ignored.
     */
    private void updateFragment(int index, boolean showCaptions, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the live fragment, or builds one if none is held for this
            // index.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                // animate is true only for the page showing when the user toggles captions.
                fragment.setCaptionVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies an asset descriptor's bytes into a file in 8192-byte chunks; any IOException is
     * printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException
    {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            byte[] buf = new byte[8192];
            // createInputStream reads only this asset's range within the descriptor.
            fis = new BufferedInputStream(assetFileDescriptor.createInputStream());
            fos = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int c;
            // Loops until read returns -1 at end of stream, writing exactly the bytes read each
            // time.
            while ((c = fis.read(buf)) != -1) {
                fos.write(buf, 0, c);
            }
        } catch (IOException e) {
            // Rethrown after printing, so saveImageToGallery's catch can delete the partial file.
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally; closing the buffered output flushes its last
            // chunk to the file.
            try {
                if (fis != null) {
                    fis.close();
                }

                // A failure to close is also rethrown, and the caller treats it like a failed
                // copy.
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
