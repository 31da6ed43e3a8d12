/*
 * Downloads an APK for an ad, hands it to the system installer and reports tracking URLs at each
 * stage. onHandleIntent copies the target URL, view size, user agent, playback position, expected
 * package name and five event-URL lists from the extras into fields. For type "GDT" it first asks
 * AdHttpClient.requestTwoDown for the real link and click id, and puts that id into every list
 * before downloading. downloadApk reports "sdls", fills a temp file named by the MD5 of the URL,
 * renames it and calls installApk. installApk reports "edls", opens the installer on the main
 * thread, reports "sils" and registers PackageAddedReceiver, which reports "eils" and "ials" once
 * the expected package is added.
 */
package com.dream.sports.ad.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dream.sports.ad.util.AdHttpClient;
import com.dream.sports.ad.util.DigestUtil;
import com.dream.sports.ad.model.TwoDownInfo;
import com.dream.sports.ad.view.AdEventManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownLoadService extends IntentService {
    /**
     * Overwritten from the extras on each handled intent, then read by downloadApk, installApk and
     * the receiver.
     */
    private int adViewWidth;
    private int adViewHeight;
    private String userAgent;
    private int playingPos;
    private String packName;
    /**
     * Created in onCreate on the main looper; installApk posts UI work to it because
     * onHandleIntent runs on the IntentService worker thread.
     */
    private Handler mainHandler;

    /**
     * One tracking list per stage. The 7-argument uploadAdvertEvent removes every entry it
     * processes, so each list is empty after its report.
     */
    private List<String> sdlsEvents;
    private List<String> edlsEvents;
    private List<String> silsEvents;
    private List<String> eilsEvents;
    private List<String> ialsEvents;

    public DownLoadService() {
        super("DownLoadService");
    }

    /**
     * Extras being null means nothing happens. For "GDT", no download and no event follow unless
     * the response carries a non-empty dstlink.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String downloadType = bundle.getString("downloadType");
            String downloadUrl = bundle.getString("downloadUrl");
            adViewWidth = bundle.getInt("adViewWidth");
            adViewHeight = bundle.getInt("adViewHeight");
            userAgent = bundle.getString("userAgent");
            playingPos = bundle.getInt("playingPos");
            packName = bundle.getString("packName");
            sdlsEvents = bundle.getStringArrayList("event_sdls");
            edlsEvents = bundle.getStringArrayList("event_edls");
            silsEvents = bundle.getStringArrayList("event_sils");
            eilsEvents = bundle.getStringArrayList("event_eils");
            ialsEvents = bundle.getStringArrayList("event_ials");
            if (TextUtils.equals(downloadType, "GDT")) {
                AdHttpClient.requestTwoDown(downloadUrl, userAgent, new AdHttpClient.Callback<TwoDownInfo>() {
                    @Override
                    public void onCompleted(TwoDownInfo result, String errorMsg) {
                        if (result != null && result.data != null && !TextUtils.isEmpty(result.data.dstlink)) {
                            // Only the lists are rewritten; the download itself uses dstlink
                            // instead of the original URL.
                            replaceClickId(sdlsEvents, result.data.clickid);
                            replaceClickId(edlsEvents, result.data.clickid);
                            replaceClickId(silsEvents, result.data.clickid);
                            replaceClickId(eilsEvents, result.data.clickid);
                            replaceClickId(ialsEvents, result.data.clickid);
                            downloadApk(result.data.dstlink);
                        }
                    }
                });
            } else {
                downloadApk(downloadUrl);
            }
        }
    }

    /**
     * Replaces each non-empty entry at its own index, so order and size are kept and the loop
     * index stays valid. For example, "...&cid=__CLICK_ID__" with clickId "abc" becomes
     * "...&cid=abc". A null list is skipped.
     */
    private void replaceClickId(List<String> events, String clickId) {
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                String event = events.get(i);
                if (!TextUtils.isEmpty(event)) {
                    event = event.replace("__CLICK_ID__", clickId);
                    events.remove(i);
                    events.add(i, event);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before the first intent is handled, so the handler
        // exists by the time installApk posts to it.
        mainHandler = new Handler(Looper.getMainLooper());
        Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
    }

    /**
     * The file name is the MD5 hex of the URL plus ".apk" in the app's external "sportDownloads"
     * folder. The same URL therefore maps to the same file, and an existing file is installed
     * without downloading. needInstall records whether a complete file is at hand; the finally
     * block uses it to rename or delete and to install.
     */
    private void downloadApk(String downloadUrl) {
        RandomAccessFile randomAccessFile = null;
        Response okResponse = null;
        boolean needInstall = false;
        File tempFile = null;
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                // Sent before the cache check, so "sdls" fires even when the APK already exists.
                AdEventManager.uploadAdvertEvent(null,sdlsEvents, adViewWidth, adViewHeight, userAgent, playingPos,"sdls");

                // getExternalFilesDir returns null when shared storage is unavailable; the
                // resulting exception reaches the catch with tempFile still null, so nothing is
                // installed.
                String downDir = getExternalFilesDir("sportDownloads").getAbsolutePath();
                String fileName = DigestUtil.md5Hex(downloadUrl) + ".apk";
                File apkFile = new File(downDir, fileName);
                // tempFile starts as the final file, so for a cached APK the finally block derives
                // the same path and installs it directly.
                tempFile = apkFile;
                if (!apkFile.exists()) {
                    tempFile = new File(downDir, fileName + ".temp");
                    // mkdirs creates the missing parent folders, plus a directory at the temp path
                    // itself. delete then removes whatever sits at that path, so writing starts on
                    // a fresh file.
                    tempFile.mkdirs();
                    tempFile.delete();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(downloadUrl);
                    requestBuilder.get();
                    // Asks the server for an uncompressed body, so the bytes written are the file
                    // as served.
                    requestBuilder.addHeader("Accept-Encoding", "identity");
                    Request okRequest = requestBuilder.build();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                    clientBuilder.connectTimeout(30000, TimeUnit.MILLISECONDS);
                    clientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
                    clientBuilder.writeTimeout(20000, TimeUnit.MILLISECONDS);
                    OkHttpClient okHttpClient = clientBuilder.build();
                    // Synchronous call on the current thread, bounded by the timeouts above: 30 s
                    // to connect, 20 s per read or write.
                    okResponse = okHttpClient.newCall(okRequest).execute();
                    // On a non-2xx status needInstall stays false, so finally deletes the temp
                    // file and installs nothing.
                    if (okResponse.isSuccessful()) {
                        randomAccessFile = new RandomAccessFile(tempFile, "rw");
                        int len = -1;
                        byte[] buff = new byte[1024 * 10];
                        InputStream inStream = okResponse.body().byteStream();
                        while ((len = inStream.read(buff, 0, buff.length)) != -1) {
                            randomAccessFile.write(buff, 0, len);
                        }
                        //need install
                        needInstall = true;
                    }
                } else {
                    //need install
                    needInstall = true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a network error mid-stream, leaves needInstall false, and the
            // partial temp file is deleted below.
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (okResponse != null) {
                okResponse.close();
            }
            if (tempFile != null) {
                // Removing ".temp" gives the final path; for a cached APK the path has no ".temp",
                // so apkFile equals tempFile.
                File apkFile = new File(tempFile.getAbsolutePath().replace(".temp", ""));
                if (needInstall) {
                    if (!apkFile.exists()) {
                        // The rename result becomes needInstall, so a failed rename skips
                        // installation.
                        needInstall = tempFile.renameTo(apkFile);
                    }
                } else if (!tempFile.equals(apkFile)) {
                    // The equality check keeps this branch from ever deleting the final APK path.
                    tempFile.delete();
                }
                // Called whenever a file path was chosen; installApk itself does nothing unless
                // needInstall is true.
                installApk(needInstall, apkFile);
            }
        }
    }

    /**
     * Sends "edls" on the calling thread. Registering the receiver, starting the installer and
     * sending "sils" all run later on the main thread.
     */
    private void installApk(boolean needInstall, final File apkFile) {
        if (needInstall && apkFile != null) {
            try {
                AdEventManager.uploadAdvertEvent(null,edlsEvents, adViewWidth, adViewHeight, userAgent, playingPos,"edls");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        intentFilter.addDataScheme("package");
                        // Registered on the application context so it outlives this service, which
                        // stops once its intents are handled. It is registered before the
                        // installer starts, so the package-added broadcast cannot be missed.
                        getApplication().registerReceiver(new PackageAddedReceiver(), intentFilter);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        int flag;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".sports.provider", apkFile);
                            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        } else {
                            uri = Uri.fromFile(apkFile);
                            flag = Intent.FLAG_ACTIVITY_NEW_TASK;
                        }
                        // FLAG_ACTIVITY_NEW_TASK is set in both branches because the activity is
                        // started from a non-activity context.
                        installIntent.setFlags(flag);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(installIntent);

                        // Sent as soon as the installer activity is launched, not when the user
                        // confirms installation.
                        AdEventManager.uploadAdvertEvent(null,silsEvents, adViewWidth, adViewHeight, userAgent, playingPos,"sils");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner class, so it reads packName, the size values and the event lists from the service
     * fields when the broadcast arrives.
     */
    private class PackageAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                // Drops the 8-character "package:" prefix, e.g. "package:com.example.app" becomes
                // "com.example.app".
                String packageName = intent.getDataString().substring(8);
                // Broadcasts for other packages are ignored and the receiver stays registered.
                if (TextUtils.equals(packageName, packName)) {
                    AdEventManager.uploadAdvertEvent(null,eilsEvents, adViewWidth, adViewHeight, userAgent, playingPos,"eils");
                    try {
                        // If the package has no launch activity, the null intent fails on the next
                        // line and the catch skips both the launch and "ials".
                        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (appIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(appIntent);
                            AdEventManager.uploadAdvertEvent(null,ialsEvents, adViewWidth, adViewHeight, userAgent, playingPos,"ials");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unregistered only after a matching package, so each receiver handles one
                    // install of the expected app.
                    context.unregisterReceiver(PackageAddedReceiver.this);
                }
            }
        }
    }
}
