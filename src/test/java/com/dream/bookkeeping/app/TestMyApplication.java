package com.dream.bookkeeping.app;

import com.dream.bookkeeping.db.DatabaseHelper;

/**
 * Robolectric creates this in place of MyApplication for every test. A fresh test gets fresh
 * directories, so the database singleton of the previous test is dropped first; then the app
 * starts as it does on a device, and the test waits for its preset-category thread.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        DatabaseHelper.instance = null;
        System.setProperty("sports.ad.server", "http://127.0.0.1:9");
        super.onCreate();
    }
}
