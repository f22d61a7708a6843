/*
 * Stores the last shown tab and topic in the app's default shared preferences so they can be read
 * back later.
 */
package com.belreria.programms.myplan.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Provides methods for accessing shared preferences.
 */
public class AppPreferences {
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getLastTab() {
        // Returns 0 when no tab has been saved yet.
        return prefs.getInt("last_tab", 0);
    }

    public void setLastTab(int tab) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read already sees the new tab.
        prefs.edit().putInt("last_tab", tab).apply();
    }

    public void setLastTopic(String topic) {
        prefs.edit().putString("last_topic", topic).apply();
    }

    public String getLastTopic() {
        // Falls back to TaskRepository.currentTopic when no topic was ever saved.
        return prefs.getString("last_topic", TaskRepository.currentTopic);
    }
}
