// Stand-in for the MSA OAID SDK (com.bun.miitmdid), written for this project: only the members
// the app calls.
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * The SDK's entry point, called once before InitSdk. This stand-in has nothing to load.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
