package com.midalor.androidversion.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * 全局共用一个数据库连接：openDatabase与closeDatabase成对调用，按计数打开，计数归零时关闭。
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static DBHelper mDatabaseHelper;
    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    public static synchronized void initInstance(DBHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        mDatabaseHelper = helper;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
