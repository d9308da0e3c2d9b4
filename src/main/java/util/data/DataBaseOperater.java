/*
 * Static entry points that open the per-user database named by UserProfile.getMyDatabase() through
 * DatabaseHelper. Additions and deletions each run on a new background thread, so callers return
 * before the write finishes and get no result or error back. Reads run on the caller's thread and
 * return rows directly.
 */
package util.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

public class DataBaseOperater {
	/**
	 * 打开表
	 * 如果还没有该表，就建立
	 * @param context
	 */
	public static void InitDataBase(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, UserProfile.getMyDatabase());
		// Opening first makes sure the database file exists before CreateTables checks
		// sqlite_master for the table.
		dbHelper.getWritableDatabase();//使数据库处于被读写状态
		dbHelper.CreateTables();
	}
	
	/**
	 * 接口：在后台线程中添加一条记录
	 * 1、只支持加由Bundle组建的记录
	 * 2、如果是没有该表，就先建表，再加Record
	 * @param context
	 * @param bundle 必须有“table” {"table":"user"}
	 */
	public static void AddRecord(final Context context, final Bundle bundle){

		// Each call starts its own thread with its own helper, and Add_Record removes the "table"
		// key from this same bundle, so the caller should not reuse it.
		new Thread(){
			public void run() {
				DatabaseHelper dbHelper = new DatabaseHelper(context, UserProfile.getMyDatabase());
				dbHelper.Add_Record(bundle);
			};
		}.start();
	}
	
	/**
	 * 接口：在后台线程中删除一条记录
	 * 1、只支持由Bundle组建的记录
	 * @param bundle 必须有“table” {"table":"user"}
	 */
	public static void DeleteRecord(final Context context, final Bundle bundle){
		new Thread(){
			public void run() {
				DatabaseHelper dbHelper = new DatabaseHelper(context, UserProfile.getMyDatabase());
				dbHelper.Delete_Record(bundle);
			};
		}.start();
	}
	
	/**
	 * Runs synchronously and returns one map per row whose time column equals date, or an empty
	 * list when none match.
	 */
	public static ArrayList<HashMap<String,String>> GetUseTime(Context context,String date){
		DatabaseHelper dbHelper = new DatabaseHelper(context, UserProfile.getMyDatabase());
		return dbHelper.getUseTime(date);
	}
	
}
