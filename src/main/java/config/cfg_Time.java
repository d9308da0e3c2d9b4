/*
 * Holds timing and retry settings as public static ints, mostly in milliseconds as the 30 * 1000
 * style shows, with a few in seconds or as plain counts. Several values are derived from others
 * once, at class initialization. The sleep interval is kept in a package-private field and read
 * through a getter that falls back to the default.
 */
package config;

public class cfg_Time {
	public static int LONGEST_REFRESH_TIME = 30 * 1000;
	public static int PULL_DOWN_REQUEST_DISTANCE = 1 * 1000;
	public static int PULL_UP_REQUEST_MORE_DISTANCE = 500;
	public static int SHOTER_REFRESH_TIME = 2000;
	public static int HEADER_BAR_HIDE_DISTANCE = 2;
	public static int REQ_READ_AVATAR_DISTANCE = 3000;
	public static int TIMER_DEFAULT_DELAY_TIME = 3000;
	public static int TIMER_SERCH_MUSIC_DELAY_TIME = 100;
	public static int TIMER_CHECK_ACCOUN_DELAY_TIME = 3000;
	public static int TIMER_SERVICE_DELAY_TIME = 1000;
	public static int TIMER_REPLYTW_INPUT_DELAY_TIME = 500;
	public static int TIMER_WHIT_FOR_OTHER_UPLOAD = 10000;
	public static int TIMER_WHIT_FOR_OTHER_DOWNLOAD = 2000;
	/**
	 * 3 * 3600 * 1000 = 10,800,000, well inside int range.
	 */
	public static int TIMER_SLEEP_MODE = 3 * 3600 * 1000; // 默认3小时
	public static int TIMER_RELOGIN_DISTANCE = 30000;
	/**
	 * These two are counts of attempts, not times.
	 */
	public static int MAX_RETRY_PUSHTW_TIMES = 10;
	public static int MAX_REPLY_RETRY_TIMES = 10;
	public static int DELAY_DISTRIBUTE_TASK_TIME = 60 * 1000;
	public static int TIMER_DIS_HOME_PAGE_CONTROL_PLAYER = 1 * 1000;
	public static int TIMER_DIS_HOME_PAGE_HIDE_PLAYER = 800;
	public static int TIMER_DIS_TITLE_SHOW_PLAYLIST = 700;
	public static int TIMER_RECOMMAND_CONTROL_PLAYER = 1500;
	public static int TIMER_DIS_PLAY_LIST = 1500;
	public static int TIMER_SHOW_PLAY_LIST = 500;
	public static int TIMER_DETAIL_PAGE_CONTROL_PLAYER = 500;
	
	public static int TIMER_IN_CASE_OF_DOWNLOAD_FAIL = 30000;
	public static int TIMER_FAST_CHECK_IN_CASE_OF_DOWNLOAD_FAIL = 3 * 1000;
	public static int TIMER_LOCAL_CHECK_IN_CASE_OF_DOWNLOAD_FAIL = 10000;
	
	
	public static int TIMER_DISTANCE_HIDE_CHOSE_PLAY_LIST = 1 * 1000; 
	public static int TIMER_SHOW_TITLE_PLAYLIST = 1700;
	public static int TIMER_HIDE_TITLE_PLAYLIST = 1650;
	public static int TIMER_SHOW_PLAYER = 1500;
	public static int TIMER_HIDE_PLAYER = 1200;
	public static int TIMER_BEFORE_HIDE_PLAYER = 500;
	/**
	 * Computed once at class initialization as 1500 - 390 = 1110; because these fields are not
	 * final, reassigning TIMER_SHOW_PLAYER later does not update this value. It must stay declared
	 * below TIMER_SHOW_PLAYER, since Java rejects a forward reference in a static initializer.
	 */
	public static int TIMER_BEFORE_SHOW_PLAYER = TIMER_SHOW_PLAYER-390;

	/**
	 * In seconds, not milliseconds: 60 * 60 * 24 * 7 = 604800.
	 */
	public static int TIME_DISTANCE_PUSH = 60 * 60 * 24 * 7;// 7天
	public static int RESEND_IM_MESSAGE = 10000;

	
	
