/*
 * Shows a grid of photo thumbnails bundled as assets and lets the user open one, share it, or set
 * it as wallpaper. A tap goes through PhotoClickListener to onPhotoClick, which opens a detail
 * screen. A long press builds a context menu whose item id is the grid position;
 * onContextItemSelected sends the share group to a chooser and the wallpaper group through a
 * storage-permission check into setAsWallpaper. setAsWallpaper copies the asset into the public
 * Pictures folder, looks up or inserts a MediaStore row for it, and offers it to "set as" apps,
 * falling back to WallpaperManager. The wallpaperPending flag is shared with WallpaperReceiver,
 * which shows the success toast once.
 */
package com.mivorio.dev438479.app413083;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery75800 extends MivorioActivity implements PhotoClickListener {
   /* context menu groups */
   private static final int MENU_GROUP_WALLPAPER = 1;
   /**
    * Group ids are given to menu.add in PhotoViewHolder and matched in onContextItemSelected. The
    * item id in each group is not an action code; it carries the adapter position of the
    * long-pressed photo.
    */
   private static final int MENU_GROUP_SHARE = 3;

   /**
    * These are static because the static nested PhotoViewHolder reads them and holds no activity
    * reference. wallpaperEnabled is computed once, when the class is loaded.
    */
   private static boolean shareEnabled = true;
   private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();

   /**
    * This one instance is shared by every instance of the activity and is used only by
    * isParentReachable.
    */
   private static ParentChecker parentChecker = new ParentChecker();
   /**
    * -1 means no theme has been looked up yet; onCreate fills it in from AppSettings.
    */
   int themeId = -1;
   GalleryAdapter adapter;

   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;

    /**
     * Both are set in onCreate from the display size. columnWidth ends up as the thumbnail side
     * length given to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutType = 1;

   private int unusedIndex = -1;
   /**
    * Set to true just before this activity writes a wallpaper through WallpaperManager, and
    * cleared on IOException or by WallpaperReceiver. This way only changes this screen made
    * produce the success toast.
    */
   private boolean wallpaperPending = false;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
   /**
    * Holds the photo index while the asynchronous permission request runs, so
    * onRequestPermissionsResult can resume the wallpaper action for the right photo.
    */
   private int selectedPosition;


   /**
    * Used as the request code when the rationale dialog's OK button asks for permission. The
    * wallpaper branch sets it to ACTION_WALLPAPER, so the result comes back to that case in
    * onRequestPermissionsResult.
    */
   int pendingAction;
   /* permission request code for setting the wallpaper */
   private static final int ACTION_WALLPAPER = 2;


   /**
    * Streams an asset's bytes into dst. Any IOException from the copy or from closing is printed
    * and rethrown, so copyPhotoToPictures can delete the partly written file and report the
    * failure.
    */
   private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
       InputStream in = null;
       OutputStream out = null;
       try {
           in = new BufferedInputStream(src.createInputStream());
           out = new BufferedOutputStream(new FileOutputStream(dst));

           // Transfer bytes from in to out
           byte[] buf = new byte[8192];
           int len;
           // read returns -1 at end of stream. Only len bytes are written each pass because the
           // last chunk is usually shorter than the 8 KB buffer.
           while ((len = in.read(buf)) != -1) {
               out.write(buf, 0, len);
           }
       } catch (IOException ex) {
          ex.printStackTrace();
          throw ex;
       } finally {
           try { if (in != null) { in.close();  } }
           catch (IOException ex) {
               ex.printStackTrace();
               throw ex;
           }
           try { if (out != null) { out.close(); } }
           catch (IOException ex) {
               ex.printStackTrace();
               throw ex;
           }
       }
   }
    private static String uniqueFileUrl(final String directoryUrl, final String baseName, final String ext) {
        String fileName = baseName + ext;
        File checkFile = new File(directoryUrl, fileName);
        int num = 0;
        while (checkFile.exists()) {
            ++num;
            fileName = baseName + num + ext;
            checkFile = new File(directoryUrl, fileName);
        }

        return "file://" + directoryUrl + File.separator +fileName;
    }

    /**
     * Copies the asset for index into a folder under the public Pictures directory and returns the
     * file: URI chosen for it. It returns null when getPhotoPath gives an empty path for the
     * index. After a successful copy it asks the media scanner to index the file.
     */
    private Uri copyPhotoToPictures(final int index, boolean wallpaper) {
        Uri uri = null;
        String path = getPhotoPath(index);
        File destFile = null;
        if (path != "") {
            Uri assetUri = Uri.parse(path);

            if (assetUri != null) {
                String baseFileName = assetUri.getLastPathSegment();
                // The extension is taken from the last dot onward, so "beach.png" gives ".png".
                String ext = baseFileName.substring(baseFileName.lastIndexOf("."));
                String name = baseFileName;

                // Wallpaper copies are named "wallpaper" plus the source extension. Repeated
                // wallpaper actions therefore produce wallpaper.png, wallpaper1.png and so on,
                // through uniqueFileUrl.
                if (wallpaper) {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = baseFileName.substring(baseFileName.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        name = "image";
                        ext = ".jpg";
                    } else {
                        name = baseFileName;
                    }
                }

                File exportDir = null;

                // From API 8 (FROYO) the platform's public Pictures directory is used. Older
                // builds build the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                           File.separator + "Keep Calm Backgrounds"
                    );
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator+ "Keep Calm Backgrounds");
                }

                // mkdirs also creates any missing parent directories, before uniqueFileUrl checks
                // names inside the folder.
                if (exportDir.exists() == false) {
                    exportDir.mkdirs();
                }

                String uniqueUrl = exportDir.getAbsolutePath();
                if (uniqueUrl != null) {
                    uniqueUrl = uniqueFileUrl(exportDir.getAbsolutePath(), name, ext);
                }

                if (uniqueUrl != null)  {
                    uri = Uri.parse(uniqueUrl);
                    if (uri != null) {
                        destFile = new File(uri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. For a compressed asset it throws an IOException, which lands in
                        // the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, destFile);

                        // The scan broadcast lets the new file appear in MediaStore, which
                        // setAsWallpaper then queries by file path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }



   /**
    * Reads the photo_files array on every call and returns the asset path for index, or "" when
    * that entry is empty. The grid position comes from the adapter's photo_index_files array, so
    * the same position indexes both arrays. An index outside photo_files throws
    * ArrayIndexOutOfBoundsException.
    */
   private String getPhotoPath(int index) {
       String resPath = "";
       String[] filePaths = getResources().getStringArray(R.array.Gallery75800_photo_files);

       if (!"".equals(filePaths[index])) {
           resPath = "Gallery75800/gallery_413083_438479_75800/"+filePaths[index];
       }
       return resPath;
   }

   /**
    * Has two routes. On API 9+ (GINGERBREAD), or when WallpaperHelper prefers a chooser, it copies
    * the photo out and hands a MediaStore content URI to a "set as" chooser. Otherwise it writes
    * the asset straight to WallpaperManager.
    */
   private void setAsWallpaper(final int index) {
      if (wallpaperEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
            if (wallpaperEnabled == true) {
                String path = getPhotoPath(index);
                if (path != "") {
                    Uri changedUri = copyPhotoToPictures(index, wallpaperEnabled);

                    final File imageFile = new File(changedUri.getPath());
                    final String filePath = imageFile.getAbsolutePath();

                    final ContentResolver contentResolver = getContentResolver();
                    // Looks for an existing MediaStore image row whose DATA column equals the
                    // copied file's absolute path. If one is found, its _ID gives the content URI.
                    Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);

                    Uri uri = null;

                    if (c != null && c.moveToFirst()) {
                        final int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (c != null) {
                        c.close();
                    }
                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image type reaches apps that offer "set as".
                        // The read and write grant flags let the chosen app open the content URI.
                        // The chooser is started with NEW_TASK.
                        Intent wallpaperPickIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperPickIntent.setDataAndType(uri, "image/*");
                        wallpaperPickIntent.putExtra("mimeType", "image/*");
                        wallpaperPickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        wallpaperPickIntent = Intent.createChooser(wallpaperPickIntent, getString(R.string.set_as_chooser_title));
                        wallpaperPickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            // When no app can handle the chooser, WallpaperHelper's fallback is
                            // shown if it has one. Otherwise the asset bytes are written directly
                            // through WallpaperManager.
                            startActivity(wallpaperPickIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (path != "") {
                                        // The flag is raised before setStream so that the
                                        // resulting ACTION_WALLPAPER_CHANGED broadcast finds it
                                        // set and shows the success toast.
                                        wallpaperPending = true;

                                        InputStream ims = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(ims);
                                        } finally {
                                            ims.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    final Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    toast.show();
                                } catch (NullPointerException e1) {

                                }
                            }
                        }
                    }
                }
            }
        } else {
            // This direct route needs no copy on external storage. It streams the packaged asset
            // into WallpaperManager.
            try {
                String path = getPhotoPath(index);
                if (path != "") {
                    wallpaperPending = true;

                    InputStream ims = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(ims);
                    } finally {
                        // Closing in finally releases the asset stream even if setStream throws.
                        // That IOException then reaches the catch below, which clears the pending
                        // flag and shows a toast.
                        ims.close();
                    }
                    getActivityTitleForAnalytics();
                }
            } catch (IOException e) {
                wallpaperPending = false;
                final Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        }
   }

   @Override
   public void onPhotoClick(final int index) {
       try {
           Class<?> contentClass = Class.forName("com.mivorio.dev438479.app413083.Gallery75800_Content");
           Intent intent = new Intent(this, contentClass);
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           intent.putExtra("index_position", index);
           ActivityLauncher.start(this, intent);
       } catch (ClassNotFoundException e) {
       }
   }

   /**
    * Registered for ACTION_WALLPAPER_CHANGED. It shows a toast only while wallpaperPending is set,
    * then clears the flag, so a later wallpaper change made elsewhere shows nothing.
    */
   private final class WallpaperReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(final Context context, final Intent intent) {
           if (wallpaperPending) {
               final Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
               toast.show();
               wallpaperPending = false;
           }
       }
   };

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery75800_activity_title);
   }


   @Override
   protected String getActivityTypeForAnalytics() {
      return "Photo Index";
   }

   @Override
   protected boolean isParentReachable() {
      return parentChecker.isReachable(this, "material");
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // The item id carries the adapter position set in onCreateContextMenu. RecyclerView.NO_POSITION
      // means the row had no position, so the item is handed to the superclass.
      int index = item.getItemId();
      if (index == RecyclerView.NO_POSITION) {
         return super.onContextItemSelected(item);
      }
      // Groups are set in PhotoViewHolder.onCreateContextMenu. Group 2 is not added there, and
      // groups this switch does not handle go to the superclass.
      switch (item.getGroupId()) {
         case MENU_GROUP_SHARE: {
            if (shareEnabled) {
               Intent chooserIntent = null;
               if (shareEnabled == true) {
                  Intent shareIntent = new Intent(Intent.ACTION_SEND);
                  shareIntent.setType("image/jpeg");

                  String path = getPhotoPath(index);
                  if (path != "") {
                     // The photo is shared as a content URI made of the app's file-asset provider
                     // authority followed by the asset path. The MIME type is always image/jpeg.
                     // The chooser starts only when the index had a path.
                     shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app413083.provider.FileAssetProvider/" + path));
                     chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                  }
               }

               if (chooserIntent != null) {
                  startActivity(chooserIntent);
               }
            }
            return true;
         }
         case 2: {
            /* group 2 is consumed without an action */
            return true;
         }
         // The copy for the wallpaper goes to public external storage, so write permission is
         // checked first. The index is saved in selectedPosition before any request, so the
         // asynchronous result can finish the action.
         case MENU_GROUP_WALLPAPER: {
            if (wallpaperEnabled) {
               pendingAction = ACTION_WALLPAPER;
               selectedPosition = index;

               if (ContextCompat.checkSelfPermission(this,
                       Manifest.permission.WRITE_EXTERNAL_STORAGE)
                       != PackageManager.PERMISSION_GRANTED) {

                  // Should we show an explanation?
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                     // Show an expanation to the user *asynchronously* -- don't block
                     // this thread waiting for the user's response! After the user
                     // sees the explanation, try again to request the permission.
                     DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                           switch (button) {
                              case AlertDialog.BUTTON_NEGATIVE: // Cancel button clicked
                                 break;
                              case AlertDialog.BUTTON_POSITIVE:// "OK" button clicked
                                 // pendingAction is ACTION_WALLPAPER at this point, so the result
                                 // is handled by the wallpaper case in onRequestPermissionsResult.
                                 ActivityCompat.requestPermissions(Gallery75800.this,
                                         new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                         pendingAction);
                                 break;
                           }
                        }
                     };
                     String permissionExplanation = getString(R.string.file_save_permission_request);

                     AlertDialog.Builder b = new AlertDialog.Builder(this)
                             .setMessage(permissionExplanation)
                             .setPositiveButton(android.R.string.ok, l)
                             .setNegativeButton(android.R.string.cancel, l);
                     AlertDialog alertDialog = b.create();
                     alertDialog.show();
                  } else {
                     // No explanation needed, we can request the permission.
                     ActivityCompat.requestPermissions(this,
                             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                             ACTION_WALLPAPER);

                  }
               } else {
                  // If permission is already granted, the wallpaper is set right away with no
                  // callback round trip.
                  setAsWallpaper(selectedPosition);
               }
            }
            return true;
         }
      }
      return super.onContextItemSelected(item);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Once the superclass has set up the window, this registers the wallpaper receiver, titles
      // the toolbar and sizes the grid from the display. It then attaches the adapter and loads
      // the banner ad.
      super.onCreate(savedInstanceState);

      /* register the wallpaper receiver */
      final IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
      // Registered here and unregistered in onDestroy. These calls must stay paired, because
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
      registerReceiver(wallpaperReceiver, filter);

      /* if no theme was set yet, look it up */
      if (themeId == -1) {
         themeId = AppSettings.getThemeId(this);
      }

      setToolbarTitle(R.string.Gallery75800_activity_title);

      recyclerView = findViewById(R.id.recycler);
      if (recyclerView != null) {
         WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         // Aims for cells about a third of the display's shorter side, rounds the column count up,
         // and then divides the width evenly. On a 1000x1500 display: min(333,500)=333,
         // 1000/333=3, 3 < 3.003 gives 4 columns, and the width is 1000/4=250. On 1080x1920: 360,
         // exactly 3 columns, 360 wide.
         columnWidth = Math.min (display.getWidth()/3, display.getHeight()/3);
         columnCount = display.getWidth()/columnWidth;
         if (columnCount < (double)display.getWidth()/columnWidth) {
            ++columnCount;
         }
         columnWidth = display.getWidth()/columnCount;

          recyclerView.setHasFixedSize(true);
         // layoutType is 1 here, so a grid with columnCount columns is used. A value of 0, or any
         // other value, gives a single-column list.
         switch (layoutType) {
            case 0:
               layoutManager = new LinearLayoutManager(this);
               break;
            case 1:
               layoutManager = new GridLayoutManager(this, columnCount);
               break;
            default:
               layoutManager = new LinearLayoutManager(this);
               break;
         }

         recyclerView.setLayoutManager(layoutManager);

         // The column width becomes the thumbnail side, so square cells fill the row. The activity
         // is passed as the click listener.
         adapter = new GalleryAdapter(this, columnWidth, this);
         if (layoutType == 1) {
            // Spacing is added only in grid mode; the list layout gets no decoration.
            recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));  //grid index spacing
         }
         recyclerView.setAdapter(adapter);
      }

      /* setup ads */
      LinearLayout adlayout = findViewById(R.id.contentAdLayout);
      AdBanner.load(this, adlayout, AdPlacement.BANNER);
   }

   @Override
   protected void setContentView () {
      // Supplies the layout that holds the recycler and contentAdLayout views looked up in
      // onCreate and onDelayedAdLoad.
      setContentView(R.layout.photo_index_main);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
    }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      LinearLayout adlayout = findViewById(R.id.contentAdLayout);
      // Loads the banner into the same container again when the base class signals a delayed ad
      // load.
      AdBanner.load(this, adlayout, AdPlacement.BANNER);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Pairs with the registerReceiver call in onCreate.
      unregisterReceiver(wallpaperReceiver);
   }

    @Override
    protected boolean isDetailActivity() {
       return false;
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
	  public void onRequestPermissionsResult(int req, String[] perm, int[] res) {
		  switch (req) {
			  case ACTION_WALLPAPER: {
				  // If request is cancelled, the result arrays are empty.
				  if (res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) {
					  setAsWallpaper(selectedPosition);
				  }
				  break;
			  }
			  default:
				  super.onRequestPermissionsResult(req, perm, res);
				  break;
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
   public String[] getParentClassNamesArray() {
      // Supplies the class names the base activity treats as parent screens.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

    /**
     * Static nested adapter for the thumbnail grid. It reads photo_index_files once in the
     * constructor, so getItemCount is that array's length. Each row view is sized to the square
     * thumbnailSize.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        int photoArrayResId = R.array.Gallery75800_photo_index_files;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener = null;
        Resources resources;

        public GalleryAdapter(final Context context, final int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            PhotoViewHolder vHolder = (PhotoViewHolder) viewHolder;

            if (vHolder != null && vHolder.thumbnail != null) {
                // The tag is set to the path before asking the cache. If the cache returns a
                // drawable, it is shown at once and the tag is cleared. Otherwise the tag stays
                // set to this path alongside the ImageLoadTask made for it.
                String path = "Gallery75800/gallery_413083_438479_75800/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(vHolder.thumbnail, path);
                vHolder.thumbnail.setTag(path);
                BitmapDrawable wrapper = imageCache.getDrawable(path, task);

                if (wrapper != null) {
                    vHolder.thumbnail.setImageDrawable(wrapper);
                    vHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(final View view, int thumbSize, final PhotoClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The long-press menu is set up only when at least one action is enabled. If both
                // are disabled, a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of thumbSize pixels, the column width
                    // worked out in onCreate.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public void onClick(final View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                    // changing. It is passed to the listener as is.
                    int index = getAdapterPosition();
                    clickListener.onPhotoClick(index);
                }
            }


            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,   ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes each item's id, so onContextItemSelected can tell which
                // photo was pressed. There, NO_POSITION is handed to the superclass.
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(MENU_GROUP_WALLPAPER, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
