/*
 * Opens and versions the DeepVoice.db SQLite file through SQLiteOpenHelper, which calls onCreate
 * once when the file does not exist yet and calls onUpgrade when an existing file's version is
 * lower than DB_VERSION.
 */
package com.cyvolio.deepvoice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "DeepVoice.db";
    private static final String LISTEN_HISTORY_SQL = "";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createTable() {

    }

    private void createListenHistoryTable() {

    }
}
