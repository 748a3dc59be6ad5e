/*
 * Keeps one row per contact in the SQLite file "friend.db" and maps rows to Friend objects and
 * back. The column order of query's projection is what its cursor indexes 0 to 3 rely on, and
 * values writes the same four columns.
 */
package com.syvenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The local friend list: friends, strangers and blacklisted contacts of the signed-in user. */
public class FriendDao extends SQLiteOpenHelper {

	public FriendDao(Context context) {
		super(context, "friend.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// friendid is the primary key, so inserting an id already present fails;
		// SQLiteDatabase.insert reports that by returning -1, not by throwing, and insertFriend
		// ignores the result.
		db.execSQL("CREATE TABLE friend (friendid TEXT PRIMARY KEY, type INTEGER, speak TEXT, learn TEXT)");
	}

	/**
	 * Only called when the version passed to super is higher than the stored one; at 1 there is
	 * nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Friend> getFriendByID(String friendid) {
		return query("friendid = ?", new String[]{friendid});
	}

	public List<Friend> getAllFriends() {
		return query(null, null);
	}

	/**
	 * Returns an empty list when no row matches, and getFriendByID gives at most one item because
	 * of the key. With no ORDER BY, rows come in the database's own order.
	 */
	private List<Friend> query(String where, String[] args) {
		List<Friend> friends = new ArrayList<Friend>();
		Cursor cursor = getReadableDatabase().query("friend", new String[]{"friendid", "type", "speak", "learn"}, where, args, null, null, null);
		while (cursor.moveToNext()) {
			friends.add(new Friend(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		return friends;
	}

	public void insertFriend(Friend friend) {
		getWritableDatabase().insert("friend", null, values(friend));
	}

	/**
	 * Changes the row with the same id and adds nothing when none exists.
	 */
	public void updateFriend(Friend friend) {
		getWritableDatabase().update("friend", values(friend), "friendid = ?", new String[]{friend.getFriendUserId()});
	}

	private ContentValues values(Friend friend) {
		ContentValues values = new ContentValues();
		values.put("friendid", friend.getFriendUserId());
		values.put("type", friend.getFriendType());
		values.put("speak", friend.getSpeak());
		values.put("learn", friend.getLearn());
		return values;
	}
}
