/*
 * Defines integer layout ids for list rows and maps a card message type string to one of them. The
 * ids fall into families: feed and detail rows use 1 to 18, notification and IM rows reuse 1 to 9,
 * chat-room rows use values from 20 to 36, and the footer is 0. Because families overlap, an id is
 * only meaningful within the list that produced it. getViewType compares against keys from
 * cfg_key.
 */
package config;

public class cfg_viewType
{
	/**
	 * common muzzik layout
	 */
	public static final int VIEW_TYPE_NORMAL_MUZZIK = 1;
	/**
	 * common muzzik layout with fade effect
	 */
	public static final int VIEW_TYPE_NORMAL_MUZZIK_FADE = 2;
	/**
	 * muzzik with image layout
	 */
	public static final int VIEW_TYPE_MUZZIK_HAS_IMAGE = 3;
	/**
	 * muzzik with image layout with fade effect
	 */
	public static final int VIEW_TYPE_MUZZIK_HAS_IMAGE_FADE = 4;
	/**
	 * topic layout
	 */
	public static final int VIEW_TYPE_OPERATE_TOPIC = 5;
	/**
	 * music layout
	 */
	public static final int VIEW_TYPE_OPERATE_MUISC = 6;
	/**
	 * user layout
	 */
	public static final int VIEW_TYPE_OPERATE_USER = 7;
	/**
	 * operate muzzik card layout
	 */
	public static final int VIEW_TYPE_OPERATE_MUZZIK = 8;
	/**
	 * operate image muzzik card layout
	 */
	public static final int VIEW_TYPE_OPERATE_MUZZIK_HAS_IMAGE = 9;
	/**
	 * operate link layout
	 */
	public static final int VIEW_TYPE_OPERATE_LINK = 10;
	
	/**
	 * detail muzzik info
	 */
	public static final int VIEW_TYPE_DETAIL_TW_INFO = 11;
	/**
	 * reply info
	 */
	public static final int VIEW_TYPE_REPLY_ITEM = 12;
	public static final int VIEW_TYPE_REPLY_HAS_MUSIC_ITEM = 13;
	public static final int VIEW_TYPE_COMMENT_LOAD_FINISH = 14;
	public static final int VIEW_TYPE_COMMENT_TITLE = 15;
	/**
	 * user info
	 */
	public static final int VIEW_TYPE_USER_INFO	= 16;
	public static final int VIEW_TYPE_USER_OPTION = 17;
	/**
	 * no content
	 */
	public static final int VIEW_TYPE_HAS_NO_POST = 18;
	
	/**
	 * notifications
	 */
	public static final int VIEW_TYPE_IM_NOTIFY_POOL = 1;
	/**
	 * IM and NOTIFY ids share values with each other and with the feed ids above; for example 2 is
	 * VIEW_TYPE_NORMAL_MUZZIK_FADE, VIEW_TYPE_IM_PRIVATE_CHAT and VIEW_TYPE_NOTIFY_AT.
	 */
	public static final int VIEW_TYPE_IM_PRIVATE_CHAT = 2;
	public static final int VIEW_TYPE_NOTIFY_COMMENT  = 1;
	public static final int VIEW_TYPE_NOTIFY_AT  = 2; 
	public static final int VIEW_TYPE_NOTIFY_FOLLOW  = 3; 
	public static final int VIEW_TYPE_NOTIFY_LIKE  = 4; 
	public static final int VIEW_TYPE_NOTIFY_REMUZZIK  = 5; 
	public static final int VIEW_TYPE_NOTIFY_PARTICIPATE_TOPIC  = 6; 
	public static final int VIEW_TYPE_NOTIFY_FRIEND_IN  = 7;
	public static final int VIEW_TYPE_NOTIFY_FRIEND_AT = 8;
	public static final int VIEW_TYPE_NOTIFY_UPGRADE = 9;
	
    /*
     * Im Chat Room. Notice type
     */
    public static final int VIEW_TYPE_CHAT_OTHER_TEXT_MSG = 20;
    /**
     * Chat ids fall into two runs: 20 to 22, then the CHAT_SELF_ and later ids from 30 to 36.
     * Values 23 to 29 are unused, and VIEW_TYPE_CHAT_NOTICE_MUSIC_INFO is 33 though it is declared
     * between the two runs.
     */
    public static final int VIEW_TYPE_CHAT_OTHER_MUZZIK_MSG = 21;
 
    public static final int VIEW_TYPE_ENTER_ROOM = 22;
 
    public static final int VIEW_TYPE_CHAT_NOTICE_MUSIC_INFO = 33;
 
    public static final int VIEW_TYPE_CHAT_SELF_TEXT_MSG = 30;
    public static final int VIEW_TYPE_CHAT_SELF_MUZZIK_MSG = 31;
    public static final int VIEW_TYPE_GET_OUT_OF_ROOM = 32;
    public static final int VIEW_TYPE_SCAN = 34;
    
    public static final int VIEW_TYPE_LISTEN_TOGETHER_RECORD = 35;
	
	public static final int VIEW_TYPE_NOT_SUPPORT_IM = 36;
	
    /**
     * No other id in this class is 0, so the footer row never collides with a content row.
     */
    public static final int VIEW_TYPE_FOOTER = 0;
    
    /**
     * Maps a card message type to the view type used in the list view.
     */
    public static int getViewType(String msg_type)
    {
        // Defaults to VIEW_TYPE_NORMAL_MUZZIK, so any type matching none of the keys gets the
        // plain muzzik layout. A null msg_type throws NullPointerException at the first
        // comparison, because equals is called on msg_type itself. This method never returns the
        // fade, image, detail, notification or chat ids.
        int view_type = VIEW_TYPE_NORMAL_MUZZIK;
        if (msg_type.equals(cfg_key.KEY_TOPIC_CARD))
        {
            view_type = VIEW_TYPE_OPERATE_TOPIC;
        }
        else if (msg_type.equals(cfg_key.KEY_MUISC_CARD))
        {
            view_type = VIEW_TYPE_OPERATE_MUISC;
        }
        else if (msg_type.equals(cfg_key.KEY_USER_CARD))
        {
            view_type = VIEW_TYPE_OPERATE_USER;
        }
        else if (msg_type.equals(cfg_key.KEY_MUZZIK_CARD) || msg_type.equals(cfg_key.LUC.feedCard))
        {
            // Two keys, KEY_MUZZIK_CARD and LUC.feedCard, share this layout; for example a
            // feedCard message returns 8.
            view_type = VIEW_TYPE_OPERATE_MUZZIK;
        }
        else if (msg_type.equals(cfg_key.KEY_LINK_CARD))
        {
            // A KEY_LINK_CARD message returns 10.
            view_type = VIEW_TYPE_OPERATE_LINK;
        }
        return view_type;
    }
}
