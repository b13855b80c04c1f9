/*
 * Keeps a local SQLite table of per-breaker message entries in message.db, each a name, an id and
 * a badge count. The helper creates the table the first time the database is opened. openDB must
 * be called before any insert, update, delete or query, because those all use the handle it sets,
 * and closeDB releases that handle. The three getAll methods each run their own query and return
 * one column as an array, which is empty when the table has no rows.
 */
package com.elnebex.kitkat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteMessage extends SQLiteOpenHelper {

	
	private static final int DB_VERSION_NUMBER = 1;
	private static final String DB_NAME = "message.db";

	private static final String DB_TABLE_NEW_MESSAGE = "new_message";

	private static final String BREAKER_NAME = "breaker_name";
	private static final String BREAKER_ID = "breaker_ID";
	private static final String BADGE_COUNT = "badge_cnt";

	/**
	 * Run by onCreate only when the database does not exist yet. id is an autoincrement key and
	 * breaker_ID is stored as text.
	 */
	private static final String DB_CREATE_MESSAGE = "create table "
			+ DB_TABLE_NEW_MESSAGE
			+ " (id integer primary key autoincrement, " + BREAKER_NAME
			+ " text," + BREAKER_ID + " text, " + BADGE_COUNT
			+ " integer);)";

	/**
	 * Null until openDB runs, and every record method uses it without a check.
	 */
	private SQLiteDatabase sqliteDBInstance = null;

	public SQLiteMessage(Context context) {
		// DB_VERSION_NUMBER decides when onUpgrade runs. Raising it calls the empty onUpgrade, so
		// an existing table keeps its old shape.
		super(context, DB_NAME, null, DB_VERSION_NUMBER);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDBInstance) {

		Log.i("onCreate", "Creating the database...");
		sqliteDBInstance.execSQL(DB_CREATE_MESSAGE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No upgrade have been implemented yet
	}

	public void openDB() throws SQLException {
		// The database is opened once and reused, so repeated calls are cheap; a handle closed by
		// closeDB is opened again.
		if (sqliteDBInstance == null || !sqliteDBInstance.isOpen())
			sqliteDBInstance = this.getWritableDatabase();
	}

	public void closeDB() {
		if (sqliteDBInstance != null && sqliteDBInstance.isOpen())
			sqliteDBInstance.close();
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert. Nothing stops two rows from
	 * sharing a breaker_ID.
	 */
	public long insertMessageRec(String name,String id,int badge_cnt) {
		
		ContentValues cv = new ContentValues();
		cv.put(BREAKER_NAME, name);
		cv.put(BREAKER_ID, id);
		cv.put(BADGE_COUNT, badge_cnt);
		return sqliteDBInstance.insert(DB_TABLE_NEW_MESSAGE, null, cv);
	}
	/**
	 * Rewrites name, id and count on every row whose breaker_ID equals id, and returns how many
	 * rows changed, 0 when none match.
	 */
	public long updateMessageRec(String name,String id,int badge_cnt) {
		ContentValues cv = new ContentValues();
		cv.put(BREAKER_NAME, name);
		cv.put(BREAKER_ID, id);
		cv.put(BADGE_COUNT, badge_cnt);
		return sqliteDBInstance.update(DB_TABLE_NEW_MESSAGE, cv, BREAKER_ID
				+ "=?", new String[] { String.valueOf(id) });
	}
	/**
	 * The int is written into the where clause as quoted text, so idx 42 deletes rows where
	 * breaker_ID = '42'. Returns true when at least one row was removed.
	 */
	public boolean removeMessageRec(int idx) {
		int result = sqliteDBInstance.delete(DB_TABLE_NEW_MESSAGE, BREAKER_ID
				+ "=" + "'" + idx + "'", null);
		return result > 0;
	}
	

	
	public int getBreakerCnt() {
		// The method returns the total row count, which is 0 for an empty table.
		Cursor myCursor = sqliteDBInstance.rawQuery("select * from new_message", null);
		int count = myCursor.getCount();
		myCursor.close();
		return count;
		
	}
	
	public String[] getAllBreakerName() {

		// query method invocation
		Cursor cursor = sqliteDBInstance.query(DB_TABLE_NEW_MESSAGE,
				// specify columns to query
				new String[] { BREAKER_NAME },

				// where clause
				null,

				// where arguments
				null,

				// group by
				null,

				// having
				null,

				// order by
				null);
		String messageName[] = null;
		// With no ORDER BY, rows come back in the order SQLite reads them. The name, id and badge
		// arrays come from separate queries.
		if (cursor.getCount() > 0) {

			// The array is sized from the row count, so the loop index never runs past its end.
			messageName = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				messageName[i] = cursor.getString(cursor
						.getColumnIndex(BREAKER_NAME));
				i++;

			}

		} else {
			// An empty table yields a zero-length array rather than null, so callers can loop over
			// the result without a null check.
			messageName = new String[0];
		}
		cursor.close();
		return messageName;
	}
	public String[] getAllBreakerId() {

		// query method invocation
		Cursor cursor = sqliteDBInstance.query(DB_TABLE_NEW_MESSAGE,
				// specify columns to query
				new String[] { BREAKER_ID },

				// where clause
				null,

				// where arguments
				null,

				// group by
				null,

				// having
				null,

				// order by
				null);
		String breakerID[] = null;
		if (cursor.getCount() > 0) {

			// Filled the same way as the name array, one breaker_ID string per row.
			breakerID = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				breakerID[i] = cursor.getString(cursor
						.getColumnIndex(BREAKER_ID));
				i++;

			}

		} else {
			breakerID = new String[0];
		}
		cursor.close();
		return breakerID;
	}
	public int[] getAllBadgeCnt() {

		// query method invocation
		Cursor cursor = sqliteDBInstance.query(DB_TABLE_NEW_MESSAGE,
				// specify columns to query
				new String[] { BADGE_COUNT },

				// where clause
				null,

				// where arguments
				null,

				// group by
				null,

				// having
				null,

				// order by
				null);
		int badgeCount[] = null;
		if (cursor.getCount() > 0) {

			// Badge counts are read as ints from the integer column, one per row.
			badgeCount = new int[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				badgeCount[i] = cursor.getInt(cursor
						.getColumnIndex(BADGE_COUNT));
				i++;

			}

		} else {
			badgeCount = new int[0];
		}
		cursor.close();
		return badgeCount;
	}

	
}