	/**
	 * Also fixed at class initialization: 1500 + 580 = 2080.
	 */
	public static int  SHOW_NEW_CHAT_INFO=TIMER_SHOW_PLAYER+580;
	public static int  SHOW_NEW_CHAT_INFO_WITH_KEYBOARD=800;
	public static int  PING_STATU_EXPIRE_LIMIT=60;  //1分钟
	/**
	 * In seconds: 5 * 60 = 300; it follows PING_STATU_EXPIRE_LIMIT only at initialization.
	 */
	public static int  ON_LINE_STATU_EXPIRE_LIMIT=5*PING_STATU_EXPIRE_LIMIT; //5分钟  
	/**
	 * The same minute converted to milliseconds, 60 * 1000 = 60000.
	 */
	public static int  PING_TIME_EXPIRE_LIMIT=PING_STATU_EXPIRE_LIMIT*1000;  //1分钟
	/**
	 * Treats 0 as unset and returns TIMER_SLEEP_MODE, so setSleepTime(0) restores the default; any
	 * other value, including a negative one, is returned unchanged.
	 */
	public static int getSleepTime(){
		 return sleep_time==0?TIMER_SLEEP_MODE:sleep_time;
	 }
	  public static void setSleepTime(int sleep_time_){
		 sleep_time=sleep_time_;;
	 }
	 /**
	  * Starts at the 10,800,000 default; it is declared after TIMER_SLEEP_MODE, so its initializer
	  * reads the already computed value.
	  */
	 static int sleep_time=TIMER_SLEEP_MODE;
	 
	 
	 
	 
	public class PLAY_NOTICE_TIMER {
		public static final int TIMER_DISTANCE_SHOW_CONTROL_AREA = 4000;
		public static final int TIMER_APPEAR_ARROW_POSITION = 1000;
		public static final int TIMER_WAIT_ARROW_POSITION_ROLL_BACK = 400;
		public static final int TIMER_DISAPPEAR_ARROW_POSITION = 500;

		public static final int TIMER_APPEAR_PLAY_POSITION = 1000;
		public static final int TIMER_WAIT_PLAY_POSITION_ROLL_BACK = 200;
		public static final int TIMER_DISAPPEAR_PLAY_POSITION = 200;

		public static final int TIMER_PLAY_NOTICE_HIDE_CONTROL = 4000;

	}

	/**
	 * Uses the same 3/2/4 scale as cfg_Notice.notice_time.
	 */
	public class TOAST_TIMER {
		public static final int TYPE_NORMAL = 3;
		public static final int TYPE_NOT_IMPORTANT = 2;
		public static final int TYPE_IMPORTANT = 4;

	}

	
	public class HomePageTileBar {
		public final static int TIMER_SLOW_HIDE_BAR = 2 * 1000;
		public final static int TIMER_SLOW_SHOW_BAR = 2 * 1000;
		public final static int TIMER_SHOW_BAR = 200;
		public final static int TIMER_HIDE_BAR = 200;
	}

	public class TITLE_SHOW_TIMER {
		public final static int TIMER_SHOW_TITILE = 2000;
		public final static int TIMER_SHOW_NOTICE = 6000;
		public final static int TIMER_APPEAR_TITLE = 2000;
		public final static int TIMER_APPEAR_NOTICE = 1500;
		public final static int TIMER_SHOW_CHECK = 1 * 1000;
	}

	public class CacheExistTime {
		public static final int TIMER_IMAGE_EXIST_TIME = 1 * 60;
		public static final int TIMER_AVATAR_EXIST_TIME = 5 * 60;
		public static final int TIMER_MESSAGE_EXIST_TIME = 2 * 60;
	}

	/**
	 * The _WHEN_PLAY value is one tenth of the other, 100 against 1000.
	 */
	public class PLAY_SERVICE {
		public static final int TIMER_PLAY_SERVICE = 1000;
		public static final int TIMER_PLAY_SERVICE_WHEN_PLAY = 100;
	}
	
	
	/**
	 * These evaluate to 60000 and 300000.
	 */
	public class CHECK_NOTIFICATION_TIMER{
		public static final int CHECK_RECOMMAND_CONTENT = 60 * 1000 * 1;
		public static final int CHECK_RECOMMAND_MUZZIKS = 60 * 1000 * 5;
	}
}
