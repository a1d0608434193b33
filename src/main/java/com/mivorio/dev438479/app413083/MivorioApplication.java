package com.mivorio.dev438479.app413083;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that runs outside any screen, such as the providers
 * and DeviceCheck.
 */
public class MivorioApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
