/*
 * Stores group invitations, join requests and group notices as rows of the invite_messages table,
 * using the helper returned by DbOpenHelper.getInstance. saveMessage maps each InviteMessage field
 * to its column and inserts a new row on every call, so saving the same notice twice gives two
 * rows.
 */
package com.calretor.tuodanyy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calretor.tuodanyy.bean.InviteMessage;

/**
 * 群邀请、入群申请和群通知的本地保存
 */
public class InviteDao {
    public static final String TABLE_NAME = "invite_messages";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_GROUP_ID = "groupid";
    public static final String COLUMN_NAME_GROUP_NAME = "groupname";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_TIME = "time";

    private DbOpenHelper dbHelper;

    public InviteDao(Context context) {
        // The DAO keeps no connection of its own: each call asks this helper for the database
        // again.
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存一条通知
     *
     * @return 新记录的ID，失败时为-1
     */
    public long saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If the database is not open, -1 is returned, which is the same value
        // SQLiteDatabase.insert returns when an insert fails.
        long id = -1;
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_FROM, message.getFrom());
            values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
            values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
            values.put(COLUMN_NAME_REASON, message.getReason());
            values.put(COLUMN_NAME_TIME, message.getTime());
            // The status is stored as the text its toString gives, and a null status becomes SQL
            // NULL rather than the word null.
            values.put(COLUMN_NAME_STATUS, message.getStatus() == null ? null : message.getStatus().toString());
            id = db.insert(TABLE_NAME, null, values);
        }
        return id;
    }
}
