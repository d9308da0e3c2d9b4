/*
 * Groups integer codes into nested classes: scroll direction, player model, loop mode, play state,
 * lyric cache, upload, cache loading, list refresh and play-queue source. The nested classes are
 * inner (non-static), but their members are compile-time constants, so code reads them as
 * cfg_state.PlayState.STATE_PLAY without any instance. Several groups use -1 for an unknown or
 * failed value. Numbers repeat across groups, so a value only has meaning within its own group.
 */
package config;

public class cfg_state
{
    /**
     * Only up and down carry a direction; -1 means none has been found yet.
     */
    public class ScrollState
    {
        public static final int SCROLL_DIRECTION_UNKNOWN = -1;

        public static final int SCROLL_DIRECTION_UP = 0;

        public static final int SCROLL_DIRECTION_DOWN = 1;
    }
    public class PlayerState
    {
        public static final int MODEL_UNKNOWN = -1;
        public static final int MODEL_MUZZIK   = 0;
        public static final int MODEL_LOCAL    = 1;
        public static final int MODEL_LIKE     = 2;
        public static final int MODEL_SEARCH   = 3;
    }
    public class PlayLoopState {

        public static final int LOOP = 0;
   
        public static final int SINGLE_RECYCLE = 1;
       
        public static final int SHUFFLE = 2;
    }
    /**
     * The values are not contiguous: 3 is unused and STATE_PAUSE is 4.
     */
    public class PlayState {
        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_PLAY = 0;

        public static final int STATE_LOADING = 1;

        public static final int STATE_STOP = 2;
        
        public static final int STATE_PAUSE = 4;
    }
    
    public class CacheLyricState
    {
        public static final int CACHE_LYRIC_NOT_EXIST = -1;
        public static final int CACHE_LYRIC_EXIST_EXACTLY = 0;
        public static final int CACHE_LYRIC_EXIST_BUT_NOT_EXACTLY = 1;
    }
    public class UploadState
    {
        public static final int UPLOAD_WATING = -1;
        public static final int UPLOADING = 1;
        public static final int UPLOAD_FINISH = 100;
    }
    
    public class LoadCacheState
    {
        public static final int LOAD_FAIL = -1;
        public static final int LOAD_SUCCESS = 0;
        public static final int LOAD_CACHE_NOT_EXPIRE = 1;
    }
    /**
     * As in PlayState, 3 is skipped and DONE is 4.
     */
    public class LisetViewSate
    {
        public static final int PULL_TO_REFRESH = 0;
        public static final int RELEASE_TO_REFRESH = 1;
        public static final int REFRESHING = 2;
        public static final int DONE = 4;
    }
    /**
     * Each number from 0 to 13 is used exactly once here, with -1 for unknown, though not in
     * declaration order. A new source should take 14 so that no two sources share a value.
     */
    public class PlayQueueState {
        public static final int UNKNOWN = -1;
        public static final int PLAY_IN_CACHE = 0;
        /*
         * 在新鲜事列表中播放
         */
        public static final int PLAY_IN_FEED = 2;
        /*
         * 在歌曲列表中播放
         */
        public static final int PLAY_IN_SONG_LIST = 4;
        /*
         * 在用户详情页播放
         */
        public static final int PLAY_IN_USER_DETAIL = 3;
        /*
         * 在歌曲点赞列表中播放
         */
        public static final int PLAY_IN_MY_LIKES = 6;
        /*
         * 在搜索列表中播放
         */
        public static final int PLAY_IN_SEARCH_RESULT = 7;
        /*
         * 转发列表
         */
        public static final int PLAY_IN_RECOMMAND = 9;
        public static final int PLAY_IN_MOVED_TWLIST = 5;
        /*
         * 单曲循环使用
         */
        public static final int PLAY_IN_SINGLE_LOOP = 10;
        /*
         * 话廓话题列表
         */
		public static final int PLAY_IN_SEARCH_TOPIC_RESULT = 11;
    	public static final int PLAY_IN_SQURE = 1;
    	public static final int PLAY_IN_LOCAL = 8;
    	public static final int PLAY_IN_MY_MUZZIK = 12;
    	public static final int PLAY_IN_EMPTY_INTRODUCE = 13;
    }
}
