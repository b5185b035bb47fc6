/*
 * Caches the display details of a chat partner or group in the users table, keyed by chat id:
 * nick, avatar, VIP level, group id and a group flag. saveUser and saveUsers both write through
 * replace, so the most recent save of an id is what getUser reads back. saveUsers wraps a whole
 * list in one transaction. getUser rebuilds a fresh UserInfo from the first matching row, or
 * returns null when nothing is cached or the id is empty.
 */
package com.calretor.tuodanyy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calretor.tuodanyy.bean.UserInfo;

import java.util.List;

/**
 * 聊天对象（用户或群）的昵称、头像、会员等显示信息的本地缓存，以聊天ID为键
 */
public class UserDao {
    public static final String TABLE_NAME = "users";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_FACE = "face";
    public static final String COLUMN_NAME_VIP = "vip";
    public static final String COLUMN_NAME_GROUP_ID = "group_id";
    public static final String COLUMN_NAME_IS_GROUP = "is_group";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存一个用户，已有的同ID记录被替换
     */
    public void saveUser(UserInfo user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            replace(db, user);
        }
    }

    /**
     * 保存一组用户
     */
    public void saveUsers(List<UserInfo> users) {
        if (users == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The transaction covers the whole list. If replace throws partway,
            // setTransactionSuccessful is skipped and the rows written so far are rolled back
            // together.
            db.beginTransaction();
            try {
                for (UserInfo user : users) {
                    replace(db, user);
                }
                db.setTransactionSuccessful();
            } finally {
                // endTransaction runs in finally, so the database is never left inside an open
                // transaction even when writing a row throws.
                db.endTransaction();
            }
        }
    }

    /**
     * 查询缓存的用户，没有时返回null
     */
    public UserInfo getUser(String username) {
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        UserInfo user = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // The id is bound as a selection argument, so quotes or other SQL characters in a chat
            // id cannot change the query.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[]{username},
                    null, null, null);
            // Only the first matching row is read; when there is no match, user stays null.
            if (cursor.moveToFirst()) {
                user = new UserInfo();
                // The id is taken from the argument rather than the cursor, because it is the key
                // the query matched on.
                user.setUsername(username);
                user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
                user.setFace(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACE)));
                user.setUserVip(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VIP)));
                user.setGroupID(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
                // replace writes is_group as 1 or 0, and any other stored value reads back as
                // false.
                user.setIsGroup(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IS_GROUP)) == 1);
            }
            cursor.close();
        }
        return user;
    }

    /**
     * Entries that are null or have an empty chat id are dropped silently, which also applies to
     * such elements inside saveUsers lists.
     */
    private void replace(SQLiteDatabase db, UserInfo user) {
        // Without a chat id there is no key to find the entry by later.
        if (user == null || TextUtils.isEmpty(user.getUsername())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, user.getUsername());
        values.put(COLUMN_NAME_NICK, user.getNick());
        values.put(COLUMN_NAME_FACE, user.getFace());
        values.put(COLUMN_NAME_VIP, user.getUserVip());
        values.put(COLUMN_NAME_GROUP_ID, user.getGroupID());
        values.put(COLUMN_NAME_IS_GROUP, user.getIsGroup() ? 1 : 0);
        // Each field is written as it stands. A null nick or face in user overwrites the cached
        // value instead of being merged with it.
        db.replace(TABLE_NAME, null, values);
    }
}
