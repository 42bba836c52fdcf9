/*
 * Stores and lists recent files in one private SharedPreferences file, keyed by display name.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Recently opened local files: display name to absolute path.
 */
public class RecentConfigUtil {

    private static final String RECENT_PREFS = "Recent_Files_Prefs";

    public static void put(Context context, String name, String path) {
        SharedPreferences.Editor editor = context.getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE).edit();
        // A name used again replaces its old path, so two files with the same name keep only the
        // later one.
        editor.putString(name, path);
        editor.commit();
    }

    public static Map<String, ?> getAll(Context context) {
        // The values are the path strings stored by put, and the map has no defined order.
        return context.getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE).getAll();
    }
}
