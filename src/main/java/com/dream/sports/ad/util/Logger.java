/*
 * Writes info-level messages under one fixed tag, and only while AdConfig.debugEnabled is true.
 */
package com.dream.sports.ad.util;

import android.util.Log;

import com.dream.sports.ad.config.AdConfig;

public class Logger {
    public static void log(String msg) {
        if (AdConfig.debugEnabled) {
            Log.i("SportsMobAds", msg);
        }
    }

}
