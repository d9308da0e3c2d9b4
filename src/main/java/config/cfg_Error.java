/*
 * Holds error strings. The first and last groups are fixed message texts, while the middle group
 * spells out fully qualified exception class names as plain text.
 */
package config;

public class cfg_Error {
	/**
	 * None of these fields is final, so any code can reassign a message at run time, and every
	 * later reader sees the new text.
	 */
	public static String wrong_Tw_id		= "msg id is wrong";
	public static String wrong_user_id		= "this user id is not found";
	public static String user_id_existed	= "this user is already existed";
	public static String sign_in_error		= "No such user or password error";
	public static String wrong_Tw_info		= "info is not complete";
	public static String push_Tw_error		= "pushing error";
	public static String token_expire		= "invalid token";
	public static String msg_deleted		= "This msg has been deleted";
	public static String msg_private		= "this msg is private";
	public static String wrong_Cmt_info		= "Comment info is not complete";
	
	/**
	 * These are strings, not Class references, so the compiler does not flag a moved or renamed
	 * class. Any text match against one of them then simply stops succeeding.
	 */
	public static String connect_exception	= "org.apache.http.conn.HttpHostConnectException";
	public static String connect_time_out	= "org.apache.http.conn.ConnectTimeoutException";
	public static String file_not_found		= "java.io.FileNotFoundException";
	public static String unknowing_host		= "java.net.UnknownHostException";
	
	public static String device_network_error	 = "android.os.NetWorkOnMainThreadException";
	
	public static String no_md5 				= "no such music hash";
	public static String read_file_error		= "read file error";
	
	public static String rt_himself_error		= "user can not RT his message";
	public static String follow_himself_error	= "user can not follow himself";
	public static String unfollow_himself_error = "user can not unfollow himself";
	public static String wrong_username_format	= "wrong username format";
	public static String wrong_name_format		= "wrong name format";
	public static String no_user				= "no_such_user";
	
	public static String empty_reponse			= "empty reponse";
	
	public static String invalid_fbtoken		= "invalid fbtoken";
}
