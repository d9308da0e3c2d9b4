/*
 * Supplies user-facing notice, toast and chat texts, plus notification IDs and display levels, as
 * static constants and small static methods. Top-level fields choose their language through
 * UserProfile.isChinese() once, when the class is first initialized. The methods in the nested
 * classes ask again on every call, so their text follows a later language change. The chat texts
 * in IM that mention a post look it up in TwDetailPool and append that post's message when it is
 * held there.
 */
package config;

import android.content.Context;

import model.TwDetailPool;

import profile.UserProfile;

public class cfg_Notice {
	public static final String NOT_WIFI_STATU = "非Wifi状态,请注意流量消耗";
	public static final String GET_DEVICE_FAIL = "Get System Device Fail !";
	public static final String NET_WORK_UNABLE=UserProfile.isChinese()?"请检查你的网络":"NetWork is disable!";
	public static final String DOWNLOAD_APP_ERROR=UserProfile.isChinese()?"下载失败":"Download APP Error!";
	public static final String SERVER_ERROR=UserProfile.isChinese()?"服务器错误":"Server Error !";
	public static final String CLICK_TOO_FREQUENTLY=UserProfile.isChinese()?"为了优化你的听歌体验，我们决定让你多听一会！":"为了优化你的听歌体验，我们决定让你多听一会！";
	public static final String NAME_IS_TOO_LONG=UserProfile.isChinese()?"昵称最多不超过15个字":"";  
	public static final String NAME_IS_NOT_ALLOW_EMPTY=UserProfile.isChinese()?"昵称不能为空":"";
	public static final String MOTTO_IS_NOT_ALLOW_EMPTY=UserProfile.isChinese()?"签名不能为空":"";
	public static final String READ_FILE_ERROR=UserProfile.isChinese()?"读取歌曲文件信息失败":"";
	public static final String PHONE_OR_PASSWORD_ERROR=UserProfile.isChinese()?"手机号或密码错误":"";
	
	
	/**
	 * Builds an invite text by splicing uname into a fixed sentence; a null uname is concatenated
	 * as the text "null".
	 */
	public static final String INVITE_MESSAGE_WECHAT(String uname){
		return "就想和你在M的聊天功能里边听歌边聊人生，请加@"+uname+" 为好友，就是我!";
	}

	public static final String INVITE_MESSAGE_QQ(String uname){
		return "就想和你在M的聊天功能里边听歌边聊人生，请加@"+uname+" 为好友，就是我!";
	}
	/**
	 * Uses the same splicing as the other invites, with a store link from cfgUrl appended after
	 * the closing sentence.
	 */
	public static final String INVITE_MESSAGE_WEIBO(String uname){
		return "发现Muzzik的新功能不光可以聊天关注男神女神的所有小动态还可以和ta一起听歌，赶紧搞起来，请搜@"+uname+" 添加好友，就是我! "+cfgUrl.QQ_APP_STORE;
	}
	
	/**
	 * Consecutive distinct IDs keep each kind of notification separate; posting again with the
	 * same ID through Android's NotificationManager replaces the earlier notification of that kind
	 * instead of adding another.
	 */
	public class notifiction_id {
		public static final int NOTIFICATION_ID_NORMAL = 16990721;
		public static final int NOTIFICATION_ID_PLAYER = 16990722;
		public static final int NOTIFICATION_ID_RECOMMAND_MUZZIKS = 16990723;
		public static final int NOTIFICATION_ID_UPDATE_TOPIC_DETAIL = 16990724;
		public static final int NOTIFICATION_ID_TWDETAIL = 16990725;
		public static final int NOTIFICATION_ID_TOPICDETAIL = 16990726;
		public static final int NOTIFICATION_ID_SEARCH_MUSIC = 16990727;
		public static final int NOTIFICATION_ID_WEBPAGE = 16990728;
		public static final int NOTIFICATION_ID_PRIVATE_CHAT = 16990729;

	}

	/**
	 * Three levels ordered not important (2) < normal (3) < important (4); the code here does not
	 * fix a unit.
	 */
	public class notice_time {
		public static final int NOTICE_TIME_NORMAL = 3;
		public static final int NOTICE_TIME_NOT_IMPORTANT = 2;
		public static final int NOTICE_TIME_IMPORTANT = 4;
	}

	
	public static class pushTw{
		public static final String PUSH_TW_SUCCESS_AROUND(){
			return UserProfile.isChinese()?"发送成功":"Post Success";
		}
		public static final String PUSH_TW_SUCCESS_TITLE(){
			return UserProfile.isChinese()?"发送成功":"Post Success";
		}
		public static final String PUSH_TW_FAIL_TITLE(){
			return UserProfile.isChinese()?"发送失败":"Post Error";
		}
		public static final String REMUZZIK_TW_SUCCESS_TITLE(){
			return UserProfile.isChinese()?"转发成功":"转发成功";
		}
		public static final String DELTE_REMUZZIK_TW_SUCCESS_TITLE(){
			return UserProfile.isChinese()?"取消转发成功":"取消转发成功";
		}
		
	}
	
	public static class TostMessage{
		public static String COPY(){
			return UserProfile.isChinese()?"已复制到剪贴板":"已复制到剪贴板";
		}
	}
	
