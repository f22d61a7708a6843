package com.belreria.programms.myplan;

import android.app.Application;

/**
 * The application: holds the one instance that AppServices, TaskGroups, TaskKeys and ContactUtils
 * reach their context through.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
