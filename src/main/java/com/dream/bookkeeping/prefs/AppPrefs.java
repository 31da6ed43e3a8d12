/*
 * Reads and writes the app's two boolean flags, privacy-policy acceptance and whether the default
 * categories were seeded, in one SharedPreferences file through SharedPrefHelper; both read as
 * false until set.
 */
package com.dream.bookkeeping.prefs;

import android.content.Context;

/**
 * description: 和App相关的SharedPreferences
 */
public abstract class AppPrefs {

    private static final String PRIVACY_POLICY = "privacyPolicy";
    private static final String DEFAULT_CATEGORY_ADDED = "addDefaultCategory";

    public static boolean isPrivacyPolicyAccepted(Context context) {
        return SharedPrefHelper.getBoolean(context, "account_pref_name", PRIVACY_POLICY, false);
    }

    /**
     * MyApplication checks this on its seeding thread and sets it only after CategoryDao.insertAll
     * returns true.
     */
    public static boolean isDefaultCategoryAdded(Context context) {
        return SharedPrefHelper.getBoolean(context, "account_pref_name", DEFAULT_CATEGORY_ADDED, false);
    }

    public static void setDefaultCategoryAdded(Context context, boolean addAlready) {
        SharedPrefHelper.putBoolean(context, "account_pref_name", DEFAULT_CATEGORY_ADDED, addAlready);
    }

    public static void setPrivacyPolicyAccepted(Context context, boolean accept) {
        SharedPrefHelper.putBoolean(context, "account_pref_name", PRIVACY_POLICY, accept);
    }
}
