/*
 * Stores each file's MD5 string keyed by file name in a private preferences file; getFileMd5()
 * returns an empty string for an unknown name.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.Context;
import android.content.SharedPreferences;

public class FileMd5Prefs {
    private static final String MD5_PREFS = "filemd5prefs";

    public static String getFileMd5(Context context, String fileName) {
        SharedPreferences preferences = context.getSharedPreferences(MD5_PREFS,
                Context.MODE_PRIVATE);
        return preferences.getString(fileName, "");
    }
    public static void saveFileMd5(Context context, String fileName,String fileMd5) {
        SharedPreferences preferences = context.getSharedPreferences(MD5_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileName, fileMd5);
        // commit() writes synchronously; its success result is not checked.
        editor.commit();
    }
}
