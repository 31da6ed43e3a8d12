/*
 * Fetches the OAID through the com.bun.miitmdid SDK and passes it to a callback asynchronously. It
 * first checks by reflection that the SDK classes are present; if they are not, the error is
 * printed and the callback never runs. InitEntry runs on the calling thread, then InitSdk runs on
 * a new thread and reports back through OnSupport.
 */
package com.dream.sports.ad.util;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitIdHelper {

    public static void fetchOaid(Context context, OaidCallback callback) {
        Class clazz = null, clazz2 = null;
        try {
            clazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            clazz2 = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (clazz != null && clazz2 != null) {
            JLibrary.InitEntry(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier supplier) {
                            // A null supplier returns without a callback, so callers must not wait
                            // for onOaid.
                            if (null == supplier) {
                                return;
                            }
                            String oaid = supplier.getOAID();
                            // The supplier is shut down once its OAID has been read, and the
                            // callback then runs on whichever thread the SDK uses for OnSupport.
                            supplier.shutDown();
                            if (null != callback) {
                                callback.onOaid(oaid);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public interface OaidCallback {
        void onOaid(String oaid);
    }
}
