/*
 * Builds the body of an ad request as one shared object. getAdReqInfo creates it on first use with
 * a fixed version, then on every call gives it a fresh id and a new AdParamsInfo for the slot, and
 * asks setAdRequestApp and setAdRequestDevice to fill the app and device parts. Those two fill
 * their part only while it is null, so app and device data, including the start time in sct, are
 * gathered once and reused by later calls. getUserAgent reads the user agent back out of that
 * shared device part. LocationInfo holds coordinates as strings cut to five decimal places.
 */
package com.dream.sports.ad.model;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dream.sports.ad.util.DeviceIdUtil;
import com.dream.sports.ad.util.DeviceInfoUtil;
import com.dream.sports.ad.util.DigestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 广告请求协议
 */
public class AdRequestInfo {

    /**
     * Request id, replaced on each getAdReqInfo call by the MD5 hex of a random UUID with its
     * dashes removed.
     */
    private String id;
    /**
     * Set once, when the shared object is created; getAdReqInfo passes "1.0.3".
     */
    private String version;
    private AppInfo app;
    private DeviceInfo device;
    private AdParamsInfo imps;

    private AdRequestInfo(String version) {
        this.version = version;
    }

    /**
     * The one request object handed out by getAdReqInfo; every caller gets and changes this same
     * instance.
     */
    private static AdRequestInfo sReqInfo = null;

    /**
     * 生成广告请求体
     *
     * @param tagId    DSP广告位ID
     */
    public static AdRequestInfo getAdReqInfo(Activity activity, String oaid,String appId, String tagId) {
        // The null test is repeated inside the lock so that two threads which both saw null create
        // only one object. After that, the id and slot parameters are replaced on every call,
        // while app and device are filled only on the first successful call. Any exception ends in
        // null rather than a partly built request.
        try {
            if (sReqInfo == null) {
                synchronized (AdRequestInfo.class) {
                    if (sReqInfo == null) {
                        sReqInfo = new AdRequestInfo("1.0.3");
                    }
                }
            }
            String uuId = UUID.randomUUID().toString().replace("-", "");
            sReqInfo.id = DigestUtil.md5Hex(uuId);
            sReqInfo.imps = new AdParamsInfo(tagId);
            sReqInfo.setAdRequestApp(activity,appId);
            sReqInfo.setAdRequestDevice(activity,oaid);
            return sReqInfo;
        } catch (Exception e) {
            e.printStackTrace();
            // Dropped so the next call fills it again instead of keeping it half filled.
            sReqInfo.device = null;
            return null;
        }
    }

    /**
     * Before a device part has been filled, or after a failure dropped it, this returns the
     * literal "ua is empty" rather than null.
     */
    public static String getUserAgent() {
        return (sReqInfo != null && sReqInfo.device != null) ? sReqInfo.device.ua : "ua is empty";
    }

    /**
     * App section of the request; paid is always written as 0, and the other fields come from the
     * caller and the package manager.
     */
    public static class AppInfo {
        private String id;
        private String name;
        private String bundle;
        private String ver;
        private int paid;

        private AppInfo() {}
    }

    public static class LocationInfo {
        private String lat;
        private String lon;

        private LocationInfo() {}

        /**
         * Keeps at most five digits after the decimal point by cutting the string, not by
         * rounding. For example, 39.9087654321 has its point at index 2, so it is cut at index 8
         * to "39.90876". A value such as -116.39 is shorter than its cut index and is kept whole.
         */
        public void updateLocation(double latitude, double longitude) {
            String latStr = String.valueOf(latitude);
            int latIndex = latStr.indexOf(".");
            if (latIndex != -1) {
                int totalLength = latStr.length();
                int cutIndex = latIndex + 6;
                if (totalLength > cutIndex) {
                    latStr = latStr.substring(0, cutIndex);
                }
            }
            lat = latStr;

            String lonStr = String.valueOf(longitude);
            int lonIndex = lonStr.indexOf(".");
            if (lonIndex != -1) {
                int totalLength = lonStr.length();
                int cutIndex = lonIndex + 6;
                if (totalLength > cutIndex) {
                    lonStr = lonStr.substring(0, cutIndex);
                }
            }
            lon = lonStr;
        }
    }

    /**
     * Device section, built once by setAdRequestDevice; each raw identifier is sent next to its
     * MD5 and SHA1 hex forms.
     */
    public static class DeviceInfo {
        private String did;  //device ID
        private String didMd5; // MD5后的编码
        private String didSha1; // SHA1后的编码
        private String dpId;  // android ID
        private String dpIdMd5; // MD5后的编码
        private String dpIdSha1; // SHA1后的编码
        private String oaId;  // 平台 oaid
        private String oaIdMd5; // MD5后的编码
        private String oaIdSha1; // SHA1后的编码
        private String mac;
        private String macMd5; // MD5后的编码
        private String macSha1; // SHA1后的编码
        private String ua;
        private String ip;
        private String ipv6;
        private String os;
        private String make;
        private String model;
        private String osv;
        private String rvs; // Build.DISPLAY
        private String sct; // System.currentTimeMillis()
        private String anal; // 设备版本号：Build.VERSION.SDK_INT
        private String hwv; // 设备版本型号：Build.HARDWARE
        private int w; // 屏幕宽(px)
        private int h; // 屏幕高(px)
        private int sw; // 屏幕宽(dp)
        private int sh; // 屏幕高(dp)
        private int ppi; // densityDpi
        private float density; // 设备逻辑分辨率与标准分辨率的比值
        private int dpi; // densityDpi
        private List<String> apps; // packNames
        private String ibis; // 设备的根状态
        private int deviceType;
        private String carrier; // MNC
        private String language;
        private LocationInfo geo;
        private int connectionType;
        private int orientation;

