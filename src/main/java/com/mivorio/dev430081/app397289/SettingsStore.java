/*
 * getInstance builds the instance on its first call and returns that same object afterwards;
 * because it is synchronized, concurrent first calls cannot build two.
 */
package com.mivorio.dev430081.app397289;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings, one instance for the process on the default SharedPreferences. */
public class SettingsStore {
    private static SettingsStore instance;
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the static instance from pinning the calling
            // activity.
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }
}
