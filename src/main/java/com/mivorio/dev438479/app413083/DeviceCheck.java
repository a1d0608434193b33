package com.mivorio.dev438479.app413083;

import android.app.WallpaperManager;
import android.os.Build;

/** Device capabilities that decide which actions the screens offer. */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    /** True when the platform says this device can't set a wallpaper. */
    public static boolean isWallpaperBlocked() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }
}
