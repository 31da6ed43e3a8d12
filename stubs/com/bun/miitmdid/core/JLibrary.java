// Stand-in for the MSA OAID SDK (com.bun.miitmdid), written for this project: only the members
// the app calls.
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * The SDK's entry point, called once before InitSdk. This stand-in loads nothing and only keeps
 * the application context.
 */
public class JLibrary {

    static Context appContext;

    public static void InitEntry(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
