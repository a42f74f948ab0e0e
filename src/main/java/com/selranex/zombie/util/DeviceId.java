/*
 * Provides one device id through getDeviceId, looking first in the system settings and, on Android
 * 6.0 (API 23) and later, in this app's preferences and then in a file in the app's external files
 * directory. On those versions the preferences and the file are kept equal: either one restores
 * the other. When no source has an id, a new one is generated and written to every store it can
 * reach. The file contents are cached in two static fields, so the file is read at most once per
 * process. Every path needs GameContext.getGameActivity() to return a live activity.
 */
package com.selranex.zombie.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.selranex.zombie.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceId {
    private static final String TAG = DeviceId.class.getName();
    private static final String PREFS_NAME = "simmanor_prefs";//SharedPreferences db name
    private static final String KEY_DEVICE_ID = "deviceId";

    private static final String DEVICE_ID_FILE = "3723b4362d77b88ed88fd9a2b8b3392a";
    /**
     * Set once the file has been read, so later calls use DEVICE_ID_FROM_FILE instead of reading
     * the file again; saveDeviceIdFile keeps that cache current.
     */
    private static boolean DEVICE_ID_FILE_ALREADY_LOADED = false;
    private static String DEVICE_ID_FROM_FILE = null;

    /**
     * Returns the id stored in the prefs, or a new one built from a random UUID
     * followed by the device model, board and build id.
     *
     * @param context
     * @return
     */
    private static String generateDeviceIdWithNewMechanism(Context context) {
        // An id already in the preferences is reused, so a new id is built only when the
        // preferences hold nothing usable.
        String uid = getDeviceIdWithNewDeviceIdMechanism();

        if (uid.equals("")) {
            // Gives 32 hex characters, then a comma and the model, board and build id run
            // together; for example "3f2a…9c,Pixel 5redfinRQ3A".
            uid = UUID.randomUUID().toString().replaceAll("-", "");

            String info = Build.MODEL + Build.BOARD + Build.ID;
            if (!TextUtils.isEmpty(info)) {
                uid += "," + info;
            }
        }


        return uid;
    }

    private static String generateDeviceUUID(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "xcuuid", Context.MODE_PRIVATE);
        // Returns the stored value only when it is non-blank after trimming; a value of only
        // whitespace counts as absent.
        if (prefs != null && prefs.getString("uuid", "") != null && prefs.getString("uuid", "").trim().length() > 0)
            return prefs.getString("uuid", "");

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice = null;

        try {
            // Without phone-state permission this throws SecurityException; tmDevice then stays
            // null and the id is built from the other parts.
            tmDevice = tm.getDeviceId();
        } catch (SecurityException se) {

        }

        // 15 hex characters cut from a random UUID, used whenever the device id or the MAC part is
        // missing.
        final String androidId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 15);

        String macAddress = Device.getDeviceMacAddr(context);

        // Strips dots and colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; that one fixed
        // value on the next line is then treated as no address.
        if (macAddress != null) macAddress = macAddress.replaceAll("\\.|:", "");
        if ("020000000000".equals(macAddress)) macAddress = "";

        String devIDShort = "";

        // The four results are deviceId-mac, deviceId-random, -mac (leading dash, no device id)
        // and random alone.
        if (tmDevice != null && !TextUtils.isEmpty(tmDevice.trim())) {
            if (macAddress != null && !TextUtils.isEmpty(macAddress))
                devIDShort = tmDevice + "-" + macAddress;
            else
                devIDShort = tmDevice + "-" + androidId;
        } else {
            if (macAddress != null && !TextUtils.isEmpty(macAddress))
                devIDShort = "-" + macAddress;
            else
                devIDShort = androidId;
        }

        return devIDShort;
    }

    public static String getDeviceId() {

        // The system setting is checked first and, when present, is used over the preferences and
        // the file.
        String uid = getDeviceIdFromSetting();
        if (TextUtils.isEmpty(uid) && isNewDeviceIdMechanismAvailable()) {
            if (!DEVICE_ID_FILE_ALREADY_LOADED) {
                DEVICE_ID_FROM_FILE = readDeviceIdFile();
                DEVICE_ID_FILE_ALREADY_LOADED = true;
            }
            // The preferences win over the file: an empty preferences entry is restored from the
            // file, and a preferences value that differs from the cached file value rewrites the
            // file.
            uid = getDeviceIdWithNewDeviceIdMechanism();
            if (TextUtils.isEmpty(uid)) {
                uid = DEVICE_ID_FROM_FILE;
                if (!TextUtils.isEmpty(uid))
                    saveDeviceIdWithNewDeviceIdMechanism(uid); // restore mechanism prefs
            } else {
                if (DEVICE_ID_FROM_FILE == null || !DEVICE_ID_FROM_FILE.equals(uid)) {
                    saveDeviceIdFile(uid); // rewrite file
                }
            }
        }

        // Reached when no store gave an id, and on versions before API 23, where only the system
        // setting is checked.
        if (TextUtils.isEmpty(uid)) {
            if (isNewDeviceIdMechanismAvailable()) {
                uid = generateDeviceIdWithNewMechanism(GameContext.getGameActivity());
                if (TextUtils.isEmpty(uid)) {
                    return getDeviceId();
                } else {
                    // Written to both the preferences and the file, so that either one can restore
                    // the other on a later call.
                    saveDeviceIdWithNewDeviceIdMechanism(uid);
                    saveDeviceIdFile(uid);

                    // Writing Settings.System needs WRITE_SETTINGS; without it the id lives only
                    // in the preferences and the file.
                    if (Permission.isPermissionGranted(Manifest.permission.WRITE_SETTINGS)) {
                        Log.d(TAG, "permission is granted: " + Manifest.permission.WRITE_SETTINGS);
                        saveDeviceIdToSetting(uid);
                    } else {
                        Log.w(TAG, "permission is not granted: " + Manifest.permission.WRITE_SETTINGS);
                    }
                    return uid;
                }
            } else {
                // On older versions the generated id is kept only through the system setting, and
                // only when WRITE_SETTINGS is granted.
                uid = generateDeviceUUID(GameContext.getGameActivity());

                if (Permission.isPermissionGranted(Manifest.permission.WRITE_SETTINGS)) {
                    Log.d(TAG, "permission granted: " + Manifest.permission.WRITE_SETTINGS);
                    saveDeviceIdToSetting(uid);
                } else {
                    Log.w(TAG, "permission is not granted: " + Manifest.permission.WRITE_SETTINGS);
                }
            }
        }

        return uid;
    }

    private static String getDeviceIdFromSetting() {
        return Settings.System.getString(GameContext.getGameActivity().getContentResolver(), KEY_DEVICE_ID);
    }

    private static void saveDeviceIdToSetting(String uid) {
        Settings.System.putString(GameContext.getGameActivity().getContentResolver(), KEY_DEVICE_ID, uid);
    }

    private static boolean isNewDeviceIdMechanismAvailable() {
        // True from API 23 (Android 6.0) onward, since LOLLIPOP_MR1 is API 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private static String getDeviceIdWithNewDeviceIdMechanism() {
        // Returns "" rather than null when nothing is stored, which
        // generateDeviceIdWithNewMechanism depends on for its equals("") check.
        String uid = "";
        final SharedPreferences prefs = GameContext.getGameActivity().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.getString(KEY_DEVICE_ID, "") != null && prefs.getString(KEY_DEVICE_ID, "").trim().length() > 0) {
            uid = prefs.getString(KEY_DEVICE_ID, "");
        }

        return uid;
    }

    private static void saveDeviceIdWithNewDeviceIdMechanism(String uid) {
        if (null != uid) {
            SharedPreferences mySharedPreferences = GameContext.getGameActivity().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(KEY_DEVICE_ID, uid);
            // commit writes synchronously and reports success, so a failure can be retried right
            // away.
            boolean result = editor.commit();
            // One more try; a commit that keeps failing leaves the id to the file.
            if (!result && !editor.commit()) {
                Log.e(TAG, "saveDeviceIdWithNewDeviceIdMechanism failed");
            }
        }
    }

    private static String getExternalDeviceIdDirPath() {
        // Ends in a separator so that the file name can be appended directly.
        return GameContext.getGameActivity().getExternalFilesDir(null) + File.separator;
    }

    private static boolean prepareDirectory(String dir) {
        Log.d(TAG, "prepare dir: " + dir);
        boolean result = true;
        File d = new File(dir);
        // An existing directory counts as success; otherwise the result of mkdirs is returned, and
        // saveDeviceIdFile ignores it and lets the write report any failure.
        if (d.exists() && d.isDirectory()) {
            Log.v(TAG, "prepareDirectory: dir is already exist, " + dir);
            return true;
        }
        result = d.mkdirs();
        Log.d(TAG, "prepareDirectory done, result=" + result +  ", path=" + dir);
        return result;
    }

    private static void saveDeviceIdFile(String content) {
        prepareDirectory(getExternalDeviceIdDirPath());
        try {
            File file = new File(getExternalDeviceIdDirPath() + DEVICE_ID_FILE);
            // Replaces any earlier contents, using the platform default charset, the same one
            // readDeviceIdFile decodes with.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(content.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "saveDeviceIdFile failed", e);
        }
        // The cache is set even when the write failed, so later calls in this process treat the
        // file as matching and do not rewrite it.
        DEVICE_ID_FROM_FILE = content;
    }

    private static String readDeviceIdFile() {
        File file = new File(getExternalDeviceIdDirPath() + DEVICE_ID_FILE);
        // A missing file returns null; a read failure also leaves msg null, so callers cannot tell
        // the two apart.
        if (!file.exists()) {
            return null;
        }

        String msg = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            
            // Copies 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            byte[] buffer = bos.toByteArray();

            msg = new String(buffer);
            bos.close();
        } catch (Exception e) {
            Log.e(TAG, "read deviceId file failed, " + file.getAbsolutePath(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return msg;
    }

}
