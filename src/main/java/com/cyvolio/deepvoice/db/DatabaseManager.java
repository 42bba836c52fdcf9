/*
 * Keeps one shared DBHelper and writable SQLiteDatabase behind an eagerly created singleton.
 * Callers must call openDatabase before getDatabase, and closeDatabase releases and clears both so
 * that a later openDatabase builds new ones.
 */
package com.cyvolio.deepvoice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    private static DatabaseManager instance = new DatabaseManager();

    private DBHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager() { }

    /**
     * A null context leaves everything as it was, so getDatabase still returns null if nothing was
     * opened before. Repeat calls reuse the existing helper and database.
     */
    public void openDatabase(Context context) {
        if (context != null) {
            if (mDbHelper == null) {
                mDbHelper = new DBHelper(context);
            }
            if (mDatabase == null) {
                mDatabase = mDbHelper.getWritableDatabase();
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        // Clearing both fields lets the null checks in openDatabase reopen the database after a
        // close.
        mDatabase = null; 
        mDbHelper = null; 
    }
}
