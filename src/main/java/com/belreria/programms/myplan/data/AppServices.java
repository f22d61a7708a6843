/*
 * Holds one shared AppPreferences and one TaskRepository for the whole app, created lazily from
 * the application context on the first getInstance call. closeStorage and getStorage work as a
 * pair, so the repository can be closed and later reopened.
 */
package com.belreria.programms.myplan.data;

import android.content.Context;

import com.belreria.programms.myplan.App;

public class AppServices {
    private static AppServices instance;
    private AppPreferences preferences;
    private TaskRepository storage;

    private AppServices(Context context) {
        preferences = new AppPreferences(context);
        storage = new TaskRepository(context);
    }

    public static AppServices getInstance() {
        // The instance is built on the first call only, and App.getInstance() must already be set
        // by then.
        if (instance == null)
            instance = new AppServices(App.getInstance().getApplicationContext());
        return instance;
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    /**
     * A closed repository is replaced by a fresh one, so callers can keep calling this after
     * closeStorage.
     */
    public TaskRepository getStorage() {
        if (storage.isClosed())
            storage = new TaskRepository(App.getInstance().getApplicationContext());
        return storage;
    }

    public void closeStorage() {
        // An already closed repository is skipped, so calling this twice does no harm.
        if (!storage.isClosed())
            storage.close();
    }
}