	public static class replyTw{
		public static final String REPLY_TW_SUCCESS_ARROUND(){
			return UserProfile.isChinese()?"回复成功":"Reply Success";
		}

		public static final String REPLY_TW_SUCCESS_TITLE(){
			return UserProfile.isChinese()?"回复成功":"Reply Success";
		}
		
		public static final String REPLY_TW_SUCCESS_FAIL(){
			return UserProfile.isChinese()?"回复失败":"Reply Fail";
		}
		
	}
	
	public static class FollowState{
		public static String FOLLOW_SUCCESS(){
			return UserProfile.isChinese()?"关注成功":"关注成功";
		}
		public static String UN_FOLLOW_SUCCESS(){
			return UserProfile.isChinese()?"取消关注成功":"取消关注成功";
		}
		
	}
	
	
	public static class NotifyMessage{
		public static String PARTICIPATE_TOPIC(){
			return UserProfile.isChinese()?"刚刚有人参与了你发起的话题":"刚刚有人参与了你发起的话题";
		}
		
		public static String AT(){
			return UserProfile.isChinese()?"刚刚有人提到了你":"你有一条新回复";
		}
		
		public static String COMMENT(){
			return UserProfile.isChinese()?"你有一条新回复":"你有一条新回复";
		}

		public static String LIKE(){
			return UserProfile.isChinese()?"刚刚有人喜欢了你的Muzzik":"你有一条新回复";
		}

		public static String FOLLOW(){
			return UserProfile.isChinese()?"刚刚有人关注了你":"你有一条新回复";
		}

		public static String REMUZZIK() {
			return UserProfile.isChinese()?"刚刚有人转发了你的Muzzik":"你有一条新回复";
		}
	}
	
	/**
	 * Chat-related texts; the fields at the end of this class are public static but not final, so
	 * any code can reassign them at runtime.
	 */
	public static class IM{
		public static String NOTICE_ONLINE(String targetId){
		
				return "Ta回来了";
			
		}
		
		public static String NOTICE_OFFLINE(String targetId){
			
			return "Ta离开了";
		
	}
	public static String WATCH_USER_PROFILE(String targetId){
		
			return "Ta查看了你的个人主页";
		
	}
	 /**
	  * Looks the post up by msgid in TwDetailPool; when it is present, its cfg_key.KEY_MSG value
	  * is appended after a space, otherwise only the fixed sentence is returned.
	  */
	 public static String WATCH_MUZZIK(Context mContext,String targetId,String msgid){

	        	String content="";
	        	if (TwDetailPool.isContain(msgid)) {			
	    			// The cast throws ClassCastException if the stored value is not a String; a
	    			// null value is appended as the text "null".
	    			String msg=(String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MSG);
	    			content = "Ta查看了你的Muzzik "+ msg;
	    		} else {
	    			content = "Ta查看了你的Muzzik";
	    		}  
	        		
	        	return content;
	        }
	 /**
	  * Same lookup as WATCH_MUZZIK, with a listening sentence instead of a viewing one.
	  */
	 public static String PLAY_MUZZIK(Context mContext,String targetId,String msgid){

	        	String content="";
	        	if (TwDetailPool.isContain(msgid)) {
	    			
	    			String msg=(String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MSG);
	    			content = "Ta收听了你的Muzzik "+ msg;
	    		} else {
	    			content = "Ta收听了你的Muzzik";
	    		}
	        		
	        	return content;
	        }
	 
	 /**
	  * These remaining IM texts are fixed Chinese strings with no language check.
	  */
	 public  static String KICKED_OFFLINE = "账号在另一台设备登录,被踢下线";
	 public  static String UN_KNOWN_MESSAGE_TYPE="[未知消息类型,请升级到新版本]";
	 public  static String CONNECTED="连接服务器成功";
	 public  static String CONNECTING="正在连接...";
	 public  static String OFFLINE="连接不上服务器";
	 public  static String NO_CHAT_RECORD_NOTICE="你知道Muzzik最暖的功能是什么吗?";
	 public  static String FECTH_CHAT_LIST_FAIL="网络状况不好,获取对话列表失败";
	 public  static String PUSH_CONTENT_MUZZIK_MESSAGE="[Muzzik]";
	 public  static String PUSH_CONTENT_EMPTY_MESSAGE="";
	 public  static String NOTICE_PLAY_MUSIC_TITLE="Hi,我正在听";
	 public  static String NOTICE_LISTEN_TOGETHER="Hi,我们俩同时在听";
	 public  static String TITLE_LISTEN_TOGRTHER="你们正在一起听";
	 public  static String TYPING="正在输入...";
	 public  static String FOCUS_ON_U_ALREADY="你们都关注了对方的状态";
	 public  static String FOCUS_ON_U_JUST_NOW="Ta开始关注你的状态啦";
	 public  static String ENCOURAGE_LISTEN_TOGETHER="对,就这样,快去叫ta和你一起听吧!";
	 public  static String NOTICE_LISTEN_TOGETHER_HISTORY="我们曾一起听过";
	 public  static String NOT_SUPPORT_IM = "对方没有开通聊天功能";
	}
}
