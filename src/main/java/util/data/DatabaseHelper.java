/*
 * Wraps SQLite access for one table of daily use time, where each row holds a time string and a
 * JSON string. Tables are created lazily: the table-name versions of getReadableDatabase and
 * getWritableDatabase check sqlite_master and create a missing table first, so onCreate is left
 * empty. Records arrive as Bundles whose "table" entry picks the target table. Only the use-time
 * table is handled; other names open and close the database without changes. The public operations
 * close the database when they finish, so each call reopens it.
 */
package util.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import config.cfgVersion;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static String Tag = "DatabaseHelper";

	/**
	 * This version is passed to SQLiteOpenHelper, and onUpgrade does nothing, so raising it leaves
	 * existing tables unchanged.
	 */
	private static final int VERSION = cfgVersion.DataBaseVersion;
	/**
	 * A static lock shared by all helper instances; it guards only the open call in the two
	 * table-name accessors, not the queries that follow.
	 */
	private static Object dblock = new Object();

	public DatabaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHelper(Context context, String name){
		this(context, name, VERSION);
	}
	
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Creates the use-time table, and only if it does not exist yet.
	 */
	public void CreateTables(){
		if(lg.isDebug()) lg.e(lg.fromHere(),"CreateTables","");
		
		CreateUseTimeTable();
	}

	/**
	 * 增加
	 * @param bundle 必须添加 ，bundle.putString("table", "xxxxx")
	 */
	public void Add_Record(final Bundle bundle) {
		
		// "table" is read and then removed from the same bundle so BundleToContentValues does not
		// turn it into a column; a bundle without it leaves TableName null, and the exception from
		// equals is caught below.
		final String TableName = bundle.getString("table");
		bundle.remove("table");
		try{
			SQLiteDatabase db = getWritableDatabase(TableName);
			if(TableName.equals(cfg_cache.TableUseTime)){
				addUserTimeRecord(db,bundle);
			}
			CloseDateBase(db);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * For a caller that already holds an open database: db is neither opened nor closed here, so
	 * the caller owns its lifetime.
	 */
	public void Add_Record(final SQLiteDatabase db,final Bundle bundle) {
		
		final String TableName = bundle.getString("table");
		bundle.remove("table");
		if(lg.isDebug()) lg.i(lg.fromHere(), "TableName", ""+TableName);
		
		try{
			if(TableName.equals(cfg_cache.TableUseTime)){
				addUserTimeRecord(db,bundle);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	private void addUserTimeRecord(SQLiteDatabase db,Bundle bundle){
		String TableName = cfg_cache.TableUseTime;
		ContentValues values = DataHelper.BundleToContentValues(bundle);
		// Nothing is inserted when the bundle converts to null.
		if(DataHelper.IsEmpty(TableName) || values == null) return;
		
		if(db == null || !db.isOpen()) {
			if(lg.isDebug()) lg.e(lg.fromHere(), Tag, "db is close");
			return;
		}
		try {
			db.insert(TableName, null, values);
			if(lg.isDebug()) lg.i(lg.fromHere(), "Add_Record Success", bundle.getString(cfg_key.KEY_TIME)+" --> " +bundle.getString(cfg_key.KEY_JSONSTR));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike Add_Record, this leaves the "table" key in the bundle.
	 */
	public void Delete_Record(final Bundle bundle) {
		String TableName =  bundle.getString("table");
		try {
			SQLiteDatabase db = getWritableDatabase(TableName);
			if(TableName.equals(cfg_cache.TableUseTime)){
				String conditions = cfg_key.KEY_TIME + "=?";
				String[] conditionValue = { bundle.getString(cfg_key.KEY_TIME)};
				// Deletes every row whose time equals the bundle's time value; if three rows share
				// that value, ret is 3.
				int ret = db.delete(TableName, conditions, conditionValue);
				if (lg.isDebug())lg.e(lg.fromHere(), "delete timeuse", "date = " + bundle.getString(cfg_key.KEY_TIME)+" ret = "+ ret);
			}
			CloseDateBase(db);
		} catch (Exception e) {
			if (lg.isDebug()) e.printStackTrace();
		}
	}
	//检测是否有该关键字的记录
	public boolean hasThisRecord(SQLiteDatabase db, String tabName, String key, String val) {
		boolean hasThisRecord = false;
		// Selects whole matching rows only to learn whether any exist.
		Cursor cursor = db.query(tabName,new String[]{"*"}, key+"=?",new String[]{val},null, null, null);
		if(cursor != null){
			// The result becomes true after at least one row; an empty result or a null cursor
			// leaves it false.
			while(cursor.moveToNext()){
				hasThisRecord = true;
			}
		}
		CloseCursor(cursor);
		return hasThisRecord;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// 每天用时表
	////////////////////////////////////////////////////////////////////////////////////////
	public void CreateUseTimeTable(){
		// tableIsExist closes the database it opened, so a fresh handle is taken below.
		if(!tableIsExist(cfg_cache.TableUseTime)){
			try {
				SQLiteDatabase db = getWritableDatabase();
				// Both columns are plain text with no key, so duplicate times are allowed and
				// getUseTime returns all of them.
				String sql = "create table " + cfg_cache.TableUseTime + "("+cfg_key.KEY_TIME +" text,"+cfg_key.KEY_JSONSTR+" text)";
				if(lg.isDebug()){
					lg.e(lg.fromHere(), Tag, "CreateUseTimeTable ");
					lg.e(lg.fromHere(), Tag, ""+sql);
				}
				db.execSQL(sql);
				CloseDateBase(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<HashMap<String,String>> getUseTime(String date){
		ArrayList<HashMap<String,String>> Result = new ArrayList<HashMap<String,String>>();
		SQLiteDatabase db = getReadableDatabase(cfg_cache.TableUseTime);
		// Rows are matched on time, but only the JSON column is copied into each map.
		Cursor cursor = db.query(cfg_cache.TableUseTime,new String[]{cfg_key.KEY_TIME,cfg_key.KEY_JSONSTR}, cfg_key.KEY_TIME+"=?", new String[]{date},null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				HashMap<String,String> item = new HashMap<String,String>();
				String jsonstr = cursor.getString(cursor.getColumnIndex(cfg_key.KEY_JSONSTR));
				item.put(cfg_key.KEY_JSONSTR, jsonstr);
				Result.add(item);
			}
		}else{
			if(lg.isDebug()) lg.e(lg.fromHere(), Tag, "query---> fail");
		}
		CloseCursor(cursor);
		CloseDateBase(db);
		return Result;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	
	//按照不同的情况为新建一个数据表－－－－－－－－－－－
	public void CreateTable(String tableName){
		if(tableName.equals(cfg_cache.TableUseTime)){
			CreateUseTimeTable();
		}
	}
	
	/**
	 * The existence check and table creation open and close the database themselves, so the
	 * returned handle is obtained after them under the shared lock.
	 */
	public SQLiteDatabase getReadableDatabase(String tabName) {
		if(!tableIsExist(tabName)){
			CreateTable(tabName);
		}
		 synchronized (getDBLosk()) {
		    	SQLiteDatabase db = getReadableDatabase();
		        return db;
		}
	}
	public SQLiteDatabase getWritableDatabase(String tabName) {
		if(!tableIsExist(tabName)){
			CreateTable(tabName);
		}
        // Same steps as the readable version; the handle also comes from getReadableDatabase.
        synchronized (getDBLosk()) {
	    	SQLiteDatabase db = getReadableDatabase();
	        return db;
        }
    }
	
	//检测指定数据表是否已经存在－－－－－－－－－－－
	public boolean tableIsExist(String tabName){
		if(lg.isDebug()) lg.v(lg.fromHere(),"","Check tableIsExist @ " + tabName);
		boolean tabIsExist = false;
		// A null or empty name returns false without opening the database.
		if(DataHelper.IsEmpty(tabName)) {
			return tabIsExist;
		}
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		try{
			// Counts sqlite_master entries of type table with this name; the name is trimmed, so "
			// usetime " matches a table named usetime.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[]{tabName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0){
					tabIsExist = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		CloseDateBase(db);
		CloseCursor(cursor);
		return tabIsExist;
	}
	public void CloseCursor(Cursor cursor){
		if(cursor != null){
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	public void CloseDateBase(SQLiteDatabase db){
		if(db!= null && db.isOpen()){
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the lock object again if the field is ever null.
	 */
	private Object getDBLosk(){
    	if(dblock == null) dblock = new Object();
    	return dblock;
    }

}
