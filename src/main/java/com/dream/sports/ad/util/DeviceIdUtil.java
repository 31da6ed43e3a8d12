/*
 * Produces a per-install device id, caches it in memory and persists it in an app-private file.
 * getDeviceId checks the cache first, then readOrCreateId reads the file and accepts it only when
 * its leading 16-byte MD5 matches the stored id. Otherwise buildDeviceId derives a new id and
 * overwrites the file. The new id is a 16-character hash of the identifiers collectDeviceInfo
 * gathers, or a random UUID when none are usable. File locks order access between processes, and a
 * monitor guards the cache.
 */
package com.dream.sports.ad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.util.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

public class DeviceIdUtil {
    private static final Object lock = new Object();
    /**
     * Set by getDeviceId after a successful read or build, and read without the lock on the fast
     * path.
     */
    private static String cachedId;

    /**
     * Joins the collected values with trailing spaces, makes a name-based UUID from their UTF-8
     * bytes and shortens it with md5Sixteen, so the same inputs always give the same id. A null
     * entry is appended as the text "null".
     */
    private static String buildDeviceId(Context context) {
        ArrayList<String> deviceInfo = new ArrayList<>();

        collectDeviceInfo(context, deviceInfo);

        if (deviceInfo.isEmpty()) {
            return UUID.randomUUID().toString();
        } else {
            StringBuilder val = new StringBuilder();
            for (String info : deviceInfo) {
                val.append(info).append(" ");
            }
            return DigestUtil.md5Sixteen(UUID.nameUUIDFromBytes(val.toString().getBytes(Charset.forName("UTF-8"))).toString());
        }
    }

    /**
     * Fills deviceInfo in order: IMEI, then serial, then, only when the IMEI is empty, the Android
     * ID and build fields. It leaves the list empty when there is no IMEI, Android ID or serial,
     * and that empty list makes buildDeviceId fall back to a random UUID.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static void collectDeviceInfo(Context context, ArrayList<String> deviceInfo) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // No phone-state permission, or Android 10 and later: taken as no IMEI.
            imei = null;
        }
        String serial;

        // An IMEI counts as unusable when it is null, shorter than 8 characters or all zeros, and
        // only then is the serial read. A usable IMEI sets serial to "", so the serial adds
        // nothing.
        if (imei == null || imei.length() < 8 || allChars(imei, new Predicate<Character>() {
            @Override
            public boolean test(Character character) {
                return character.equals('0');
            }
        })) {
            // From Android 10 the serial is not read at all. Android 8 and 9 need getSerial, which
            // throws without permission. Older releases expose the serial as a field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                serial = null;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    serial = Build.getSerial();
                } catch (SecurityException e) {
                    serial = null;
                }
            } else {
                serial = Build.SERIAL;
            }
        } else {
            serial = "";
        }

        // Build reports "unknown" when it has no serial, so that value is treated as absent.
        if (serial != null && serial.equalsIgnoreCase("unknown")) {
            serial = null;
        }

        deviceInfo.add(imei);
        deviceInfo.add(serial);

        if (TextUtils.isEmpty(imei)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one Android ID value is treated as empty, the same as having none.
            if ("9774d56d682e549c".equalsIgnoreCase(androidId)) {
                androidId = "";
            }

            if (!TextUtils.isEmpty(androidId) || !TextUtils.isEmpty(serial)) {
                deviceInfo.add(androidId);
                deviceInfo.add(Build.BOARD);
                deviceInfo.add(Build.BRAND);

                StringBuilder abiInfo = new StringBuilder();
                // ABIs are joined with semicolons, for example "arm64-v8a;armeabi-v7a;". Newer
                // releases list every supported ABI; older ones give the two legacy fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (String abi : Build.SUPPORTED_ABIS) {
                        abiInfo.append(abi).append(";");
                    }
                } else {
                    abiInfo.append(Build.CPU_ABI).append(";").append(Build.CPU_ABI2).append(";");
                }

                deviceInfo.add(abiInfo.toString());
                deviceInfo.add(Build.DEVICE);
                deviceInfo.add(Build.MANUFACTURER);
                deviceInfo.add(Build.MODEL);
                deviceInfo.add(Build.PRODUCT);
                deviceInfo.add(Build.USER);
            } else {
                deviceInfo.clear();
            }
        }
    }

    /**
     * True when every character passes f. An empty string gives true, but callers reject strings
     * shorter than 8 first.
     */
    private static boolean allChars(String s, Predicate<Character> f) {
        for (int i = 0; i < s.length(); i++) {
            if (!f.test(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same path under the app's private files directory is used for both reading and writing.
     */
    public static File getIdFile(Context context) {
        return new File(context.getFilesDir(), "device_id_persistence_file_real");
    }

    /**
     * Returns the cached id, or else reads or builds one under the lock so that concurrent callers
     * in this process share one result. When readOrCreateId gives null, "NoPermission" is returned
     * and not cached, so a later call tries again.
     */
    public static String getDeviceId(Context context) {
        if (cachedId != null) {
            return cachedId;
        }
        synchronized (lock) {
            if (cachedId != null) {
                return cachedId;
            } else {
                String id = readOrCreateId(context);
                if (null == id) {
                    return "NoPermission";
                } else {
                    cachedId = id;
                }
                return id;
            }
        }
    }

    // File layout: 16-byte MD5 of the id, followed by the id itself.
    private static String readOrCreateId(Context context) {
        // If the file is missing, the parent directories are created and control falls through to
        // build a new id; an existing file is checked first.
        File idFile = getIdFile(context);
        if(!idFile.exists()) {
            File parent = idFile.getParentFile();
            parent.mkdirs();
        } else {
            String id = null;
            try (FileInputStream fr = new FileInputStream(idFile)) {
                // Takes a shared lock so this read cannot overlap another process holding the
                // exclusive write lock.
                FileLock lock = fr.getChannel().lock(0, Integer.MAX_VALUE, true);
                try {
                    // Reads at most 512 bytes in one call. A result of 16 bytes or fewer leaves no
                    // id after the hash, so it is treated as corrupt.
                    byte[] prevFullId = new byte[512];

                    int read = fr.read(prevFullId);
                    if (read <= 16) {
                        throw new IOException();
                    } else {
                        // The bytes after the hash are decoded with the platform charset, the same
                        // charset the write below uses.
                        id = new String(prevFullId, 16, read - 16);

                        byte[] hashBytes = ThreadLocalMd5.md5Bytes(id);
                        // Any byte that differs from the stored MD5 marks the file corrupt. The
                        // rethrown IOException discards the id, and a new one is built below.
                        for (int i = 0; i < 16; i++) {
                            if (hashBytes[i] != prevFullId[i]) {
                                throw new IOException();
                            }
                        }
                    }
                } catch (IOException e) {
                    id = null;
                    throw e;
                } finally {
                    // The lock is released before try-with-resources closes the stream.
                    lock.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (null != id) {
                return id;
            }
        }

        // Reached when the file was missing, too short or failed the check. FileOutputStream
        // truncates the file, and the hash and then the id bytes are written under an exclusive
        // lock. A write failure is only printed, so the id is still returned and cached for this
        // process.
        String id = buildDeviceId(context);
        try (FileOutputStream fw = new FileOutputStream(idFile)) {
            FileLock lock = fw.getChannel().lock();
            try {
                fw.write(ThreadLocalMd5.md5Bytes(id));
                fw.write(id.getBytes());
            } finally {
                lock.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return id;
    }
}
