package com.daldanex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldanex.TGApplication;

/**
 * The app's local SQLite database, opened on first use and closed on logout.
 */
public class TGDBManager {

    private static final String DB_NAME = "daldanex.db";
    private static final int DB_VERSION = 1;
    private static TGDBManager sInstance;

    private final Context app;
    private final SQLiteOpenHelper dbHelper;

    private TGDBManager(Context context) {
        app = context;
        dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized TGDBManager getInstance() {
        if (sInstance == null || sInstance.app != TGApplication.getInstance()) {
            sInstance = new TGDBManager(TGApplication.getInstance());
        }
        return sInstance;
    }

    /** Closes the database if it is open; it reopens on the next use. */
    public synchronized void closeDB() {
        dbHelper.close();
    }
}
