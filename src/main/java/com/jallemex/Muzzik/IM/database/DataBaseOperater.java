/*
 * Static entry points to the chat-record database; each call builds a fresh DatabaseHelper on the
 * database named by UserProfile.getMyDatabase(). Inserts and deletes each start their own thread
 * and return at once, so two calls made in a row may reach the database in either order, and
 * callers get no result or error back. Reads and the score lookup run on the caller's thread and
 * return the helper's result directly.
 */
package com.jallemex.Muzzik.IM.database;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

public class DataBaseOperater {

	//1.初始化数据库连接
	public static void InitDataBase(Context context ) 
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context,UserProfile.getMyDatabase());
		dbHelper.getWritableDatabase();
		dbHelper.CreateTables();
	}
	
	//2.插入一条聊天记录
	public static void AddRecord(final Context context,final  Bundle bundle) 
	{
		new Thread(){
            public void run(){
            	DatabaseHelper dbHelper = new DatabaseHelper(context,UserProfile.getMyDatabase());
        		dbHelper.Add_Record(bundle);
            }
        }.start(); 
	}
	
	//删除一条聊天记录
	public static void DeleteRecord(final Context context,final  Bundle bundle) 
	{
		new Thread(){
            public void run(){
            	DatabaseHelper dbHelper = new DatabaseHelper(context,UserProfile.getMyDatabase());
        		dbHelper.Delete_Record(bundle);
            }
        }.start();
	}
	
	//3.获取聊天记录
	public static ArrayList<HashMap<String, Object>> GetChatRecord(Context ctxt,String targetId,long start,boolean istime)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(ctxt,UserProfile.getMyDatabase());
		return dbHelper.getChatRecord(targetId,start, istime);
	}
	
	//4.获取亲密度
	public static float GetChatScore(Context context,String targetId,int CondtionType) 
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context,UserProfile.getMyDatabase());
		return dbHelper.GetChatScore(context,targetId,CondtionType,100);
	}
	
	
}
