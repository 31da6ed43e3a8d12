/*
 * Null-tolerant wrappers over private-mode SharedPreferences: a null context yields the default on
 * read and does nothing on write.
 */
package com.dream.bookkeeping.prefs;

import android.content.Context;

public abstract class SharedPrefHelper {

    public static boolean getBoolean(Context context, String sharedPrefName, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        return context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String sharedPrefName, String key, boolean value) {
        if (context == null) {
            return;
        }

        // apply updates the in-memory value at once and writes the file in the background, so a
        // following getBoolean already sees the new value.
        context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
