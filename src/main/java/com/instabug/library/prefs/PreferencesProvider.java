/*
 * Lazily opens the private shared preferences file named "instabug" and keeps it in a static field
 * for all later calls.
 */
package com.instabug.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides the shared preferences of the library.
 */
public class PreferencesProvider {
    private static SharedPreferences preferences;

    private static String getPreferencesName(Context context) {
        return "instabug";
    }

    public final static SharedPreferences getPreferences(Context context) {

        // A null context returns null even when preferences are already cached.
        if (context == null) return null;
        if (preferences == null) {
            preferences = context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
        }
        return preferences;
    }

}
