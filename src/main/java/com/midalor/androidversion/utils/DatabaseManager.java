package com.midalor.androidversion.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * 全局共用一个数据库连接：openDatabase取得它。各界面的openDatabase与closeDatabase并不成对，
 * 后台线程也可能还在用它，所以closeDatabase不关闭连接，连接随进程存在。
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static DBHelper mDatabaseHelper;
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
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
    }
}
