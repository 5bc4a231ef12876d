/*
 * Writes boolean flags to the private app_preferences file. getInstance builds a new wrapper on
 * every call, and apply saves in the background without reporting failure.
 */
package com.dravelin.screenmirroring.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void saveData(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
