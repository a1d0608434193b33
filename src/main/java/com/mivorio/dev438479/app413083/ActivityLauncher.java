package com.mivorio.dev438479.app413083;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens that the grids open. */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
