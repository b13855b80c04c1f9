/*
 * Stores alarm data in a local SQLite database with three tables: breaker names, an alarm list of
 * type, time, status and idx rows, and tones keyed by URI with a breaker and an idx. The helper
 * creates all three tables the first time the database file is opened. openDB then caches one
 * writable handle that every insert, update, delete and query uses, so openDB must run before any
 * of them, and closeDB ends that use. Reads return parallel arrays, one column per call, instead
 * of row objects, so callers rebuild rows by array position.
 */
package com.elnebex.kitkat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLitealarmbreaker extends SQLiteOpenHelper {
	/**
	 * Database file name; changing it makes the helper open a different, empty file and run
	 * onCreate again.
	 */
	final private static String DB_NAME = "Alarm_Break.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it on an existing database calls onUpgrade, whose body
	 * is empty, so table definitions changed here are not applied to databases that already exist.
	 */
	final private static int DB_VERSION_NUMBER = 1;
	final private static String DB_TABLE_NAME = "breakers";

	/**
	 * Primary-key column name used by all three tables.
	 */
	final private static String ID = "id"; // ID

	final private static String ALARM_BRAEKERNAME="breaker_name";//BREAKER NAME

	private final  String DB_TABLE_ALARM_LIST = "alarmlist";

	// alarmlist TABLE  COLUMNS
	private final  String BREAKERTYPE="breaker_type";
	private final String BREAKERTIME = "time";

	//BREAKER STATUS
	private final String BREAKERSTATUS="status";
	/**
	 * Integer column shared by the alarm list and tone tables; the alarm-list update and delete
	 * methods match on it rather than on id.
	 */
	private final String IDX="idx";

	/**
	 * time is the only alarm-list column declared not null, so an insert with a null time fails.
	 */
	private final  String DB_CREATE_ALARM_LIST =
			"create table "
					+ DB_TABLE_ALARM_LIST
					+ " ("
					+ ID + " integer primary key autoincrement,"


					+ BREAKERTYPE + " text," + BREAKERTIME + " text not null," + BREAKERSTATUS +" text,"+ IDX + " integer" + ")";


	//BREAKER TABLE QUERY

	final private static String DB_CREATE_ALARMBREAKER = "create table "
			+ DB_TABLE_NAME
			+ " ("
			+ ID
			+ " integer primary key autoincrement, "
			+ ALARM_BRAEKERNAME + " text not null);)";



	//	FINISH ALARMBREAKER TABLE //
	//START TONES TABLE //
	private final  String DB_TABLE_ALARM_TONE = "alarmtone";

	private final String TONEURI="tone"; //TONE URI
	private final String TONEBREAKERTYPE="breaker"; //BREAKER TYPE
	// QUERY FOOR CREATINF TABLE IN DATABASE

	private final  String DB_CREATE_ALARM_TONE =
			"create table "
					+ DB_TABLE_ALARM_TONE
					+ " ("
					+ ID + " integer primary key autoincrement,"
					+ TONEURI+ " text,"
					+TONEBREAKERTYPE+" text, " + IDX + " integer);)";



	// END OF TONES TABLE


	 private SQLiteDatabase sqliteDBInstance = null;

	public SQLitealarmbreaker(Context context) {
		super(context, DB_NAME, null, DB_VERSION_NUMBER);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		Log.i("onCreate", "Creating the database...");
		
		
		// onCreate runs only when the database file does not exist yet, so all three tables are
		// created together.
		_db.execSQL(DB_CREATE_ALARM_LIST);
		_db.execSQL(DB_CREATE_ALARMBREAKER);
		_db.execSQL(DB_CREATE_ALARM_TONE);
		
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	
	/**
	 * Opens once and caches the handle; after closeDB a later openDB opens it again.
	 */
	public void openDB() throws SQLException {
		// isOpen is checked as well as null because closeDB closes the handle but keeps the
		// reference in the field.
		if (sqliteDBInstance == null || !sqliteDBInstance.isOpen()) {
			sqliteDBInstance = this.getWritableDatabase();
		}
	}
	public void closeDB() {
		if (sqliteDBInstance != null && sqliteDBInstance.isOpen()) {
			sqliteDBInstance.close();
		}
	}
	
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails, for example
	 * for a null name, which breaks the not-null rule on breaker_name.
	 */
	public long insertBreaker(String breakername) {

		ContentValues newBreakerValues = new ContentValues();
		// Assign values for each row.
		newBreakerValues.put(ALARM_BRAEKERNAME,breakername);
		// Insert the row.
		return sqliteDBInstance.insert(DB_TABLE_NAME, null, newBreakerValues);
	}

	


	/**
	 * The status argument is stored in the status column. idx is not unique in the schema, so two
	 * rows can share an idx.
	 */
	public long insertAlarmList(String breakername, String alramtime,String status,int idx) {

		ContentValues newAlarmList  = new ContentValues();

		newAlarmList.put(BREAKERTYPE, breakername);
		newAlarmList.put(BREAKERTIME, alramtime);

		newAlarmList.put(BREAKERSTATUS, status);

		newAlarmList.put(IDX, idx);


		// Returns the new row id, or -1 on failure, such as a null alramtime against the not-null
		// time column.
		return sqliteDBInstance.insert(DB_TABLE_ALARM_LIST, null,
				newAlarmList);
	}
	
	/**
	 * Matches rows by idx, not by id, so every row with the same idx is overwritten. Returns the
	 * number of rows changed, 0 if none match.
	 */
	public long updateAlarmList(String breakername, String alramtime,String status,int idx) {

		ContentValues newAlarmList  = new ContentValues();

		newAlarmList.put(BREAKERTYPE, breakername);
		newAlarmList.put(BREAKERTIME, alramtime);

		newAlarmList.put(BREAKERSTATUS, status);

		// idx is written back unchanged, since it is also the match key in the where clause.
		newAlarmList.put(IDX, idx);
		
		
		
		// idx is an int, so building the quoted where clause from it cannot break the SQL.
		return sqliteDBInstance.update(DB_TABLE_ALARM_LIST, newAlarmList, IDX + "='" +idx+ "'", null);
		

	}
	
	/**
	 * Deletes every alarm-list row whose idx equals i and returns true if at least one row went:
	 * with two rows at idx 4, removeAlarmList(4) removes both and returns true, and with none it
	 * returns false.
	 */
	public boolean removeAlarmList(int i) {
		int result=sqliteDBInstance.delete(DB_TABLE_ALARM_LIST,IDX+"='"+i+"'", null);
		if(result>0)
			return true;
		else
		return false;

	}
	
	/**
	 * index is stored in the idx column; the result is the new row id or -1 on failure.
	 */
	public long insertTone(String toneuri,String breakername,int index) {


		ContentValues newAlarmTones  = new ContentValues();

		newAlarmTones.put(TONEURI, toneuri);
		newAlarmTones.put(TONEBREAKERTYPE,breakername);
		newAlarmTones.put(IDX,index);


		return sqliteDBInstance.insert(DB_TABLE_ALARM_TONE, null,
				newAlarmTones);
	}
	
	
	/**
	 * Finds rows by their current tone URI ouri, not by id or idx, and rewrites URI, breaker and
	 * idx on every match; returns the number of rows changed, 0 when no row holds ouri.
	 */
	public long updateAlarmTone(String toneuri,String breakername,String ouri,int index) {

		ContentValues newAlarmTones  = new ContentValues();

		newAlarmTones.put(TONEURI, toneuri);
		newAlarmTones.put(TONEBREAKERTYPE,breakername);
		newAlarmTones.put(IDX,index);

		return sqliteDBInstance.update(DB_TABLE_ALARM_TONE, newAlarmTones,TONEURI+ "=?",new String[] { String.valueOf(ouri) });
	}
	
	/**
	 * Counts every tone row by running a full select and reading the cursor's row count.
	 */
	public int  getToneCnt() {

		int cnt;

		Cursor cursor = sqliteDBInstance.rawQuery("select * from "+DB_TABLE_ALARM_TONE,null);

		cnt=cursor.getCount();
		return cnt;
	}
	
	/**
	 * No order is requested here, unlike the alarm-list getters, so rows come back in whatever
	 * order SQLite returns them.
	 */
	public String [] getAllTones() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_TONE,
				new String[] { TONEURI }, null,
				null, null, null, null);
		String[] str;

		// An empty table yields a zero-length array, never null.
		if(cursor.getCount()>0){
			str=new String[cursor.getCount()];
			int inc=0;
			// moveToNext starts before the first row, so the loop visits each row once and inc
			// ends equal to the array length.
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(TONEURI);
				str[inc]=cursor.getString(index);
				inc++;
			}
		}else{
			str=new String[0];
		}
		return str;
		
	}
	
	/**
	 * Reads the idx of each tone row, with no order requested, as in getAllTones.
	 */
	public int [] getAlarmToneIDX() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_TONE,
				new String[] { IDX }, null,
				null, null, null, null);
		int [] noti;
		if(cursor.getCount()>0){
			noti=new int[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(IDX);
				noti[inc]=cursor.getInt(index);
				inc++;
			}
		}else{
			noti=new int[0];
		}
		return noti;
	}
	
	/**
	 * Reads the breaker column of each tone row, with no order requested, as in getAllTones.
	 */
	public String [] getToneBreaker() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_TONE,
				new String[] { TONEBREAKERTYPE }, null,
				null, null, null, null);
		String[] str;

		if(cursor.getCount()>0){
			str=new String[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(TONEBREAKERTYPE);
				str[inc]=cursor.getString(index);
				inc++;
			}
		}else{
			str=new String[0];
		}
		return str;
		
	}
	
	
	
	/**
	 * Counts rows of the breaker-name table, not of the alarm list.
	 */
	public int  getRowCnt() {

		int cnt;

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_NAME,
				new String[] { ALARM_BRAEKERNAME }, null,
				null, null, null, null);

		cnt=cursor.getCount();
		return cnt;
	}

	/**
	 * Returns every stored breaker name; an empty table gives a zero-length array.
	 */
	public String [] getAllBreakers() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_NAME,
				new String[] { ALARM_BRAEKERNAME }, null,
				null, null, null, null);
		String[] str;

		if(cursor.getCount()>0){
			str=new String[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(ALARM_BRAEKERNAME);
				str[inc]=cursor.getString(index);
				inc++;
			}
		}else{
			str=new String[0];
		}
		return str;
	}


	/**
	 * Counts all alarm-list rows with a full select.
	 */
	public int  getNumOfAlarmListCnt() {

		int cnt;

		Cursor cursor = sqliteDBInstance.rawQuery("select * from "+DB_TABLE_ALARM_LIST,null);

		cnt=cursor.getCount();
		return cnt;
	}

	/**
	 * The four alarm-list getters each sort by id DESC. Index 0 in each array is the newest row,
	 * and the same position in getAllBreakertype, getAllBreakerTime, getAllBreakerStatus and
	 * getIdx refers to the same row if nothing is written between the calls. With rows id 1 and id
	 * 2, for example, position 0 holds row 2 in all four arrays.
	 */
	public String [] getAllBreakertype() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_LIST,
				new String[] { BREAKERTYPE }, null,
				null, null, null, "id DESC");
		String[] str;

		if(cursor.getCount()>0){
			str=new String[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(BREAKERTYPE);
				str[inc]=cursor.getString(index);
				inc++;
			}
		}else{
			str=new String[0];
		}
		return str;
	}

	public String [] getAllBreakerTime() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_LIST,
				new String[] {BREAKERTIME }, null,
				null, null, null, "id DESC");
		String[] str;

		if(cursor.getCount()>0){
			str=new String[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(BREAKERTIME);
				str[inc]=cursor.getString(index);
				inc++;
			}
		}else{
			str=new String[0];
		}
		return str;
	}


	public String [] getAllBreakerStatus() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_LIST,
				new String[] { BREAKERSTATUS }, null,
				null, null, null, "id DESC");
		String[] str;

		if(cursor.getCount()>0){
			str=new String[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(BREAKERSTATUS);
				str[inc]=cursor.getString(index);
				inc++;
			}
		}else{
			str=new String[0];
		}
		return str;
	}

	/**
	 * Returns idx values newest first; these are the keys updateAlarmList and removeAlarmList
	 * match on, not the id column.
	 */
	public int [] getIdx() {

		Cursor cursor = sqliteDBInstance.query(
				DB_TABLE_ALARM_LIST,
				new String[] { IDX }, null,
				null, null, null, "id DESC");
		int[] str;

		if(cursor.getCount()>0){
			str=new int[cursor.getCount()];
			int inc=0;
			while(cursor.moveToNext()){
				int index= cursor.getColumnIndex(IDX);
				str[inc]=cursor.getInt(index);
				inc++;
			}
		}else{
			str=new int[0];
		}
		return str;
	}

}
