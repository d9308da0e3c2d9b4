/*
 * Stores private chat messages, daily room-entry counts and daily chat scores in three SQLite
 * tables, and computes a per-target chat score from them. Each table is created on first use:
 * getReadableDatabase(String) and getWritableDatabase(String) check sqlite_master and call
 * CreateTable when the table is missing. Writes go through Add_Record, which picks the table from
 * a key inside the bundle and replaces any row that has the same hash. GetChatScore reads
 * yesterday's stored score and entry score, adds points per hour of today's messages, then writes
 * today's entry count and score back through Add_Record.
 */
package com.jallemex.Muzzik.IM.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import config.cfgVersion;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_key.IM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import profile.IMProfile;

import util.DataHelper;
import util.brocast.BrocastHelper;
import util.data.lg;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Log tag passed to lg when logging database errors and query text.
	 */
	private static String Tag = "DatabaseHelper";
	/**
	 * Schema version handed to SQLiteOpenHelper by the shorter constructors, taken from
	 * cfgVersion.
	 */
	private static final int VERSION = cfgVersion.DataBaseVersion;
	
	/**
	 * One static lock shared by every instance, so calls from different helper objects on the same
	 * process are serialized around obtaining a database.
	 */
	private static Object dblock = new Object();
	
	//context, dbpath, factory, dbversion
	public DatabaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		// Passes name, factory and version straight to SQLiteOpenHelper; nothing is opened until a
		// get*Database call.
		super(context, name, factory, version);
	}
	
	/**
	 * Uses the configured VERSION, so callers only supply context and database name.
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}
	
	/**
	 * Uses the default cursor factory (null).
	 */
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	/**
	 * Creates no tables; each table is created lazily by CreateTable the first time a
	 * get*Database(String) call finds it missing from sqlite_master.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	/**
	 * No migration is run on a version change, so existing tables keep their columns; a changed
	 * schema only reaches databases where the table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Only the chat record table is created here; the score and entry tables are created on demand
	 * by CreateTable.
	 */
	public void CreateTables(){
		CreateChatRecordTable();
	}
	
	/**
	 * The bundle must carry the table name under IM.TABLE; that key is removed first so the bundle
	 * passed on holds only the record's own fields, and the caller's bundle is changed by this. A
	 * null table name throws inside the try and is only printed. An unrecognised name writes
	 * nothing, but the database is still opened and closed.
	 */
	public void Add_Record(Bundle bundle){
		String TableName = bundle.getString(cfg_key.IM.TABLE);
		bundle.remove(cfg_key.IM.TABLE);
		try{
			// Ensures the target table exists before the insert is dispatched.
			SQLiteDatabase db = getWritableDatabase(TableName);
			if (TableName.equals(cfg_cache.TablePrivateChatRecord)){
				addChatRecord(db,bundle);
			}else if (TableName.equals(cfg_cache.TableScoreRecord)){
				addScoreRecord(db,bundle);
			}else if (TableName.equals(cfg_cache.TableEnterRecord)){
				addEnterRecord(db,bundle);
			}
			// Closed here because this overload obtained the database itself; the other overload
			// leaves closing to its caller.
			CloseDateBase(db);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * For callers that already hold an open database: only the chat record table is handled, other
	 * table names are ignored, and db is not closed here.
	 */
	public void Add_Record(SQLiteDatabase db,Bundle bundle){
		String TableName = bundle.getString(cfg_key.IM.TABLE);
		bundle.remove(cfg_key.IM.TABLE);
		if (lg.isDebug()) lg.i(lg.fromHere(), "TableName", ""+TableName);
		try{
			if (TableName.equals(cfg_cache.TablePrivateChatRecord)){
				addChatRecord(db,bundle);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one score row per target and day, keyed by the hash targetId + ":" + md5 of the day
	 * number as a string. When hasThisEnterRecord reports a match, rows with that hash are deleted
	 * first, then the new row is inserted. Returns silently if the bundle converts to null values
	 * or db is closed; insert errors are printed only in debug builds.
	 */
	private void addScoreRecord(SQLiteDatabase db,Bundle bundle){
		String TableName = cfg_cache.TableScoreRecord;
		ContentValues values = DataHelper.BundleToContentValues(bundle);
		if (DataHelper.IsEmpty(TableName)) return;
		if (values == null) return;
		if (db == null || !db.isOpen()) return;
		try {
			// getInt returns 0 when the bundle has no day, so a missing day is stored under the
			// hash for day 0.
			int dayOfYear = bundle.getInt(cfg_key.KEY_DAY);
			String targetId = bundle.getString(cfg_key.IM.TARGET_ID);
			boolean hasThis = hasThisEnterRecord(db, targetId, dayOfYear);
			if (hasThis){
				db.delete(TableName, cfg_key.KEY_HASH+"=?", new String[]{
					targetId +":" + DataHelper.stringToMD5(dayOfYear+"")
				});
			}
			// Hash is recomputed and added to the values so a later call for the same target and
			// day can find and delete this row.
			values.put(cfg_key.KEY_HASH, targetId +":" + DataHelper.stringToMD5(dayOfYear+""));
			db.insert(TableName, null, values);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same replace-by-hash scheme as addScoreRecord, writing the daily entry count row for a
	 * target; for example target "u1" on day 45 gets hash "u1:" + md5("45").
	 */
	private void addEnterRecord(SQLiteDatabase db,Bundle bundle){
		String TableName = cfg_cache.TableEnterRecord;
		ContentValues values = DataHelper.BundleToContentValues(bundle);
		if (DataHelper.IsEmpty(TableName)) return;
		if (values == null) return;
		if (db == null || !db.isOpen()) return;
		try {
			int dayOfYear = bundle.getInt(cfg_key.KEY_DAY);
			String targetId = bundle.getString(cfg_key.IM.TARGET_ID);
			boolean hasThis = hasThisEnterRecord(db, targetId, dayOfYear);
			if (hasThis){
				db.delete(TableName, cfg_key.KEY_HASH+"=?", new String[]{
					targetId +":" + DataHelper.stringToMD5(dayOfYear+"")
				});
			}
			values.put(cfg_key.KEY_HASH, targetId +":" + DataHelper.stringToMD5(dayOfYear+""));
			db.insert(TableName, null, values);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores one chat message keyed by targetId + ":" + md5 of the message id, replacing an
	 * existing row with the same target and id. Logs and returns when db is null or closed.
	 */
	private void addChatRecord(SQLiteDatabase db,Bundle bundle){
		String TableName = cfg_cache.TablePrivateChatRecord;
		ContentValues values = DataHelper.BundleToContentValues(bundle);
		if (DataHelper.IsEmpty(TableName)) return;
		if (values == null ) return;
		if (db == null || !db.isOpen()) {if (lg.isDebug())lg.e(lg.fromHere(),Tag, "db is close"); return;}
		try {
			long msgid = bundle.getLong(cfg_key.KEY_ID);
			String targetId = bundle.getString(cfg_key.IM.TARGET_ID);
			boolean hasThis = hasThisChatRecord(db, targetId, msgid);
			if (hasThis){
				// If the message is already stored and the incoming copy is flagged as a failed
				// push (value 1), the stored row is kept and nothing is written, so a failed
				// resend does not replace the saved message.
				if (1 == bundle.getLong(IM.IS_PUSH_FAIL)) return;
				// Deletes before inserting because the table has no unique constraint; without
				// this a repeated message id would produce duplicate rows.
				db.delete(TableName, cfg_key.KEY_HASH+"=?", new String[]{
					targetId +":" + DataHelper.stringToMD5(msgid+"")
				});
			}
			values.put(cfg_key.KEY_HASH, targetId +":" + DataHelper.stringToMD5(msgid+""));
			db.insert(TableName, null, values);
			if (lg.isDebug()) lg.i(lg.fromHere(), "Add_Record Success", "msgId    "+bundle.getLong(cfg_key.KEY_ID));
			if (lg.isDebug()) lg.i(lg.fromHere(), "Add_Record Success", "targetId "+bundle.getString(cfg_key.IM.TARGET_ID));
			if (lg.isDebug()) lg.i(lg.fromHere(), "Add_Record Success", "time     "+bundle.getLong(cfg_key.KEY_TIME));
			if (lg.isDebug()) lg.i(lg.fromHere(), "Add_Record Success", "json     "+bundle.getString(cfg_key.KEY_JSONSTR));
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns true when at least one chat row matches both the target (bound as a parameter) and
	 * the message id (inlined as a number). Query errors are swallowed and read as false, and the
	 * cursor is closed before returning.
	 */
	private boolean hasThisChatRecord(SQLiteDatabase db ,String targetId,long msgid){
		boolean _hasThisRecord = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + cfg_cache.TablePrivateChatRecord + " where "
						+ IM.TARGET_ID + " = ?" + " and "
						+ cfg_key.KEY_ID + " = " + msgid;
			cursor = db.rawQuery(sql, new String[]{String.valueOf(targetId)});
			if (cursor != null){
				// Walks every matching row only to set the flag; any single row is enough.
				while (cursor.moveToNext()) {
					_hasThisRecord = true;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		if (lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "targetId: "+targetId+" msgid:"+msgid+" _hasThisRecord "+_hasThisRecord);
		CloseCursor(cursor);
		return _hasThisRecord;
	}
	
	/**
	 * Same existence test as hasThisChatRecord, but on the entry table and matching the day column
	 * against the given day number.
	 */
	private boolean hasThisEnterRecord(SQLiteDatabase db ,String targetId ,int yearOfDay){
		boolean _hasThisRecord = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + cfg_cache.TableEnterRecord + " where "
						+ IM.TARGET_ID + " = ?" + " and "
						+ cfg_key.KEY_DAY + " = " + yearOfDay;
			cursor = db.rawQuery(sql, new String[]{String.valueOf(targetId)});
			if (cursor != null){
				while (cursor.moveToNext()) {
					_hasThisRecord = true;
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		CloseCursor(cursor);
		return _hasThisRecord;
	}
	
	/**
	 * Reads the table name from the bundle and performs no deletion.
	 */
	public void Delete_Record(Bundle bundle){
		String TableName = bundle.getString(cfg_key.IM.TABLE);
	}
	
	/**
	 * Creates the chat record table only when sqlite_master does not list it; SQL errors are
	 * printed and the table stays absent. The database opened here is closed afterwards.
	 */
	public void CreateChatRecordTable(){
		if (!IsTableExistAlready(cfg_cache.TablePrivateChatRecord)){
			try{
				SQLiteDatabase db = getWritableDatabase();
				StringBuffer sb = new StringBuffer("create table ");
				sb.append(cfg_cache.TablePrivateChatRecord);
				sb.append("(");
				sb.append(cfg_key.KEY_ID+" long,");
				sb.append(cfg_key.IM.TARGET_ID+" text,");
				sb.append(cfg_key.KEY_TYPE+" text,");
				sb.append(cfg_key.KEY_TIME+" long,");
				sb.append(cfg_key.KEY_DAY+" text,");
				sb.append(cfg_key.KEY_JSONSTR+" text,");
				sb.append(cfg_key.IM.IS_PUSH_FAIL+" long,");
				sb.append(cfg_key.KEY_HASH+" text"); //targetId + ":" + md5 of the message id
				sb.append(")");
				
				String sql = sb.toString();
				db.execSQL(sql);
				CloseDateBase(db);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Score table: one row per target and day holding a float score, plus the hash that
	 * addScoreRecord uses to replace a day's row.
	 */
	public void CreateScoreRecordTable(){
		if (!IsTableExistAlready(cfg_cache.TableScoreRecord)){
			try{
				SQLiteDatabase db = getWritableDatabase();
				StringBuffer sb = new StringBuffer("create table ");
				sb.append(cfg_cache.TableScoreRecord);
				sb.append("(");
				sb.append(cfg_key.IM.TARGET_ID+" text,");
				sb.append(cfg_key.KEY_DAY+" text,");
				sb.append(cfg_key.IM.CHAT_SCORE+" float,");
				sb.append(cfg_key.KEY_HASH+" text");
				sb.append(")");
				
				String sql = sb.toString();
				db.execSQL(sql);
				CloseDateBase(db);
			}catch(Exception e){
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Entry table: per target and day, how many stay-info messages were counted, plus the replace
	 * hash.
	 */
	public void CreateEnterRecordTable(){
		if (!IsTableExistAlready(cfg_cache.TableEnterRecord)){
			try{
				SQLiteDatabase db = getWritableDatabase();
				StringBuffer sb = new StringBuffer("create table ");
				sb.append(cfg_cache.TableEnterRecord);
				sb.append("(");
				sb.append(cfg_key.IM.TARGET_ID+" text,");
				sb.append(cfg_key.KEY_DAY+" text,");
				sb.append(cfg_key.KEY_COUNT+" int,");
				sb.append(cfg_key.KEY_HASH+" text");
				sb.append(")");
				
				String sql = sb.toString();
				db.execSQL(sql);
				CloseDateBase(db);
			}catch(Exception e){
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//chat records with the target, newest first; lastRecord: id below which to page, 0 for the latest page
	public ArrayList<HashMap<String, Object>> getChatRecord(String targetId ,long lastRecord , boolean isWatchTargetOnlineStatu){
		// With lastRecord > 0 it returns up to 30 rows older than that message id, newest time
		// first, limited to normal-type rows unless isWatchTargetOnlineStatu is true; with 0 it
		// returns the latest 20 rows of any type. Each item holds json, time and id, plus the
		// push-fail flag only when it is 1. The targetId is always the single bound parameter.
		ArrayList<HashMap<String, Object>> Result = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = getReadableDatabase(cfg_cache.TablePrivateChatRecord);
		String sql = "select * from " + cfg_cache.TablePrivateChatRecord;
		StringBuffer sb = new StringBuffer(sql);
		// Example: lastRecord 500 builds "where target = ? and type = 'normal' and id < 500 order
		// by time desc limit 30".
		if (lastRecord > 0){
			sb.append(" where " + IM.TARGET_ID + " = ? and ");
			if (!isWatchTargetOnlineStatu)
				sb.append(cfg_key.KEY_TYPE + " = '" + cfg_key.KEY_NORMAL + "' and ");
			sb.append(cfg_key.KEY_ID + " < " + lastRecord);
			sb.append(" order by " + cfg_key.KEY_TIME + " desc");
			sb.append(" limit 30");
		}else{
			sb.append(" where " + IM.TARGET_ID + " = ?");
			sb.append(" order by " + cfg_key.KEY_TIME + " desc");
			if (lg.isDebug()){
				sb.append(" limit 20");
			}else{
				sb.append(" limit 20");
			}
		}
		sql = sb.toString();
		if (lg.isDebug()) lg.e(lg.fromHere(), Tag,"sql:"+sql);
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(targetId)});
		if (cursor != null){
			while (cursor.moveToNext()) {

				try{
					HashMap<String, Object> item = new HashMap<String, Object>();
					long id = cursor.getLong(cursor.getColumnIndex(cfg_key.KEY_ID));
					// Extra guard on top of the SQL "id <" filter: any row with a larger id than
					// the paging cursor is skipped rather than returned.
					if (0 != lastRecord && id > lastRecord) {
						if(lg.isDebug()) lg.i(lg.fromHere(), "[IMer]", "lastRecord:"+lastRecord+" id:"+id);
						continue;
					}
					String jsonstr = cursor.getString(cursor.getColumnIndex(cfg_key.KEY_JSONSTR));
					long time = cursor.getLong(cursor.getColumnIndex(cfg_key.KEY_TIME));
					// Rows whose flag read fails are dropped by the catch below instead of ending
					// the whole query.
					long status = cursor.getLong(cursor.getColumnIndex(IM.IS_PUSH_FAIL));
					
					item.put(cfg_key.KEY_JSONSTR, jsonstr);
					item.put(cfg_key.KEY_TIME, time);
					item.put(cfg_key.KEY_ID, id);
					if (1 == status){
						item.put(IM.IS_PUSH_FAIL, status);
					}
					Result.add(item);
				}catch(Exception e){
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}

			}
		}else{
			if (lg.isDebug()) lg.e(lg.fromHere(), Tag,"query---> fail");
		}
		if (lg.isDebug()){
			if (Result != null && Result.size() == 0){
				if (lg.isDebug()) lg.e(lg.fromHere(), Tag,"No Result");
			}else{
				lg.e(lg.fromHere(), Tag,"Result.size() "+Result.size());
			}
		}
		// Cursor is closed before the database; both are released even when no rows matched.
		CloseCursor(cursor);
		CloseDateBase(db);
		return Result;
	}
	
	/**
	 * Scores a target's entry activity for one day: each matching entry row adds 0.5 when its
	 * count is above 10 and subtracts 0.5 otherwise, so one row with count 12 gives 0.5 and no
	 * rows gives 0. A negative day returns 0 without querying; a null cursor returns -0.5 and
	 * leaves the database open.
	 */
	public float GetEnterRoomScore(String targetId,int dayOfYear){
		float result = 0;
		if (dayOfYear < 0){
			if (lg.isDebug()) lg.i(lg.fromHere(), "[IMer]","GetEnterRoomScore dayOfYear:"+dayOfYear);
			return result;
		}
		SQLiteDatabase db = getReadableDatabase(cfg_cache.TableEnterRecord);
		String sql = "select * from " + cfg_cache.TableEnterRecord + " where "
				+ IM.TARGET_ID + " = ?" + " and "
				+ cfg_key.KEY_DAY + " = '" + dayOfYear + "'";
		try {
			if (lg.isDebug()) lg.i(lg.fromHere(), "[IMer]", "sql:"+sql);
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(targetId)});
			if (cursor != null){
				while (cursor.moveToNext()) {
					try {
						int enterCount = cursor.getInt(cursor.getColumnIndex(cfg_key.KEY_COUNT));
						if (enterCount > 10){
							result+=0.5;
						}else{
							result-=0.5;
						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
				CloseCursor(cursor);
			}else{
				if (lg.isDebug()) lg.e(lg.fromHere(), "[IMer]","day:"+dayOfYear+" GetEnterRoomScore No Result");
				return -0.5f;
			}
		}catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		CloseDateBase(db);
		return result;
	}
	
	/**
	 * Computes today's chat score for a target as yesterday's stored score plus yesterday's entry
	 * score plus per-hour adjustments from today's text and music messages, with a floor of 0.5.
	 * The result is stored as the score for dayOfYear, today's stay-info count is stored as the
	 * entry record for dayOfYear, and the profile cache is updated. A negative day returns 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public float GetChatScore(Context mContext, String targetId,int dayOfYear,float maxScore){
		float result = 0;
		if (dayOfYear < 0){
			return result;
		}
		// Held false here, so every debug broadcast block below that tests it is skipped.
		boolean needScoreInLog = false;
		// Both earlier scores are read before this method opens its own database, since each of
		// those calls opens and closes one itself.
		float scoreOfEnterYesterday = GetEnterRoomScore(targetId, dayOfYear - 1);
		float scoreOfYesterday = GetChatScoreYesterday(targetId, dayOfYear - 1, maxScore);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date as "yyyy-MM-dd" in the device's default time zone; chat rows are matched on
		// this string, not on dayOfYear.
		String today = sdf.format(new Date(Long.valueOf(System.currentTimeMillis() + "")));
		SQLiteDatabase db = getReadableDatabase(cfg_cache.TablePrivateChatRecord);
		String sql = "select * from " + cfg_cache.TablePrivateChatRecord + " "
				+ "where " + IM.TARGET_ID + " = ?" + " and "
				+ cfg_key.KEY_DAY + " = '" + today + "'";
		if (lg.isDebug() && needScoreInLog){
			try {
				Bundle item = new Bundle();
				item.putInt(cfg_key.KEY_ID,(int)  (System.currentTimeMillis() % 1000));
				item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
				item.putString(IM.TARGET_ID, targetId);
				item.putString(IM.SENDER_ID,targetId);
				item.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_TEXT);
				item.putString(cfg_key.KEY_MSG, "scoreOfYesterday:"+scoreOfYesterday);
				BrocastHelper.SendReceivePrivateChatRecordMessage(mContext, item);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		if (lg.isDebug() && needScoreInLog) {
			try {
				Bundle item = new Bundle();
				item.putInt(cfg_key.KEY_ID,
						(int) (System.currentTimeMillis() % 1000));
				item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
				item.putString(IM.TARGET_ID, targetId);
				item.putString(IM.SENDER_ID, targetId);
				item.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_TEXT);
				item.putString(cfg_key.KEY_MSG, "scoreOfEnterYesterday:" + scoreOfEnterYesterday);
				BrocastHelper.SendReceivePrivateChatRecordMessage(mContext,
						item);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sql, new String[]{String.valueOf(targetId)});
		}catch(Exception e){
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// Example: no score row for yesterday gives the default 0.5, and one entry row with count
		// 12 gives 0.5, so the running result starts at 1.0.
		result += scoreOfYesterday+scoreOfEnterYesterday;
		if (cursor != null){
			// enter_count tallies stay-info messages; hours_count counts text and music messages
			// per hour of day, and hours_target_count counts those among them sent by the target.
			int enter_count = 0;
			int[] hours_count = new int[24];
			int[] hours_target_count = new int[24];
			for (int i=0; i<24; i++){
				hours_count[i] = 0;
				hours_target_count[i] = 0;
			}
			// The current hour, taken from the first two characters of the formatted time, caps
			// which hour buckets are scored, so hours still to come today add nothing. If no
			// two-digit hour prefix matches, stopPos stays -1 and no hour is scored.
			String timeNow =  DataHelper.getTimeFromTimeStampForChat((int) (System.currentTimeMillis() / 1000));
			int stopPos = -1;
			if (timeNow.startsWith("00")) stopPos = 0;
			if (timeNow.startsWith("01")) stopPos = 1;
			if (timeNow.startsWith("02")) stopPos = 2;
			if (timeNow.startsWith("03")) stopPos = 3;
			if (timeNow.startsWith("04")) stopPos = 4;
			if (timeNow.startsWith("05")) stopPos = 5;
			if (timeNow.startsWith("06")) stopPos = 6;
			if (timeNow.startsWith("07")) stopPos = 7;
			if (timeNow.startsWith("08")) stopPos = 8;
			if (timeNow.startsWith("09")) stopPos = 9;
			if (timeNow.startsWith("10")) stopPos = 10;
			if (timeNow.startsWith("11")) stopPos = 11;
			if (timeNow.startsWith("12")) stopPos = 12;
			if (timeNow.startsWith("13")) stopPos = 13;
			if (timeNow.startsWith("14")) stopPos = 14;
			if (timeNow.startsWith("15")) stopPos = 15;
			if (timeNow.startsWith("16")) stopPos = 16;
			if (timeNow.startsWith("17")) stopPos = 17;
			if (timeNow.startsWith("18")) stopPos = 18;
			if (timeNow.startsWith("19")) stopPos = 19;
			if (timeNow.startsWith("20")) stopPos = 20;
			if (timeNow.startsWith("21")) stopPos = 21;
			if (timeNow.startsWith("22")) stopPos = 22;
			if (timeNow.startsWith("23")) stopPos = 23;
			float addBound = 0.5f;
			float subBound = 0.05f;
			while (cursor.moveToNext()) {
				try{
					long time = cursor.getLong(cursor.getColumnIndex(cfg_key.KEY_TIME));
					String jsonstr = cursor.getString(cursor.getColumnIndex(cfg_key.KEY_JSONSTR));
					// Message hour as a two-character string from the same formatter; a string
					// matching none of 00 to 23 leaves pos at 0.
					String hour =  DataHelper.getTimeFromTimeStampForChat((int) (time / 1000)).substring(0, 2);
					JSONObject jsonObject = new JSONObject(jsonstr);
					String type = jsonObject.optString(IM.MESSAGE_TYPE);
					// Stay-info messages only feed enter_count and are kept out of the hourly
					// counts.
					if (type.equals(IM.MESSAGE_TYPE_STAY_INFO)){
						enter_count++;
						continue;
					}
					if (!type.equals(IM.MESSAGE_TYPE_TEXT) && !type.equals(IM.MESSAGE_TYPE_MUZZIK)){
						continue;
					}
					int pos = 0;
					if (hour.equals("00")) pos = 0;
					if (hour.equals("01")) pos = 1;
					if (hour.equals("02")) pos = 2;
					if (hour.equals("03")) pos = 3;
					if (hour.equals("04")) pos = 4;
					if (hour.equals("05")) pos = 5;
					if (hour.equals("06")) pos = 6;
					if (hour.equals("07")) pos = 7;
					if (hour.equals("08")) pos = 8;
					if (hour.equals("09")) pos = 9;
					if (hour.equals("10")) pos = 10;
					if (hour.equals("11")) pos = 11;
					if (hour.equals("12")) pos = 12;
					if (hour.equals("13")) pos = 13;
					if (hour.equals("14")) pos = 14;
					if (hour.equals("15")) pos = 15;
					if (hour.equals("16")) pos = 16;
					if (hour.equals("17")) pos = 17;
					if (hour.equals("18")) pos = 18;
					if (hour.equals("19")) pos = 19;
					if (hour.equals("20")) pos = 20;
					if (hour.equals("21")) pos = 21;
					if (hour.equals("22")) pos = 22;
					if (hour.equals("23")) pos = 23;
					hours_count[pos]++;
					if (jsonObject.optString(IM.SENDER_ID).equals(targetId)){
						hours_target_count[pos]++;
					}
				}catch(Exception e){
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			if (lg.isDebug()) lg.i(lg.fromHere(), "[IMer]",
					"timeNow:" + timeNow + " stopPos:" + stopPos);
			if (lg.isDebug() && needScoreInLog) {
				try {
					Bundle item = new Bundle();
					item.putInt(cfg_key.KEY_ID,
							(int) (System.currentTimeMillis() % 1000));
					item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
					item.putString(IM.TARGET_ID, targetId);
					item.putString(IM.SENDER_ID, targetId);
					item.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_TEXT);
					item.putString(cfg_key.KEY_MSG, "timeNow:" + timeNow+ " stopPos:" + stopPos);
					BrocastHelper.SendReceivePrivateChatRecordMessage(mContext,
							item);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			// Early hours 0 to 3: more than 15 messages and a target share whose tenths, using
			// integer division, fall between 4 and 6 add 0.5. Example: 20 messages with 9 from the
			// target gives 90 / 20 = 4, which qualifies; 14 from the target gives 7, which does
			// not.
			for (int i=0; i<4 && i<=stopPos; i++){
				if (hours_count[i] > 15 && (hours_target_count[i] * 10 / hours_count[i]) > 3 && (hours_target_count[i] * 10 / hours_count[i]) < 7){
					result += addBound;
				}
				if (lg.isDebug() && needScoreInLog) {
					try {
						Bundle item = new Bundle();
						item.putInt(cfg_key.KEY_ID, (int) (System.currentTimeMillis() % 1000));
						item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
						item.putString(IM.TARGET_ID, targetId);
						item.putString(IM.SENDER_ID, targetId);
						item.putString(IM.MESSAGE_TYPE,IM.MESSAGE_TYPE_TEXT);
						item.putString(
								cfg_key.KEY_MSG,
								"hours_count ["+i+"] " + hours_count[i]+"\n"+
								"target_count["+i+"] " + hours_target_count[i]+"\n"+
								"result      " + "                  "+result);
						BrocastHelper.SendReceivePrivateChatRecordMessage(mContext, item);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			// Hours 5 to 7 use the same balanced-share rule with a lower threshold of more than 10
			// messages.
			for (int i=5; i<8 && i<=stopPos; i++){
				if (hours_count[i] > 10 && (hours_target_count[i] * 10 / hours_count[i]) > 3 && (hours_target_count[i] * 10 / hours_count[i]) < 7){
					result += addBound;
				}
				if (lg.isDebug() && needScoreInLog) {
					try {
						Bundle item = new Bundle();
						item.putInt(cfg_key.KEY_ID, (int) (System.currentTimeMillis() % 1000));
						item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
						item.putString(IM.TARGET_ID, targetId);
						item.putString(IM.SENDER_ID, targetId);
						item.putString(IM.MESSAGE_TYPE,IM.MESSAGE_TYPE_TEXT);
						item.putString(
								cfg_key.KEY_MSG,
								"hours_count ["+i+"] " + hours_count[i]+"\n"+
								"target_count["+i+"] " + hours_target_count[i]+"\n"+
								"result      " + "                  "+result);
						BrocastHelper.SendReceivePrivateChatRecordMessage(mContext, item);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			// Hours 7 to 18 also penalise: 10 or fewer messages, or a share outside 4 to 6 tenths,
			// subtracts 0.05. Example at 10 o'clock with quiet hours 7 to 10 takes 4 × 0.05 = 0.2
			// off the running total.
			for (int i=7; i<19 && i<=stopPos; i++){
				if (hours_count[i] <= 10){
					result -= subBound;
				}else if ((hours_target_count[i] * 10 / hours_count[i]) > 3 && (hours_target_count[i] * 10 / hours_count[i]) < 7){
					result += addBound;
				}else{
					result -= subBound;
				}
				if (lg.isDebug() && needScoreInLog) {
					try {
						Bundle item = new Bundle();
						item.putInt(cfg_key.KEY_ID, (int) (System.currentTimeMillis() % 1000));
						item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
						item.putString(IM.TARGET_ID, targetId);
						item.putString(IM.SENDER_ID, targetId);
						item.putString(IM.MESSAGE_TYPE,IM.MESSAGE_TYPE_TEXT);
						item.putString(
								cfg_key.KEY_MSG,
								"hours_count ["+i+"] " + hours_count[i]+"\n"+
								"target_count["+i+"] " + hours_target_count[i]+"\n"+
								"result      " + "                  "+result);
						BrocastHelper.SendReceivePrivateChatRecordMessage(mContext, item);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			// Hours 20 to 22 need more than 15 messages and a balanced share to add 0.5, and never
			// subtract.
			for (int i=20; i<23 && i<=stopPos; i++){
				if (hours_count[i] > 15 && (hours_target_count[i] * 10 / hours_count[i]) > 3 && (hours_target_count[i] * 10 / hours_count[i]) < 7){
					result += addBound;
				}
				if (lg.isDebug() && needScoreInLog) {
					try {
						Bundle item = new Bundle();
						item.putInt(cfg_key.KEY_ID, (int) (System.currentTimeMillis() % 1000));
						item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
						item.putString(IM.TARGET_ID, targetId);
						item.putString(IM.SENDER_ID, targetId);
						item.putString(IM.MESSAGE_TYPE,IM.MESSAGE_TYPE_TEXT);
						item.putString(
								cfg_key.KEY_MSG,
								"hours_count ["+i+"] " + hours_count[i]+"\n"+
								"target_count["+i+"] " + hours_target_count[i]+"\n"+
								"result      " + "                  "+result);
						BrocastHelper.SendReceivePrivateChatRecordMessage(mContext, item);
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}
			// Today's stay-info count is written through Add_Record, which replaces any earlier
			// entry row with the same day hash.
			Bundle enterToday = new Bundle();
			enterToday.putString(IM.TABLE, cfg_cache.TableEnterRecord);
			enterToday.putString(IM.TARGET_ID, targetId);
			enterToday.putInt(cfg_key.KEY_DAY, dayOfYear);
			enterToday.putInt(cfg_key.KEY_COUNT, enter_count);
			Add_Record(enterToday);
			// The floor is applied before saving, so a stored daily score is never below 0.5.
			if (result < 0.5){
				result = 0.5f;
			}
			Bundle todayScore = new Bundle();
			todayScore.putString(IM.TABLE, cfg_cache.TableScoreRecord);
			todayScore.putString(IM.TARGET_ID, targetId);
			todayScore.putInt(cfg_key.KEY_DAY, dayOfYear);
			todayScore.putFloat(IM.CHAT_SCORE, result);
			Add_Record(todayScore);
			// Pushes the new score into the profile cache so readers of the cache see it without
			// querying this table.
			IMProfile.UpdateCacheChatRecord(targetId, result);
			if (lg.isDebug() && needScoreInLog) {
				try {
					Bundle item = new Bundle();
					item.putInt(cfg_key.KEY_ID,
							(int) (System.currentTimeMillis() % 1000));
					item.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
					item.putString(IM.TARGET_ID, targetId);
					item.putString(IM.SENDER_ID, targetId);
					item.putString(IM.MESSAGE_TYPE, IM.MESSAGE_TYPE_TEXT);
					item.putString(cfg_key.KEY_MSG, "todayScore:" + result);
					BrocastHelper.SendReceivePrivateChatRecordMessage(mContext,
							item);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			CloseCursor(cursor);
			CloseDateBase(db);
			return result;
		}else{
			// When the chat query failed, totals below 0.5 become 0 and nothing is stored.
			if (result < 0.5){
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first stored score for the target on the given day, or 0.5 when no row exists or
	 * the day is negative. When the cursor is null and maxScore is above 6.5, it recurses to the
	 * day before with maxScore reduced by 6.5 (20, then 13.5, then 7, then 0.5 where the recursion
	 * stops). It then stores a score row for dayOfYear - 1: 0.5 when the recursive value is above
	 * 0.5, otherwise that value.
	 */
	public float GetChatScoreYesterday(String targetId,int dayOfYear,float maxScore){
		float result = 0.5f;
		if (dayOfYear < 0){
			return result;
		}else{
			try {
				SQLiteDatabase db = getReadableDatabase(cfg_cache.TableScoreRecord);
				String sql = "select * from " + cfg_cache.TableScoreRecord + " where "
						+ IM.TARGET_ID + " = ?" + " and "
						+ cfg_key.KEY_DAY + " = '" + dayOfYear + "'";
				if (lg.isDebug()) lg.i(lg.fromHere(), "[IMer]", "sql:"+sql);
				Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(targetId)});
				if (cursor != null){
					while (cursor.moveToNext()) {
						try{
							// Only the first row is read; the break stops at it even if several
							// rows share the day.
							result = cursor.getFloat(cursor.getColumnIndex(IM.CHAT_SCORE));
							break;
						}catch(Exception e){
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
					}
				}else{
					if (maxScore > 6.5f){
						float stackScore = GetChatScoreYesterday(targetId, dayOfYear-1, maxScore - 6.5f);
						if (stackScore > 0.5){
							Bundle item = new Bundle();
							item.putString(IM.TABLE, cfg_cache.TableScoreRecord);
							item.putString(IM.TARGET_ID, targetId);
							item.putString(cfg_key.KEY_DAY, (dayOfYear-1) + "");
							item.putFloat(IM.CHAT_SCORE, 0.5f);
							Add_Record(item);
						}else{
							Bundle item = new Bundle();
							item.putString(IM.TABLE, cfg_cache.TableScoreRecord);
							item.putString(IM.TARGET_ID, targetId);
							item.putString(cfg_key.KEY_DAY, (dayOfYear-1) + "");
							item.putFloat(IM.CHAT_SCORE, stackScore);
							Add_Record(item);
						}
					}
				}
				CloseCursor(cursor);
				CloseDateBase(db);
			}catch(Exception e){
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Dispatches on the three known table names; any other name creates nothing, so
	 * get*Database(String) then proceeds without that table.
	 */
	public void CreateTable(String tableName){
		if (tableName.equals(cfg_cache.TablePrivateChatRecord)){
			CreateChatRecordTable();
		}else if(tableName.equals(cfg_cache.TableScoreRecord)){
			CreateScoreRecordTable();
		}else if(tableName.equals(cfg_cache.TableEnterRecord)){
			CreateEnterRecordTable();
		}
	}
	
	/**
	 * Ensures the named table exists, then obtains the helper's database while holding the shared
	 * lock.
	 */
	public SQLiteDatabase getReadableDatabase(String tabName){
		if (!IsTableExistAlready(tabName)) CreateTable(tabName);
		synchronized(getDBLosk()){
			SQLiteDatabase db = getReadableDatabase();
			return db;
		}
	}
	
	/**
	 * Same table check and locking as getReadableDatabase(String), and the body also obtains the
	 * database through getReadableDatabase().
	 */
	public SQLiteDatabase getWritableDatabase(String tabName){
		if(!IsTableExistAlready(tabName)) CreateTable(tabName);
		synchronized(getDBLosk()){
			SQLiteDatabase db = getReadableDatabase();
			return db;
		}
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name; a count above 0 means it
	 * exists. An empty name returns false without opening the database, and query errors are
	 * printed and read as false. The database opened here is closed before this method returns.
	 */
	public boolean IsTableExistAlready(String tabName){
		if (lg.isDebug()) lg.v(lg.fromHere(), "", "Check tableIsExist @ "+tabName);
		boolean tabIsExist_ = false;
		boolean result = false;
		if (!DataHelper.IsEmpty(tabName)){
			Cursor cursor = null;
			SQLiteDatabase db = getReadableDatabase();
			try{
				String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+tabName.trim()+"' ";
				cursor = db.rawQuery(sql, null);
				if(cursor.moveToNext()){
					int count = cursor.getInt(0);
					if(count>0){
						tabIsExist_ = true;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			CloseDateBase(db);
			CloseCursor(cursor);
			result = tabIsExist_;
		}
		return result;
	}
	
	/**
	 * Null is allowed so callers can pass a cursor whose query never ran; close errors are
	 * printed, not thrown.
	 */
	public void CloseCursor(Cursor cursor){
		if (cursor != null){
			try{
				cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Null or already-closed databases are ignored, so this may be called twice on the same
	 * object.
	 */
	public void CloseDateBase(SQLiteDatabase db){
		if ( db != null && db.isOpen()){
			try{
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lazily recreates the lock if the static field is null; otherwise returns the one shared
	 * object.
	 */
	private Object getDBLosk() {
		if (dblock == null) {
			dblock = new Object();
		}
		return dblock;
	}
}