        private DeviceInfo() {}
    }

    public static class AdParamsInfo {
        public String tagId; //广告位ID

        public AdParamsInfo(String tagId) {
            this.tagId = tagId;
        }
    }

    /**
     * Runs only while app is null, so name, bundle and version are read once per shared object.
     * Only NameNotFoundException is caught here; any other exception reaches the catch in
     * getAdReqInfo.
     */
    private void setAdRequestApp(Activity activity,String appId) {
        if (app == null) {
            app = new AppInfo();
            try {
                app.id = appId;
                app.paid = 0;
                app.bundle = activity.getPackageName();

                //设置APP名字
                PackageManager packageManager = activity.getPackageManager();
                // The label is found by scanning installed applications for this package. Entries
                // flagged as system apps are skipped, so a system-flagged app keeps a null name.
                List<ApplicationInfo> appInfoList =packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                if (appInfoList != null && appInfoList.size() > 0) {
                    for (int i = 0; i < appInfoList.size(); i++) {
                        ApplicationInfo info = appInfoList.get(i);
                        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                            continue;
                        }
                        if (TextUtils.equals(info.packageName,app.bundle)) {
                            app.name =packageManager.getApplicationLabel(info).toString();
                            break;
                        }
                    }
                }

                //设置APP的版本号
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // versionName of this package, looked up with no extra flags.
                app.ver = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不要随意变更 此接口 的入参
     */
    private void setAdRequestDevice(Activity activity,String oaid) {
        // Guarded by the null check, so every field here, including the sct timestamp and the
        // installed app list, reflects the first call that reached it.
        if (device == null) {
            device = new DeviceInfo();
            device.deviceType = 4;

            // Read back later by getUserAgent.
            device.ua = WebSettings.getDefaultUserAgent(activity);

            device.ip = DeviceInfoUtil.getIp();  // IPV4
            device.ipv6 = DeviceInfoUtil.getIpv6(); // IPV6

            //设备的操作系统(iOS或者Android)
            device.os = "android";
            //设备的产商名
            device.make = Build.BRAND;
            //设备型号
            device.model = Build.MODEL;
            //系统版本号
            device.osv = Build.VERSION.RELEASE;
            //系统本号
            device.rvs = Build.DISPLAY;
            // Taken once, when device is first filled, not per request.
            device.sct = String.valueOf(System.currentTimeMillis());
            device.anal = String.valueOf(Build.VERSION.SDK_INT);
            device.hwv = Build.HARDWARE;
            //屏幕图片大小（px）
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics gives the full display size rather than only the area left for the
            // app window.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            device.h = dm.heightPixels;
            device.w = dm.widthPixels;
            // Pixel size divided by density gives dp, cut toward zero: 2340 px at density 3.0
            // gives 780.
            device.sh = (int) (dm.heightPixels / dm.density);
            device.sw = (int) (dm.widthPixels / dm.density);
            device.ppi = dm.densityDpi;
            device.density = dm.density;
            device.dpi = dm.densityDpi;

            device.did = DeviceIdUtil.getDeviceId(activity.getApplicationContext());
            device.didMd5 = DigestUtil.md5Hex(device.did);
            device.didSha1 = DigestUtil.sha1Hex(device.did);
            // ANDROID_ID from secure settings, hashed the same way as did.
            device.dpId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            device.dpIdMd5 = DigestUtil.md5Hex(device.dpId);
            device.dpIdSha1 = DigestUtil.sha1Hex(device.dpId);
            device.oaId = oaid;
            device.oaIdMd5 = DigestUtil.md5Hex(device.oaId);
            device.oaIdSha1 = DigestUtil.sha1Hex(device.oaId);
            device.mac = DeviceInfoUtil.getMacAddress(activity);
            device.macMd5 = DigestUtil.md5Hex(device.mac);
            device.macSha1 = DigestUtil.sha1Hex(device.mac);
            device.carrier = DeviceInfoUtil.getCarrier(activity);
            device.connectionType = DeviceInfoUtil.getConnectionType(activity);
            device.ibis = DeviceInfoUtil.getRootState(activity);
            device.orientation = DeviceInfoUtil.getOrientation(activity);
            device.language = Locale.getDefault().getLanguage();
            // Package names of non-system installed apps. When the list comes back empty, apps
            // stays null rather than an empty list.
            List<ApplicationInfo> appInfoList = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            if (appInfoList != null && appInfoList.size() > 0) {
                device.apps = new ArrayList<String>();
                for (ApplicationInfo info : appInfoList) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        continue;
                    }
                    device.apps.add(info.packageName);
                }
            }
            // geo is created if needed and passed to DeviceInfoUtil.fillLocation, which receives
            // the object to fill in place.
            if (device.geo == null) {
                device.geo = new LocationInfo();
            }
            DeviceInfoUtil.fillLocation(activity, device.geo);
        }
    }

}
