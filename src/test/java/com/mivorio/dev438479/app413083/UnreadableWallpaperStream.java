package com.mivorio.dev438479.app413083;

import android.app.WallpaperManager;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.IOException;
import java.io.InputStream;

/** Wallpaper manager that fails to read the photo stream it is handed. */
@Implements(WallpaperManager.class)
public class UnreadableWallpaperStream extends ShadowWallpaperManager {

    @Override
    @Implementation
    protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) {
        // The platform method declares IOException; the shadow it overrides doesn't.
        return UnreadableWallpaperStream.<RuntimeException>fail(new IOException("unreadable photo"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> int fail(Throwable failure) throws T {
        throw (T) failure;
    }
}
