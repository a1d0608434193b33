/*
 * Shows a swipeable pager of photos stored as app assets. Each page's file, title and caption come
 * from three string resource arrays indexed by the same position. The adapter creates a
 * PhotoViewerFragment per page and keeps weak references to them, so the activity can push the
 * caption-visibility flag to live pages and save it in instance state under "CaptionState". The
 * options and context menus lead to sharing, which copies the asset into private storage, exposes
 * it through a provider Uri and opens a chooser. They also lead to setting a wallpaper: after a
 * storage permission check, the asset is copied to a public Pictures folder, given a MediaStore
 * row and offered through an ACTION_ATTACH_DATA chooser, or it is set directly through
 * WallpaperManager. A wallpaper-change receiver lives from onCreate to onDestroy and shows a
 * success toast only after a direct set.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery75800_Content extends MivorioActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it.
	 */
	static private MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	int selectedIndex = -1;
	/**
	 * Always true here, so onCreate always tries to jump to the start page passed in the launching
	 * intent.
	 */
	private boolean restoreIndex = true;
	/**
	 * Evaluated once when the instance is constructed; it gates the wallpaper menu item, the
	 * context item and the whole of setWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();
	private boolean shareEnabled = true;
	/**
	 * Set to 2 before the rationale dialog's listener reads it; onRequestPermissionsResult handles
	 * that same code.
	 */
	private int permissionRequestCode;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * True only between starting a direct WallpaperManager.setStream and either the resulting
	 * wallpaper-changed broadcast or an IOException.
	 */
	private boolean wallpaperPending = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * False, so captions start hidden and onCreateOptionsMenu removes the captions item.
	 */
	private boolean captionsDefault = false;
	private boolean captionsVisible = captionsDefault;
	/**
	 * Set in onCreate before the adapter exists, so every fragment built by getItem receives the
	 * shared cache.
	 */
	private ImageCache imageCache = null;

	/**
	 * With the permission already granted, this sets the current page as wallpaper at once.
	 * Otherwise it requests the permission, directly or after an explanatory dialog whose OK
	 * button makes the request. The answer arrives in onRequestPermissionsResult, which then calls
	 * setWallpaper.
	 */
	private void requestWallpaperSet() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(Gallery75800_Content.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					Gallery75800_Content.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain to the user why we need to write files
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Only OK is handled; Cancel falls through, the dialog closes and nothing
						// is requested.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat
									.requestPermissions(
											Gallery75800_Content.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											permissionRequestCode);
							break;
						}
					}
				};

				new AlertDialog.Builder(Gallery75800_Content.this).setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				ActivityCompat
						.requestPermissions(
								Gallery75800_Content.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								2);
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Takes its page count and content from resources. It also tracks each instantiated fragment
	 * by position through a weak reference, so pages the state adapter destroys can still be
	 * garbage-collected.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Entries are cleared but never removed, so a lookup can return a reference whose referent
		 * is already null.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clears the stale reference so a destroyed fragment is not reached through the map
			// any more.
			WeakReference<Fragment> removed = fragments.get(position);
			if (removed != null) {
				removed.clear();
			}
		}

		@Override
		public int getCount() {
			// Re-reads the resource array on every call; the files array alone defines the number
			// of pages.
			return getResources().getStringArray(
					R.array.Gallery75800_photo_files).length;
		}
		

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			Resources r = getResources();
			if (r != null) {
				String[] imageFiles = r
						.getStringArray(R.array.Gallery75800_photo_files);
				String[] imageTitles = r
						.getStringArray(R.array.Gallery75800_photo_titles);
				String[] imageCaptions = r
						.getStringArray(R.array.Gallery75800_photo_captions);
				if (imageFiles != null && imageTitles != null
						&& imageCaptions != null) {
					String photoFile = "Gallery75800/gallery_413083_438479_75800/"
							+ imageFiles[position];
					String photoTitle = imageTitles[position];
					String photoCaption = imageCaptions[position];
					return PhotoViewerFragment.newInstance(photoFile, photoTitle,
							photoCaption, captionsVisible,
							imageCache);
				}
				return null;
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached at this position or builds a
			// new one through getItem. The cast below assumes every page is a PhotoViewerFragment.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment fr = (PhotoViewerFragment) fragment;
				WeakReference<Fragment> removed = fragments.get(position);
				if (removed != null) {
					removed.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(fr));
			}

			return fragment;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The toggled value is animated on the visible page only; every other live page is
			// updated without animation.
			captionsVisible = !captionsVisible;
			int currentItem = pager.getCurrentItem();
			updateFragmentState(currentItem, captionsVisible, true);
			int numPages = pagerAdapter.getCount();
			for (int i = 0; i < numPages; i++) {
				// Only update fragments that are still alive
				Fragment fragment = null;
				// Pages never instantiated, or already collected, have no live fragment and are
				// skipped; they read captionsVisible when getItem builds them later.
				WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
				if (reference != null) {
					fragment = reference.get();
				}
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				if (i != currentItem && photoFragment != null) {
					photoFragment.setCaptionVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.set_as_wallpaper:
			requestWallpaperSet();
			return true;
		case R.id.share:
			Intent shareIntent = createShareChooser(pager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match the ones added in onCreateContextMenu: 1 for wallpaper and 3 for share.
		// Group 2 is consumed without action, and item ids are ignored.
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			switch (item.getGroupId()) {
			case 3: // share
				if (shareEnabled) {
					Intent shareIntent = createShareChooser(currentItem);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 1: // set as wallpaper
				if (wallpaperEnabled) {
					requestWallpaperSet();
				}
				break;
			case 2:
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery75800_activity_title);
		// A missing key restores captions as visible, not as captionsDefault.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
		} else {
			captionsVisible = captionsDefault;
		}
		imageCache = ImageCache.getInstance(this);

		// Paired with the unregisterReceiver call in onDestroy; the receiver only reacts when
		// wallpaperPending is set.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels and truncates; at a density of 2.0 this gives 32 px between
		// pages.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		// With the activity as listener, every scroll and selection re-applies the caption state
		// to the pages involved.
		pager.setOnPageChangeListener(this);

		if (restoreIndex) {
			// A missing "index_position" extra, or -1, leaves the pager on page 0; otherwise it
			// jumps there without the scroll animation.
			Bundle currentExtras = getIntent().getExtras();
			int startPosition = -1;
			if (currentExtras != null) {
				startPosition = currentExtras.getInt("index_position", -1);
			}
			if (startPosition != -1) {
				pager.setCurrentItem(startPosition, false);
			}
		}
		AdBanner.load(this,
				findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on; item id and order are
			// both 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions item stays only when captionsDefault is true.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Added with R.id.share so onOptionsItemSelected routes it to createShareChooser; it
			// is always shown as an action with the share icon.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Override if you need to do something when onResume and delayedAdLoad
	 * occur
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the banner into the same layout and placement as onCreate.
		AdBanner.load(this,
				findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 2 is the wallpaper permission request. A denial does nothing, and the user gets no
		// message.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(pager.getCurrentItem());
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Same key and default as onCreate, applied before the superclass restores the rest of
			// the state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
		}
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Read back by onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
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
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While swiping, the page at position and the one to its right are both on screen, so both
		// get the current caption state. updateFragmentState ignores position + 1 past the last
		// page.
		updateFragmentState(position, captionsVisible, false);
		updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.onPageManuallyChangeListener = null;
		// Caption state is applied without animation on every selection.
		updateFragmentState(position, captionsVisible, false);
	}

	private void updateFragmentState(int position, boolean showCaption,
			boolean animate) {
		// Out-of-range positions are ignored. instantiateItem returns the existing fragment or
		// creates one, which also records it in the weak-reference map.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaption, animate);
			}
		}
	}

	private static String uniqueFileUri(String basePath, String fileName,
			String ext) {
		String result = fileName + ext;
		File testFile = new File(basePath, result);
		int count = 0;
		while (testFile.exists()) {
			count++;
			result = fileName + count + ext;
			testFile = new File(basePath, result);
		}
		result = "file://" + basePath + File.separator + result;
		return result;
	}

	/**
	 * Copies the asset for index into a public Pictures subfolder under a unique name, asks the
	 * media scanner to index it and returns its file Uri. It returns null only when the index
	 * gives no asset path. If the copy fails, the partial file is deleted, a toast is shown and
	 * the same target Uri is returned.
	 */
	private Uri copyAssetToPictures(int index, boolean isWallpaper) {
		Uri assetUri = null;
		String assetFileName = getPhotoPath(index);
		if (assetFileName != "") {
			assetUri = Uri.parse(assetFileName);
		}
		if (assetUri != null) {
			String fileName = assetUri.getLastPathSegment();
			String ext = fileName.substring(fileName.lastIndexOf("."));
			if (isWallpaper) {
				if (fileName != null && !"".equals(fileName)) {
					ext = fileName.substring(fileName.lastIndexOf("."));
				} else {
					fileName = "wallpaper";
					ext = ".jpg";
				}
				fileName = "wallpaper";
			} else {
				if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					ext = ".jpg";
				}
			}
			// The asset name must contain a dot, and the extension keeps it: "photo.png" gives
			// ".png". With isWallpaper the base name always becomes "wallpaper", so every
			// wallpaper copy is saved as wallpaper.png, wallpaper1.png and so on.
			File pictureDir = null;
			// API 8 and up use the platform's public Pictures directory; older versions build the
			// same path from the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				pictureDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Keep Calm Backgrounds");
			} else {
				pictureDir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures" + File.separator
						+ "Keep Calm Backgrounds");
			}
			// mkdirs also creates any missing parent directories.
			if (!pictureDir.exists()) {
				pictureDir.mkdirs();
			}

			String target = pictureDir.getAbsolutePath();
			if (target != null) {
				target = uniqueFileUri(target, fileName, ext);
			}
			Uri targetUri = null;
			File fileTarget = null;
			if (target != null) {
				targetUri = Uri.parse(target);
				if (targetUri != null) {
					fileTarget = new File(targetUri.getPath());
				}
			}
			if (fileTarget != null) {
				try {
					// openFd works only for assets stored uncompressed in the package; otherwise
					// it throws an IOException, which is handled below.
					copyStream(getResources().getAssets()
							.openFd(assetFileName), fileTarget);
					// The scan request lets the MediaStore index the new file; setWallpaper then
					// looks it up by path.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							targetUri));
					return targetUri;
				} catch (IOException e) {
					e.printStackTrace();
					fileTarget.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return targetUri;
		}
		return null;

	}

	/**
	 * Chunk size for copyStream, 8 KB per read.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Streams the whole asset descriptor to target in BUFFER_SIZE chunks. Both streams are closed
	 * in finally, and closing the buffered output flushes its last bytes. Any IOException is
	 * printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor source, File target)
			throws IOException {
		InputStream input = null;
		OutputStream output = null;
		byte[] temp = new byte[BUFFER_SIZE];
		try {
			input = new BufferedInputStream(source.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(target));
			int count;
			while ((count = input.read(temp)) != -1) {
				// Writes only the bytes actually read, so a short final chunk is copied exactly.
				output.write(temp, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Fires on every wallpaper change while the activity is registered. It shows the success toast
	 * only after this activity's direct set, and it clears the flag so later changes stay silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}

		}
	}

	/**
	 * Copies the asset into the app's private files directory under the current time in
	 * milliseconds plus the asset's extension, so a .jpg asset becomes "<millis>.jpg". It then
	 * wraps the copy in a provider Uri whose authority is the package name plus ".provider". Any
	 * exception returns null, and callers then skip starting the share.
	 */
	private Intent buildShareIntent(int currentItem) {
		if (shareEnabled) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			String assetFileName = getPhotoPath(currentItem);
			if (assetFileName != "") {
				String extension = assetFileName.substring(assetFileName
						.lastIndexOf("."));
				String formatName = System.currentTimeMillis() + extension;
				File sharePathFile = new File(getFilesDir(), formatName);
				Uri shareStream = null;
				int bufferSize = 1024;
				try {
					byte[] buffer = new byte[bufferSize];
					int size;
					try (InputStream asset = getAssets().open(assetFileName);
							FileOutputStream outputStream = new FileOutputStream(
									sharePathFile)) {
						// Reads up to 1024 bytes at a time until read reports no more data.
						while ((size = asset.read(buffer, 0, bufferSize)) > 0) {
							outputStream.write(buffer, 0, size);
						}
					}
					shareStream = FileProviderWrapper.getUriForFile(
							getApplicationContext(), getPackageName()
									+ ".provider", sharePathFile);

				} catch (Exception ex) {
					return null;
				}
				// The read grant lets the chosen app open the provider Uri.
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM,
						shareStream);
				return share;
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a titled chooser. It returns null when sharing is off or the copy
	 * failed, and both callers check for that.
	 */
	private Intent createShareChooser(int currentItem) {
		if (shareEnabled) {
			Intent share = buildShareIntent(currentItem);
			if (share != null) {
				return Intent.createChooser(share,
						getString(R.string.share_using));
			}
		}
		return null;
	}

	@Override
	protected int getDetailOverridesResId() {
		// Replaces each unpinned detail style with its pinned counterpart; any other style id
		// passes through unchanged.
		int overrideId = super.getDetailOverridesResId();
		if (overrideId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrideId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overrideId == R.style.DetailOverrides_UnpinnedNoImage) {
			overrideId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overrideId;
	}

	/**
	 * Returns the full asset path for a page, or "" for an index outside the files array or an
	 * empty entry. Callers treat "" as no photo.
	 */
	private String getPhotoPath(int currentItem) {
		String[] photoFileNames = getResources().getStringArray(
				R.array.Gallery75800_photo_files);
		if (currentItem >= 0 && currentItem < photoFileNames.length) {
			String baseFileName = photoFileNames[currentItem];
			String assetFileName = "";
			if (!"".equals(baseFileName)) {
				assetFileName = "Gallery75800/gallery_413083_438479_75800/"
						+ baseFileName;
				return assetFileName;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * On API 9 and up, or when the helper prefers a chooser, the photo is copied to Pictures, tied
	 * to a MediaStore row and offered to other apps through an ACTION_ATTACH_DATA chooser. If no
	 * app can handle that, the helper's fallback or a direct WallpaperManager set is used.
	 * Otherwise the asset stream is set directly.
	 */
	private void setWallpaper(int currentItem) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
				if (wallpaperEnabled) {
					String assetFileName = getPhotoPath(currentItem);
					if (assetFileName != "") {
						Uri photoUri = copyAssetToPictures(currentItem,
								wallpaperEnabled);
						// copyAssetToPictures returns a file Uri, so its path is the copied file's
						// location on storage.
						File photoFile = new File(photoUri.getPath());
						Uri mediaUri = null;

						String filePath = photoFile.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column equals the copied
						// file's absolute path. A match gives a content Uri ending in that row's
						// _ID.
						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Images.Media._ID },
										MediaStore.Images.Media.DATA + "=? ",
										new String[] { filePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.Images.Media._ID));
							mediaUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else if (photoFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);

							mediaUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
						}
						if (cursor != null) {
							cursor.close();
						}
						// With no MediaStore Uri the method ends without acting or showing a
						// message.
						if (mediaUri != null) {
							Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
							setAs.setDataAndType(mediaUri, "image/*");
							setAs.putExtra("mimeType", "image/*");
							setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(setAs,
									getString(R.string.set_as_chooser_title));
							// The chooser starts in a new task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException ex) {
								// Used only when no app can take the chooser intent.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else if (wallpaperEnabled) {
									try {
										if (assetFileName != "") {
											try {
												// Set before setStream so the wallpaper-changed
												// broadcast that follows finds it true and shows the
												// success toast; it is reset if reading the asset
												// fails.
												wallpaperPending = true;
												InputStream asset = getResources()
														.getAssets().open(
																assetFileName);
												WallpaperManager manager = WallpaperManager
														.getInstance(this);
												try {
													manager.setStream(asset);
												} finally {
													// The asset stream is closed whether or not
													// setStream succeeds.
													asset.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(
														this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG)
														.show();
												return;
											}
										}
									} catch (NullPointerException npe) {
										// A NullPointerException anywhere in this direct-set block
										// ends the method silently.
										return;
									}
								}
							}
							return;
						}
					}
				}
			} else {
				// This branch skips the copy and MediaStore steps and sets the asset stream
				// directly; success is reported by the receiver.
				if (wallpaperEnabled) {
					String assetFileName = getPhotoPath(currentItem);
					if (assetFileName != "") {
						{
							try {
								wallpaperPending = true;
								InputStream asset = getResources().getAssets()
										.open(assetFileName);
								WallpaperManager manager = WallpaperManager
										.getInstance(this);
								try {
									manager.setStream(asset);
								} finally {
									asset.close();
								}
								getActivityTitleForAnalytics();
							} catch (IOException e) {
								wallpaperPending = false;
								Toast.makeText(this,
										R.string.failed_to_set_wallpaper,
										Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		// Returns false for the custom window colour hook.
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// The analytics title is the same string resource as the toolbar title set in onCreate.
		return getString(R.string.Gallery75800_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected void setContentView() {
		// The layout must contain the pager and contentAdLayout ids that onCreate looks up.
		this.setContentView(R.layout.photo_main);

	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the static checker shared by all instances, passing "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		// Reports this activity as a detail screen, which is the case the pinned-style mapping in
		// getDetailOverridesResId applies to.
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
