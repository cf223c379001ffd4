package com.drarovo.application;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class. It keeps the application context for code that has no
 * Context of its own.
 */
public class DraroVoApplication extends Application {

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
