/*
 * SQLiteOpenHelper over one message table in push_message.db. The database opens on first use
 * through getWritableDatabase or getReadableDatabase, which block, so PushManager2 runs every
 * method on its worker looper. toValues maps a MessageInfo to columns with booleans as 1 or 0, and
 * queryAll maps them back.
 */
package com.quavafen.push.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的本地存储（SQLite）
 */
public class MessageStore extends SQLiteOpenHelper {

	private static final String TABLE = "message";

	public MessageStore(Context context) {
		super(context, "push_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the INTEGER PRIMARY KEY, so it is also the row id and a duplicate is refused.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT, content TEXT, type INTEGER,"
				+ " show_type INTEGER, launch TEXT, read INTEGER, clicked INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 标记为已读（只改对象，存储由调用方负责）
	 */
	public static void markAllRead(List<MessageInfo> messages) {
		// Null entries are skipped.
		for (MessageInfo info : messages) {
			if (null != info) {
				info.setRead(true);
			}
		}
	}

	/**
	 * @return false when a message with this id is already stored
	 */
	public boolean insert(MessageInfo info) {
		ContentValues values = toValues(info);
		// id is added here rather than in toValues, so update never rewrites the key.
		values.put("id", info.getId());
		// CONFLICT_IGNORE makes a duplicate id return -1 and leaves the stored row as it was;
		// inserting id 5 twice gives true, then false.
		return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	public void update(MessageInfo info) {
		// An id with no stored row updates nothing and reports no error.
		getWritableDatabase().update(TABLE, toValues(info), "id = ?", new String[] { String.valueOf(info.getId()) });
	}

	public void delete(List<MessageInfo> messages) {
		SQLiteDatabase db = getWritableDatabase();
		// Every delete is committed only if all of them succeed; an empty list commits nothing.
		db.beginTransaction();
		try {
			for (MessageInfo info : messages) {
				db.delete(TABLE, "id = ?", new String[] { String.valueOf(info.getId()) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 全部消息，新的在前
	 */
	public ArrayList<MessageInfo> queryAll() {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		// Equal times fall back to id, e.g. ids 7 and 3 with the same time come out 7 first.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "time DESC, id DESC");
		try {
			while (c.moveToNext()) {
				MessageInfo info = new MessageInfo();
				// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
				// which PushManager2 treats as a failed query.
				info.setId(c.getLong(c.getColumnIndexOrThrow("id")));
				info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				info.setContent(c.getString(c.getColumnIndexOrThrow("content")));
				info.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				info.setShowType(c.getInt(c.getColumnIndexOrThrow("show_type")));
				info.setLaunch(c.getString(c.getColumnIndexOrThrow("launch")));
				info.setRead(c.getInt(c.getColumnIndexOrThrow("read")) != 0);
				info.setClicked(c.getInt(c.getColumnIndexOrThrow("clicked")) != 0);
				info.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
				list.add(info);
			}
		} finally {
			// Closed even when a row fails to map.
			c.close();
		}
		return list;
	}

	private ContentValues toValues(MessageInfo info) {
		ContentValues values = new ContentValues();
		values.put("title", info.getTitle());
		values.put("content", info.getContent());
		values.put("type", info.getType());
		values.put("show_type", info.getShowType());
		values.put("launch", info.getLaunch());
		values.put("read", info.isRead() ? 1 : 0);
		values.put("clicked", info.isClicked() ? 1 : 0);
		values.put("time", info.getTime());
		return values;
	}

}
