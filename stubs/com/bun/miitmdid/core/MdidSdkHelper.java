// Stand-in for the MSA OAID SDK (com.bun.miitmdid), written for this project: only the members
// the app calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Answers as a supporting device would: InitSdk calls the listener back at once, on the calling
 * thread, with OnSupport(true, supplier), and returns 0. The OAID is a name-based UUID of
 * Settings.Secure.ANDROID_ID, so it stays the same for the device; without an ANDROID_ID it is a
 * random UUID kept in SharedPreferences.
 */
public class MdidSdkHelper {

    private static final String PREFS_NAME = "msa_oaid_stand_in";
    private static final String KEY_OAID = "oaid";

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = deviceOaid(context.getApplicationContext());
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return true;
                }

                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public void shutDown() {
                }
            });
        }
        return 0;
    }

    private static synchronized String deviceOaid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(Charset.forName("UTF-8"))).toString();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, oaid).apply();
        }
        return oaid;
    }
}
