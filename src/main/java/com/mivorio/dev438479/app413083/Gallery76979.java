/*
 * Shows a grid of photo thumbnails bundled in the app's assets, opens a detail screen on tap, and
 * offers set-as-wallpaper and share actions from a long-press context menu. onCreate sizes the
 * thumbnails from the display and builds the layout manager and the nested PhotoAdapter, whose
 * view holders add menu entries with the group ids that onContextItemSelected switches on. Setting
 * a wallpaper first checks the storage write permission and keeps the position in pendingPosition,
 * so onRequestPermissionsResult can resume once permission is granted. setAsWallpaper copies the
 * asset into the public pictures directory, registers it with the media store and opens an
 * attach-data chooser, or falls back to WallpaperManager. wallpaperPending is shared with the
 * receiver registered in onCreate, which shows a success toast when the system reports a wallpaper
 * change.
 */
package com.mivorio.dev438479.app413083;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

@SuppressLint("NewApi")
public class Gallery76979 extends MivorioActivity implements PhotoClickListener {

	private static final boolean handleCustomWindowColor = false;

	/**
	 * Static so the static nested view holder can read these flags when it decides whether to
	 * attach a context menu and which entries to add. wallpaperEnabled is computed once, when the
	 * class loads.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();

	/**
	 * One checker shared by every instance; isParentReachable delegates to it.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Set to 2 before the rationale dialog opens; the dialog's listener passes it to
	 * requestPermissions, and onRequestPermissionsResult handles code 2.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position of the photo waiting on the permission result; setAsWallpaper reads it
	 * after the grant.
	 */
	private int pendingPosition;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery76979_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return handleCustomWindowColor;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}


	/**
	 * -1 means the theme id has not been read yet. onCreate fetches it once.
	 */
	int themeId = -1;

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onPause() {
		super.onPause();
	}


	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
	}


	private int lastPosition = -1;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on failure or by the receiver
	 * after its toast, so the success toast appears only while this flag is up.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private static String findUniqueFileUri(String dirName, String fName, String fExt) {
		int appendix = 0;
		String currentName = fName + fExt;
		File newFile = new File(dirName, currentName);
		while (newFile.exists()) {
			appendix++;
			currentName = fName + appendix + fExt;
			newFile = new File(dirName, currentName);
		}
		return "file://" + dirName + File.separator + currentName;
	}

	/**
	 * Copies in 8 KiB chunks until read returns -1. IOExceptions are printed and rethrown so the
	 * caller can delete the partial file and report the failure.
	 */
	private static void copyDescriptorToFile(AssetFileDescriptor aDescriptor, File aDestFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8 * 1024];
			int n;

			in = new BufferedInputStream(aDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(aDestFile));

			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw (e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw (e);
			}
		}
	}

	/**
	 * Returns null when the position has no photo. Otherwise it returns the destination URI; a
	 * failed copy is removed and the failure shown, so no file stands behind that URI.
	 */
	private Uri copyAssetToGallery(int position, boolean isWallpaper) {
		// Checks path, creates URI
		String assetPath = getPhotoPath(position);
		// An empty path means the photo array holds a blank entry at this position.
		if (assetPath == "") {
			return null;
		}
		Uri imageUri = Uri.parse(assetPath);
		if (imageUri == null) {
			return null;
		}
		// Example: for the asset path ".../sunset.png", fileName is "sunset.png" and fileExt is
		// ".png".
		String fileName = imageUri.getLastPathSegment();		             // Get file name
		String fileExt = fileName.substring(fileName.lastIndexOf("."));  // Get suffix
		// Base name of the copied file
		String fileNameWithoutExtension;
		// Wallpaper copies share the base name "wallpaper", so repeats become wallpaper.png,
		// wallpaper1.png and so on; other copies take the asset's file name as their base.
		if (isWallpaper) {
			fileNameWithoutExtension = "wallpaper";
			if (fileName != null && !"".equals(fileName)) {
				fileExt = fileName.substring(fileName.lastIndexOf("."));  // Get suffix
				fileNameWithoutExtension = "wallpaper";
			} else {
				fileNameWithoutExtension = "wallpaper";
				fileExt = ".jpg";
			}
		} else {
			fileNameWithoutExtension = "image";
			if (fileName != null && !"".equals(fileName)) {
				fileExt = fileName.substring(fileName.lastIndexOf("."));  // Get suffix
				fileNameWithoutExtension = fileName;
			} else {
				fileNameWithoutExtension = "image";
				fileExt = ".jpg";
			}
		}

		File directory;
		// API 8 and later ask the platform for the public Pictures directory; older builds build
		// the same path from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Keep Calm Backgrounds");
		} else {
			directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Keep Calm Backgrounds");
		}
		// The result of mkdirs is not checked; if the folder cannot be made, the copy below throws
		// IOException and the failure toast is shown.
		if (!directory.exists()) directory.mkdirs();

		String directoryName = directory.getAbsolutePath();
		if (directoryName == null) {
			return null;
		}
		// The unique name is resolved against files already present in the folder.
		String destinationFileURI = findUniqueFileUri(directoryName, fileNameWithoutExtension, fileExt);
		Uri destinationURI = null;
		File destination = null;
		if (destinationFileURI != null) {
			destinationURI = Uri.parse(destinationFileURI);
		}
		if (destinationURI != null) {
			destination = new File(destinationURI.getPath());
		}

		if (destination != null) {
			// Copy the asset to the destination file and let the media scanner pick it up.
			try {
				// AssetManager.openFd throws FileNotFoundException, an IOException, for a
				// compressed asset, so that case also ends in the catch block.
				copyDescriptorToFile(getResources().getAssets().openFd(assetPath), destination);
				// The scan request makes the new file visible to gallery apps and the media store.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationURI));
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partly written file so no broken image stays in the folder.
				destination.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		return destinationURI;
	}

	/**
	 * Reads the full-size photo array on every call. The position must lie inside that array, and
	 * it must match the thumbnail array the adapter uses, because the menu passes the adapter
	 * position here. A blank entry yields "".
	 */
	private String getPhotoPath(int position) {
		String path = "";
		String[] photoFiles;
		Resources resources = this.getResources();
		photoFiles = resources.getStringArray(R.array.Gallery76979_photo_files);
		if (!"".equals(photoFiles[position])) {
			path = "Gallery76979/gallery_413083_438479_76979/" + photoFiles[position];
		}
		return path;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setAsWallpaper(int position) {
		// Copies the asset into the gallery and offers it through a chooser,
		// falling back to WallpaperManager where needed.
		final int FLAG_ATTACH_DATA = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		Intent intent = null;

		if (wallpaperEnabled) {
			// API 9 and later, or a helper that prefers the chooser, go through the attach-data
			// chooser; otherwise the asset is streamed straight into WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
				if (wallpaperEnabled) {
					Uri destinationURI = null;

					String path = getPhotoPath(position);
					if (path != "") {
						destinationURI = copyAssetToGallery(position, wallpaperEnabled);
						Uri preparedURI = destinationURI;
						File sourceFile = new File(destinationURI.getPath());
						String filePath = sourceFile.getAbsolutePath();

						/*
						 * Check if the file is already in the media store
						 */
						ContentResolver cr = Gallery76979.this.getContentResolver();
						// Looks for a media store row whose DATA column equals the copy's absolute
						// path. If found, its id is reused; if not, a row is inserted for the
						// existing file; if the file is missing, the URI becomes null and nothing
						// is launched.
						Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
						if (c != null && c.moveToFirst()) {
							// File exists already.
							int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							// Example: for row id 42 this builds EXTERNAL_CONTENT_URI with "/42"
							// appended, a content URI that other apps can open.
							preparedURI = Uri.withAppendedPath(baseUri, String.valueOf(imageId));
						} else if (sourceFile.exists()) {
							// Add image and get resulting URI
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							preparedURI = Gallery76979.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						} else {
							// Abort for lack of file
							preparedURI = null;
						}
						if (c != null) {
							c.close();
						}
						if (preparedURI != null) {
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(preparedURI, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(FLAG_ATTACH_DATA);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser start in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// When no activity can handle the chooser, a helper fallback is
								// used if there is one; otherwise the original asset is written
								// straight into WallpaperManager.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (path != "") {
											try {
												// Raised before setStream so that the
												// wallpaper-changed broadcast finds it set.
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(path);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												try {
													wm.setStream(in);
												} finally {
													// Closes the asset stream even when setStream
													// throws.
													in.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e1) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException f) {
									}
								}
							}
						}
					}
				}
			} else {
				{
					// Older platforms without a chooser preference go straight to
					// WallpaperManager, with the same flag and error handling as the fallback
					// above.
					String path = getPhotoPath(position);
					if (path != "") {
						try {
							wallpaperPending = true;
							InputStream in = getResources().getAssets().open(path);
							WallpaperManager wm = WallpaperManager.getInstance(this);
							try {
								wm.setStream(in);
							} finally {
								in.close();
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
	}

	/**
	 * Returns null when sharing is off or the entry is blank. Otherwise it returns an ACTION_SEND
	 * chooser whose stream is a content URI made from the app's provider authority and the asset
	 * path; the type is image/jpeg whatever the file's extension.
	 */
	private Intent sharePicture(int position) {
		if (!shareEnabled) {
			return null;
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		String path = getPhotoPath(position);
		if (path == "") {
			return null;
		}
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app413083.provider.FileAssetProvider/" + path));
		return Intent.createChooser(sendIntent, getString(R.string.share_using));
	}

	@Override
	public final void onPhotoClick(int position) {
		try {
			// The detail activity is loaded by name; if the class cannot be found, the tap does
			// nothing.
			Class<?> target = Class.forName("com.mivorio.dev438479.app413083.Gallery76979_Content");
			Intent i = new Intent(this, target);
			// CLEAR_TOP finishes any activities above an existing instance of the detail screen;
			// the detail screen gets the tapped position as "index_position".
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);
			ActivityLauncher.start(this, i);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// themeId starts at -1, so the settings lookup runs only once for each instance.
		if (themeId == -1) {
			themeId = AppSettings.getThemeId(Gallery76979.this);
		}

		setToolbarTitle(R.string.Gallery76979_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Size thumbnails so that at least three fit along the smaller
			// screen dimension; the columns then fill the screen width.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Example: for 1000x1920, thumbnailSize is min(333, 640) = 333. 1000 / 333 gives 3
			// columns, which is below 1000 / 333.0 ≈ 3.003, so there are 4 columns and thumbnails
			// of 1000 / 4 = 250 px. For 1080 px the division is exact: 3 columns of 360 px.
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (((double) display.getWidth()) / thumbnailSize)) columnCount++;
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			// layoutType is 1 unless changed, which gives a grid with columnCount columns; 0 or
			// any other value gives a single-column list.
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
			// The activity acts as the click listener, so taps reach onPhotoClick.
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutType == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(adapter);
		}
		// The same banner load runs again from onDelayedAdLoad.
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacement.BANNER);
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
	public boolean onContextItemSelected(MenuItem item) {

		// The item id holds the adapter position passed to menu.add. RecyclerView.NO_POSITION is
		// for a holder that is no longer bound.
		int index = item.getItemId();
		if (index == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		// Group ids match the view holder's menu.add calls: 1 is wallpaper, 3 is share; group 2 is
		// consumed without any action.
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// Context menu -> set wallpaper
					permissionRequestCode = 2;
					pendingPosition = index;
					// With permission already granted, the wallpaper is set at once; otherwise the
					// result comes back later in onRequestPermissionsResult under code 2.
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel leaves the permission ungranted and does not request
									// it.
									if (which != DialogInterface.BUTTON_POSITIVE) {
										return;
									}

									ActivityCompat.requestPermissions(Gallery76979.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(getString(R.string.file_save_permission_request))
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
						} else {
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					} else {
						setAsWallpaper(pendingPosition);
					}
				}
				return true;
			case 2:
				return true;
			case 3:
				// Context menu -> share picture
				if (shareEnabled) {
					Intent sendIntent = sharePicture(index);
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// grantResults can be empty when the request is interrupted; then nothing is set.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingPosition);
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

	}

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacement.BANNER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any wallpaper-changed broadcast while the flag is raised counts as success; the flag
			// is then lowered so the toast shows only once.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/* PhotoIndexAdapter starts here */

	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Static so it holds no hidden reference to the activity; it talks back only through the
	 * listener. Its thumbnails come from the photo_index_files array, while the wallpaper and
	 * share actions read photo_files at the same position.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		private int thumbSize;
		int photoFilesArrayId = R.array.Gallery76979_photo_index_files;
		String[] photoFiles;

		private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		Resources resources;
		private PhotoClickListener listener;

		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbSize = thumbSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final String assetRoot = "Gallery76979/gallery_413083_438479_76979/";  // Photo Index (Thumbnails) Path
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			// A holder without a thumbnail view is left unbound.
			if (photoHolder == null || photoHolder.thumbnail == null) return;
			String photoName = photoFiles[position];
			String assetName = assetRoot + photoName;
			ImageLoadTask loadTask = new ImageLoadTask(photoHolder.thumbnail, assetName);
			// The tag records which asset this view is waiting for; it is cleared when the cache
			// already has the drawable and sets it at once.
			photoHolder.thumbnail.setTag(assetName);
			BitmapDrawable bmp = imageCache.getDrawable(assetName, loadTask);
			if (bmp != null) {
				photoHolder.thumbnail.setImageDrawable(bmp);
				photoHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
			View v = LayoutInflater.
					from(viewGroup.getContext()).
					inflate(R.layout.index_grid_entry, viewGroup, false);
			// Each holder receives the square thumbnail size and the shared click listener.
			return new PhotoViewHolder(v, thumbSize, this.listener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public PhotoViewHolder(View itemView, int size, PhotoClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				// Without either action enabled, long-press has no menu.
				if (wallpaperEnabled || shareEnabled)
					itemView.setOnCreateContextMenuListener(this);

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square size x size thumbnail; these params assume the thumbnail
					// sits inside a LinearLayout.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(p);
				}
			}

			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder that
					// is no longer bound; that value is passed on as is.
					int position = getAdapterPosition();
					listener.onPhotoClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes each menu item's id, which onContextItemSelected reads back
				// with getItemId.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * thumbnailSize and columnCount are filled in by onCreate from the display size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid with spacing in onCreate; 0 selects a list.
	 */
	private int layoutType = 1;
}
