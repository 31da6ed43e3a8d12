/*
 * Static entry point for the ad library. init checks the given config and copies its ids (trimmed)
 * and its debug flag into the shared AdConfig fields. It then starts an OAID lookup that fills
 * AdConfig.oaid, and on Android P and later gives the main process a WebView data directory
 * suffix. The class cannot be instantiated.
 */
package com.dream.sports.ad;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dream.sports.ad.config.AdConfig;
import com.dream.sports.ad.util.Logger;
import com.dream.sports.ad.util.MiitIdHelper;

import java.util.List;

public class SportsMobAds {

    private SportsMobAds() {
        // this class is not publicly instantiable
    }

    /**
     * Returns true only when this process's pid appears in the running list with the package name
     * as its process name.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && info.processName.equals(mainProcessName)) {
                return true;
            }
        }
        return false;
    }

    public static void init(Context context, SportsSdkConfig config) {
        if (context == null) {
            Logger.log("init: 请检查context是否为null");
            return;
        }
        // A missing config or either empty id rejects the call before any AdConfig field changes.
        if (config == null || TextUtils.isEmpty(config.getSdkAdxId()) || TextUtils.isEmpty(config.getSdkAppId())) {
            Logger.log("init: 请输入正确的id params");
            return;
        }
        AdConfig.adxId = config.getSdkAdxId().trim();
        AdConfig.appId = config.getSdkAppId().trim();
        AdConfig.debugEnabled = config.isSdkDebug();

        // The value arrives through a callback, possibly later, so AdConfig.oaid stays unset
        // until then.
        MiitIdHelper.fetchOaid(context, new MiitIdHelper.OaidCallback() {
            @Override
            public void onOaid(String oaid) {
                AdConfig.oaid = oaid;
            }
        });
        // Android P+: give the main process its own WebView data directory suffix
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isMainProcess(context)) {
                // Android requires this suffix to be set before any WebView is created in the
                // process, so init has to run before WebView use.
                WebView.setDataDirectorySuffix(context.getPackageName());
            }
        }
    }
}
