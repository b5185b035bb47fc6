/*
 * Opens the local SQLite database through a single shared helper. The database holds two tables: a
 * display cache for chat partners and a log of group notices. Both tables are created the first
 * time the database file is made. Table and column names come from UserDao and InviteDao, so those
 * classes and this schema must change together.
 */
package com.calretor.tuodanyy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：聊天对象的显示信息缓存和群通知
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tuodanyy.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One helper per process, so all callers share a single connection pool.
     */
    private static DbOpenHelper instance;

    /**
     * The ID column is the primary key, so each chat partner has at most one row. A second insert
     * with the same ID fails, and an update is needed instead.
     */
    private static final String USER_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
            + UserDao.COLUMN_NAME_NICK + " TEXT, "
            + UserDao.COLUMN_NAME_FACE + " TEXT, "
            + UserDao.COLUMN_NAME_VIP + " INTEGER, "
            + UserDao.COLUMN_NAME_GROUP_ID + " INTEGER, "
            + UserDao.COLUMN_NAME_IS_GROUP + " INTEGER);";

    /**
     * Notices get an auto-increment ID, so repeated notices from the same sender and group are
     * kept as separate rows.
     */
    private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + InviteDao.TABLE_NAME + " ("
            + InviteDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + InviteDao.COLUMN_NAME_FROM + " TEXT, "
            + InviteDao.COLUMN_NAME_GROUP_ID + " TEXT, "
            + InviteDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
            + InviteDao.COLUMN_NAME_REASON + " TEXT, "
            + InviteDao.COLUMN_NAME_STATUS + " TEXT, "
            + InviteDao.COLUMN_NAME_TIME + " INTEGER);";

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The helper keeps the application context rather than the caller's, so an activity
            // passed in is not held by the lifelong singleton.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. Changing these statements does not
        // change an existing install unless DATABASE_VERSION is raised and onUpgrade handles it.
        db.execSQL(USER_TABLE_CREATE);
        db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
