/*
 * Shows a grid of photos bundled as assets and lets the user open one, set it as wallpaper or
 * share it. onCreate sizes square thumbnails from the display and hands them to PhotoAdapter. Its
 * view holders report taps to onPhotoClick and build a context menu whose group id picks the
 * action and whose item id carries the adapter position. The wallpaper action passes through a
 * write-storage permission check, keeping the position in pendingItemId until the result arrives.
 * setAsWallpaper then either streams the asset into WallpaperManager or exports it to Pictures and
 * offers its MediaStore Uri through an attach-data chooser; wallpaperPending links these writes to
 * the registered receiver.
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

public class Gallery67864 extends MivorioActivity
implements PhotoClickListener {
	
	/**
	 * -1 means no theme was chosen before onCreate, which then loads one from AppSettings.
	 */
	int themeId = -1;

	private int selectedIndex = -1;

	///////////////////////////////////////////////////////
	// Share Settings Members
	///////////////////////////////////////////////////////	

	// Set this to false if you don't want sharing
	private static boolean shareEnabled = true;
	
	///////////////////////////////////////////////////////
	// Wallpaper Settings Members
	///////////////////////////////////////////////////////	

	// Wallpaper setting is disabled on devices flagged by DeviceCheck
	private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();

	/**
	 * Set to true just before a direct WallpaperManager write; cleared when that write fails or
	 * when the receiver reports the change, so the success toast appears at most once per write.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy, so it
	 * listens for the activity's whole life.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	private Uri exportPhotoToPictures(int itemId, boolean isWallpaper) {
		// Returns a file Uri for the new file

		String photoUrl = getPhotoPath(itemId);
		if (photoUrl != "") {
			// Figure out the file name
			String outputDir;
			String outputBaseName;
			String outputExt;
		    Uri assetUri = Uri.parse(photoUrl);
		    if (assetUri != null) {
		    	outputBaseName = assetUri.getLastPathSegment();
		    	// The extension keeps its leading dot, taken from the last dot in the segment, so
		    	// "a.b.jpg" gives ".jpg".
		    	outputExt = outputBaseName.substring(outputBaseName.lastIndexOf("."));
		    	if (isWallpaper) {
		    		if (outputBaseName != null && !"".equals(outputBaseName)) {
				    	outputExt = outputBaseName.substring(outputBaseName.lastIndexOf("."));
				    	outputBaseName = "wallpaper";
		    		} else {
		    			outputBaseName = "wallpaper";
		    			outputExt = ".jpg";
		    		}
		    	} else {
		    		if (outputBaseName == null || "".equals(outputBaseName)) {
			    		outputBaseName = "image";
		    			outputExt = ".jpg";
		    		}
		    	}
		    	
		    	File outputDirFile;
				// getExternalStoragePublicDirectory exists only from API 8; older builds assemble
				// the same path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
					outputDirFile = new File(Environment.getExternalStoragePublicDirectory( 
							Environment.DIRECTORY_PICTURES), 
							File.separator + "Keep Calm Backgrounds"); 
				} else {
					outputDirFile = new File(Environment.getExternalStorageDirectory() + 
							File.separator + Environment.DIRECTORY_PICTURES + 
							File.separator + "Keep Calm Backgrounds");
				}
				
		    	if (!outputDirFile.exists()) {
		    		outputDirFile.mkdirs();
		    	}
		    	outputDir = outputDirFile.getAbsolutePath();
		    	
		    	String outputUrl = null;
		    	if (outputDir != null) {
		    		outputUrl = buildUniqueFileUrl(outputDir, outputBaseName, outputExt);
		    	}

		    	Uri outputUri = null;
		    	File outputFile = null;
		    	if (outputUrl != null) {
		    		outputUri = Uri.parse(outputUrl);
		    		if (outputUri != null) {
		    			// For a file Uri the path component is the plain filesystem path, which is
		    			// where the copy is written.
		    			outputFile = new File(outputUri.getPath());
		    		}
		    	}

		    	if (outputFile != null) {
		    		try {
		    	    	// openFd needs the asset stored uncompressed in the APK; otherwise it
		    	    	// throws and the catch below runs.
		    	    	AssetFileDescriptor afd = getResources().getAssets().openFd(photoUrl);
		    	    	copyAssetToFile(afd, outputFile);
	        	    	
	        	    	// Make sure the media scanner knows about the new file
	        	    	Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
	        	    	// The scan makes the new file visible to gallery apps and, once it
	        	    	// finishes, to the MediaStore query in setAsWallpaper.
	        	    	sendBroadcast(scanIntent);
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    			outputFile.delete();
		    			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    		}
	    	    }
	    		return outputUri;
		    }
		}
		return null;
	}
	
	// Attempt to build a unique output file URL without overwriting
	// existing files.
	private static String buildUniqueFileUrl(String baseUrl, String baseName, String ext) {
		String fullName = baseName + ext;
		File checkFile = new File(baseUrl, fullName);
		int checkCount = 0;
		// Counts up from 1 until a free name appears: with wallpaper.jpg and wallpaper1.jpg
		// present, the loop stops at wallpaper2.jpg.
		while (checkFile.exists()) {
			checkCount++;
			fullName = baseName + checkCount + ext;
			checkFile = new File(baseUrl, fullName);
		}
		return "file://" + baseUrl + File.separator + fullName;
	}
	
	/**
	 * Streams the asset into dstFile in 8 KB chunks. Any IOException is printed and rethrown, so
	 * the caller decides cleanup. Both streams are closed in finally, input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File dstFile) throws IOException {
	    int BUFFER_SIZE = 8192;

	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = new BufferedInputStream(assetFd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dstFile));

	        // Read and write the data.
	        byte[] buffer = new byte[BUFFER_SIZE];
	        int read;
	        while ( (read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	        }

	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
	        try {
	            if (in != null) {
	                in.close();
	            }
	            if (out != null) {
	                // Closing the buffered output flushes its last partial buffer; without it the
	                // end of the file would be missing.
	                out.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            throw e;
	        }
	    }
	}

	// Determine the full asset URL
	private String getPhotoPath(int itemId)
	{
		// Entries in the array are names relative to the gallery folder; a blank entry yields "".
		// itemId must lie within the array, since it indexes it directly.
		String photo = "";
		String[] photo_array = getResources().getStringArray(R.array.Gallery67864_photo_files);
		if (!"".equals(photo_array[itemId]))
			photo = "Gallery67864/gallery_413083_438479_67864/" + photo_array[itemId];
		return photo;
	}

	// Use the ACTION_ATTACH_DATA intent to set the wallpaper

	private void setAsWallpaper(int itemId) {
		// Does nothing when DeviceCheck blocked wallpapers. Otherwise it either writes the asset
		// directly or goes through an exported copy and a chooser, depending on SDK level and
		// WallpaperHelper.
		if (!wallpaperEnabled) {
			return;
		}
		// The direct WallpaperManager route is taken only below SDK 9 and only when
		// WallpaperHelper does not prefer the chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
			// Before SDK 9, set the wallpaper directly unless the helper
			// reports the device as supported
			String photoUrl = getPhotoPath(itemId);
			if (photoUrl != "") {
				try {
					// Raised before the write so that the ACTION_WALLPAPER_CHANGED broadcast it
					// causes shows the success toast.
					wallpaperPending = true;
				    InputStream ims = getResources().getAssets().open(photoUrl);
			    	WallpaperManager wm = WallpaperManager.getInstance(this);
			    	try {
			    		// setStream consumes the whole stream; the inner finally closes it even
			    		// when the write throws.
			    		wm.setStream(ims);
			    	} finally {
			    		ims.close();
			    	}
		            getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else if (wallpaperEnabled) {
			// Otherwise use the attach intent.
	    	String photoUrl = getPhotoPath(itemId);
	    	if (photoUrl != "") {

	    		// Export the image, then look up its MediaStore entry or add one
	    		// if the file isn't known yet.
	    		Uri uri = exportPhotoToPictures(itemId, true);
	    		
	    		File f = new File(uri.getPath());
	    		String filename = f.getAbsolutePath();
	    		Uri mediaUri = null;
	    		ContentResolver resolver = getContentResolver();
				// Looks up the exported file's MediaStore row by its absolute path in the DATA
				// column to get a content Uri for it.
				Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				                               new String[] { MediaStore.Images.Media._ID },
				                               MediaStore.MediaColumns.DATA + "=? ",
				                               new String[] {filename}, null);
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (f.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, filename);
					mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}

				// The cursor is closed on every path, whether or not a row was found.
				if (cursor != null) {
					cursor.close();
				}
				if (mediaUri != null) {
					// Trigger the set wallpaper flow
					Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					attachIntent.setDataAndType(mediaUri, "image/*");
					attachIntent.putExtra("mimeType", "image/*");
					// The grant flags let the app picked in the chooser open the MediaStore Uri.
					attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
						// A started chooser ends the method; the code below runs only when no
						// activity can take the chooser.
						return;
					} catch (ActivityNotFoundException e) {
						// No activity handles the attach intent
						if (WallpaperHelper.hasFallback()) {
							// With no chooser target, the helper's fallback is used if it has one;
							// otherwise the asset is streamed straight into WallpaperManager as in
							// the early-SDK path.
							WallpaperHelper.showFallback(this);
						} else {
							// Set the wallpaper directly
							try {
								if (photoUrl != "") {
									try {
										wallpaperPending = true;
										InputStream ims = getResources().getAssets().open(photoUrl);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										try {
											wm.setStream(ims);
										} finally {
											ims.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
										toast.show();
									}
								}
							} catch (NullPointerException e1) {
								// Ignore
							}
						}
					}
				}
			}
		}			
	}
	
	///////////////////////////////////////////////////////
	// Overridden listener methods
	///////////////////////////////////////////////////////

	// PhotoClickListener methods
	@Override
	public final void onPhotoClick(int itemId) {		
	    // Loads the detail activity by its class name and opens it with the tapped position as
	    // "index_position". CLEAR_TOP reuses an existing instance further up the stack; if the
	    // class is not found, the tap does nothing.
	    try {
			String fullyQualName = "com.mivorio.dev438479.app413083.Gallery67864_Content";
			Class<?> c = Class.forName(fullyQualName);

		    Intent intent = new Intent(this, c);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("index_position", itemId);
		    ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        	// Ignore
        }

    }

	// Activity methods
	@Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery67864_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false; 
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	private int pendingItemId;
	
	// Return the class names of the parent activities.
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a resource array rather than code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu used the adapter position as the item id, so here it names the photo
        // the action applies to.
        int id = item.getItemId();

		// The item id carries the adapter position. RecyclerView.NO_POSITION items go to the base
		// class.
		if (id == RecyclerView.NO_POSITION)
        	return super.onContextItemSelected(item);

        boolean handled;
       	int groupId = item.getGroupId();
       	// Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Others fall to the
       	// base class.
       	switch (groupId) {

		case 1: // Wallpaper
			if (wallpaperEnabled) {
				// First check/request for write external storage permission
				permissionRequestCode = 2;
				pendingItemId = id;
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
					// Permission is not granted
					
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						String explain = getString(R.string.file_save_permission_request);
				    	// Only the OK button requests the permission; Cancel simply closes the
				    	// dialog and no wallpaper is set.
				    	DialogInterface.OnClickListener listener =
				    			new DialogInterface.OnClickListener() {
				    	    public void onClick(DialogInterface dialog, int which) {
				    	        switch (which){
				    	        case DialogInterface.BUTTON_POSITIVE:
				    	            //Yes button clicked
				    	        	ActivityCompat.requestPermissions(Gallery67864.this,
				                			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                			permissionRequestCode);
				    	            break;
				    	        }
				    	    }
				    	};
						new android.support.v7.app.AlertDialog.Builder(this)
				            .setMessage(explain)
				            .setPositiveButton(android.R.string.ok, listener)
				            .setNegativeButton(android.R.string.cancel, listener)
				            .create()
				            .show();
				    } else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(this,
	                			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                			permissionRequestCode);
				    }
				} else {
					// We already have permission - do the action
					setAsWallpaper(pendingItemId);						
				}
			}
            // Reported as handled even when wallpaper is disabled, so the base class never sees
            // group 1 items.
            handled = true;
			break;
			
			
			case 2: // Reserved, no usage
				handled = true;
				break;

			case 3: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
			            // The MIME type is fixed to image/jpeg whatever the asset's extension.
			            shareIntent = new Intent(Intent.ACTION_SEND);
			            shareIntent.setType("image/jpeg");
			            String photoUrl = getPhotoPath(id);
			            if (photoUrl != "") {
			            	shareIntent.putExtra(Intent.EXTRA_STREAM,
			            			Uri.parse("content://com.mivorio.dev438479.app413083.provider.FileAssetProvider/" + photoUrl));
			        		shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			            } else
			            	shareIntent = null;
					}
				    if (shareIntent != null)
					    startActivity(shareIntent);
				}
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
				
		}

		return handled;
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int itemSize = 0;
    private int spanCount = 0;
    
    private int layoutMode = 1; // Linear (0) or grid (1)

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        
       // Register receivers
       IntentFilter fil = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
       registerReceiver(wallpaperReceiver, fil);

       // Only loaded from settings when no theme id was set before onCreate.
       if (themeId == -1)
       {
    	   themeId = AppSettings.getThemeId(this);
       }
        
       // Set the title of the app bar
        setToolbarTitle(R.string.Gallery67864_activity_title);
        
        // Configure the recycler view
		recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
		{
			// Thumbnails start at a third of the shorter screen side; the column count is rounded
			// up and the size recomputed to fill the width. For 1080x1920: min(360, 640) = 360,
			// 1080 / 360 = 3 exactly, so 3 columns of 360. For 1000x1920: 333, 1000 / 333 = 3.003
			// gives 4 columns of 250.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			final int px = 3;
            itemSize = Math.min(display.getWidth() / px, display.getHeight() / px);

            double checkval;
			// Number of items per row, rounded up
			spanCount = display.getWidth() / itemSize;
			checkval = (((double) display.getWidth()) / ((double) itemSize));
			if (spanCount < checkval) {
				spanCount++;
			}

			// Now compute the item size to match the screen width
			itemSize = display.getWidth() / spanCount;
			
			// Configure the layout manager
			recyclerView.setHasFixedSize(true);
			// layoutMode is initialised to 1, so the grid branch with spanCount columns is the one
			// used.
			switch (layoutMode) {
			case 0:
	            layoutManager = new LinearLayoutManager(this);
	            break;
	            
			case 1:
	            layoutManager = new GridLayoutManager(this, spanCount);
	            break;
			
			default:
	            layoutManager = new LinearLayoutManager(this);
	            break;
	            
			}
            recyclerView.setLayoutManager(layoutManager);

	        // Attach the photo adapter
	        adapter = new PhotoAdapter(this, itemSize, this);
	        // Item spacing is added only in grid mode.
	        if (layoutMode == 1)
	        {
	        	recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
	        }
	        recyclerView.setAdapter(adapter);

		}
        
        // The banner is loaded here and again in onDelayedAdLoad.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacement.BANNER);
	}
    
   PhotoAdapter adapter;
    
    /**
     * Turns the system's wallpaper-changed broadcast into a success toast for writes started by
     * this activity.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Changes not preceded by a direct write here leave the flag false and show nothing.
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
    }

	/**
	 * Supplies one square thumbnail per entry of the index array and wires each item to the shared
	 * click listener.
	 */
	public static final class PhotoAdapter
	extends RecyclerView.Adapter
{
		private ImageCache imageCache = null;
		int photoGridItemResId = R.array.Gallery67864_photo_index_files;
		
		private final LayoutInflater inflater;
		Resources r;
		String[] photos;
		private int thumbSize;
		private PhotoClickListener clickListener;
		
	public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			r = context.getResources();
			// Positions in this array are also used as indexes into the full-size array in
			// getPhotoPath, so both arrays must list photos in the same order.
			photos = r.getStringArray(photoGridItemResId);
			thumbSize = size;
			clickListener = listener;
		}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), thumbSize, clickListener);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
		
		if (photoHolder != null && photoHolder.thumbnail != null) {
			// Thumbnails come from the same gallery folder as the full-size photos but use the
			// index array's file names.
			String assetName = "Gallery67864/gallery_413083_438479_67864/" + photos[position];
			ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, assetName);
			// The tag marks which asset this view is waiting for; it is cleared when the cache
			// returns a drawable at once.
			photoHolder.thumbnail.setTag(assetName);
			BitmapDrawable drawable = imageCache.getDrawable(assetName, task);
			if (drawable != null) {
				photoHolder.thumbnail.setImageDrawable(drawable);
				photoHolder.thumbnail.setTag(null);
			}
		}
	}

	@Override
	public final int getItemCount()
	{
		return photos.length;
	}

	public static final class PhotoViewHolder
	extends RecyclerView.ViewHolder
	implements View.OnClickListener, View.OnCreateContextMenuListener
	{
		ImageView thumbnail = null;
		private PhotoClickListener clickListener;

		public PhotoViewHolder(View view, int size, PhotoClickListener listener) {
			super(view);
			clickListener = listener;
			view.setOnClickListener(this);
			// Only offer a context menu if there is something to put in it
			if (Gallery67864.wallpaperEnabled || Gallery67864.shareEnabled) {
				view.setOnCreateContextMenuListener(this);
			}
			thumbnail = view.findViewById(R.id.thumbnail);
			if (thumbnail != null) {
				// Forces the thumbnail to the square size computed in onCreate; the params type
				// assumes a LinearLayout parent.
				thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			}
		}

		@Override
		public final void onClick(View view) {
			if (clickListener != null) {
				// getAdapterPosition may return RecyclerView.NO_POSITION (-1) while the list is
				// being laid out again.
				int position = getAdapterPosition();
				clickListener.onPhotoClick(position);
			}
		}

		@Override
		public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			int position = getAdapterPosition();
			menu.setHeaderTitle(R.string.photo_context_menu_title);
			if (Gallery67864.wallpaperEnabled) {
				// The position becomes the item id, which onContextItemSelected uses as the photo
				// index.
				menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
			}
			if (Gallery67864.shareEnabled) {
				menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}
	}
	}
	
	/**
	 * Set to 2 in onContextItemSelected before any permission request is made.
	 */
	int permissionRequestCode;

	@Override public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
	        case 2:
	        	// Do the requested action
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			// Uses the position saved in onContextItemSelected, since the menu item is no
	    			// longer available here.
	    			setAsWallpaper(pendingItemId);
	    		}
	        	break;
	            
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        	break;
	    }
        
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregister receivers
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
        // Loads the banner again into the same container used by onCreate.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacement.BANNER);
	}

}
