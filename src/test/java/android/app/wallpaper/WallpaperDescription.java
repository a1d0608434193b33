package android.app.wallpaper;

/**
 * Placeholder for an Android 16 class, for the tests only. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in method signatures that SDK 35 never calls, and the SDK 35
 * jar lacks it, so without it WallpaperManager can't load under Robolectric at all.
 */
public final class WallpaperDescription {
}
