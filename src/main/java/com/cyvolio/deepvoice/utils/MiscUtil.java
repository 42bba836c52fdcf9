/*
 * Small device and app helpers: a lasting device id, a null-safe list emptiness check, and a
 * launcher for another app's activity.
 */
package com.cyvolio.deepvoice.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class MiscUtil {

    private static final String DEVICE_PREFS = "Device_Prefs";
    private static final String DEVICE_ID_KEY = "Device_Id";

    /**
     * The ANDROID_ID; when the system has none, a random id made once and kept in preferences.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID comes first, and preferences are read only when it is null or empty.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        SharedPreferences sp = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        deviceId = sp.getString(DEVICE_ID_KEY, null);
        if (TextUtils.isEmpty(deviceId)) {
            // A random UUID with its dashes removed, which leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls read back the same value.
            sp.edit().putString(DEVICE_ID_KEY, deviceId).commit();
        }
        return deviceId;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Starts the named activity of the package in a new task, so a non-activity context works.
     */
    public static void startApp(Context context, String pkg, String activityClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An explicit component sends the intent to exactly that activity, with no intent-filter
        // matching.
        intent.setComponent(new ComponentName(pkg, activityClass));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
