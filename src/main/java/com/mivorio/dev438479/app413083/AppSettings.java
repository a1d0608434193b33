package com.mivorio.dev438479.app413083;

import android.content.Context;

/** App-wide settings. */
public final class AppSettings {

    private AppSettings() {
    }

    /** The theme the manifest gives the application. */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
