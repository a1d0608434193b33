package com.mivorio.dev438479.app413083;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Ways of setting a wallpaper besides the screens' own set-as chooser and direct set. */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** True when some app takes an image through the set-as chooser. */
    public static boolean prefersChooser() {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
        setAs.setType("image/*");
        return !packageManager().queryIntentActivities(setAs, 0).isEmpty();
    }

    /** True when the system wallpaper picker resolves. */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    /** Starts the system wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return MivorioApplication.getAppContext().getPackageManager();
    }
}
