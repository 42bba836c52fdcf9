/*
 * Eager singleton that only forwards: init opens the database through DatabaseManager with the
 * given context, and close closes it there.
 */
package com.cyvolio.deepvoice.db;

import android.content.Context;

/**
 * Opens the app database at start-up and closes it when the app exits.
 */
public class DBManager {
    private static DBManager instance = new DBManager();

    public static DBManager getInstance() {
        return instance;
    }

    private DBManager() { }

    public void init(Context context) {
        DatabaseManager.getInstance().openDatabase(context);
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
