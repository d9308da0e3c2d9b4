/*
 * Renders one feed card: an optional title, the message text, the song name and artist, a play
 * button and a like counter, all themed by a colour code. setData reads a HashMap keyed by cfg_key
 * and sets iColor and mark_msgid before the text, music and button helpers run, because they rely
 * on both values. Message text comes from MessagePool when already rendered; otherwise the raw
 * text is shown and a render request is posted to message_queue, so register should be called
 * before setData. Clicking play looks the entry up in TwDetailPool and either toggles the current
 * track or builds a PlayTask and posts a play request to BackgroundService. playState caches the
 * last applied player state so updateUI redraws the button only on change.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.PlayMuzzikMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_Error;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_Operate;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import model.TwDetailPool;

import profile.UserProfile;
import profile.WatchOnlineProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.FileHelper;
import util.data.ConfigHelper;
import util.data.PlayClickTime;
import util.data.lg;
import util.net.Analyser;
import util.ui.FontHelper;
import util.ui.MessagePool;
import util.ui.UIHelper;

/**
 *  这个类是Muzzik标准帧主体
 * */
public class NewSqureItem extends RelativeLayout
{
	
	public Handler message_queue;
	
	RelativeLayout title_area;
	TextView title;
	SectionClickableTextView msg_has_title,msg_has_not_title;
	
	//音乐帧
	RelativeLayout music_bar;
	TextView music_name,music_artist;
	NewSqurePlayButton play;
	
	//点赞总数
	LinearLayout like;
	TextView like_sum;
	
	// 区分不同AcitviyButton的唯一标识
	String tag;
	
	/**
	 * Colour code: 1 selects the pink drawables, 2 orange, and any other value blue.
	 */
	public int iColor = 3;
	
	/**
	 * Message id that keys TwDetailPool, MessagePool and the play request; an empty value makes
	 * updateMessage skip re-rendering.
	 */
	public String mark_msgid = "";
	
	/**
	 * Time of the last accepted play click in milliseconds. It starts at 0, so the first click
	 * always passes the 1000 ms throttle.
	 */
	long last_click_time  = 0;
	
	/**
	 * Last player state applied to the button, or -1 before any update, so the first
	 * UpdatePlayerState always redraws.
	 */
	int playState = -1;
	
	public NewSqureItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.new_squre_item,this);
				
		initPannel();
		
	}
	
	public NewSqureItem(Context context) 
	{
		this(context, null);
	}
	
	public void initPannel()
	{
		// 标题样式
		title_area = (RelativeLayout)findViewById(R.id.title_area);
		title = (TextView)findViewById(R.id.title);
		// 消息
		msg_has_title = (SectionClickableTextView)findViewById(R.id.msg_has_title);
		msg_has_not_title = (SectionClickableTextView)findViewById(R.id.msg_has_not_title);
		// 歌名
		music_bar = (RelativeLayout)findViewById(R.id.music_bar);
		music_name = (TextView)findViewById(R.id.music_name);
		music_artist = (TextView)findViewById(R.id.music_artist);
		play = (NewSqurePlayButton)findViewById(R.id.play);
		play.setOnClickListener(new OnClickListener(){
			@Override
        	public void onClick(View arg0) 
        	{
				clickPlayButton();		
        	}
		});
		
		// 初始化字体部分
		// 标题字体设置
		UIHelper.InitTextView(getContext(), title, 2, 13.0f,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
		// 正文字体设置
		UIHelper.InitTextView(getContext(), msg_has_title, 3, 15.0f, "");
		msg_has_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		UIHelper.InitTextView(getContext(), msg_has_not_title, 3, 15.0f, "");
		msg_has_not_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		
		// 歌名/歌手字体设置
		UIHelper.InitTextView(getContext(), music_artist, 1, 12.5f,cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(getContext(), music_name, 1, 14.5f,cfg_Font.FontColor.WHITE, "");
		
		//点赞总数
		like = (LinearLayout)findViewById(R.id.moved);
		like_sum = (TextView)findViewById(R.id.like_sum);
		like_sum.setTextColor(cfg_Font.FontColor.WHITE);
		like_sum.setTextSize(9);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(),like_sum);
		
		// Hidden until UpdateLikeSum finds a positive cached count.
		like.setVisibility(View.GONE);
	}
	
	public void register(Handler msg , String str)
	{
		message_queue = msg;
		tag = str;
	}
	
	/**
	 * Precondition: KEY_MUSICCOLOR must map to an Integer, because unboxing a null value throws.
	 * The order matters: iColor and mark_msgid are set first because InitMessage, UpdateMusicInfo,
	 * updateButton and UpdateLikeSum all read them.
	 */
	public void setData(HashMap<String,Object> data,boolean isScrollFast,boolean isScrollSlow,boolean isScrollVerySlow)
	{
		
		// 初始化颜色
		iColor = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);
		
		// 获得点赞总数的唯一标识
		mark_msgid = (String)data.get(cfg_key.KEY_MSGID);
		
		// 初始化标题/正文
		if(data.containsKey(cfg_key.KEY_TITLE))
		{
			InitMessage((String)data.get(cfg_key.KEY_MSG),(String)data.get(cfg_key.KEY_TITLE));
		}
		else
		{
			InitMessage((String)data.get(cfg_key.KEY_MSG),"");
		}
		
		// 初始化音乐
		UpdateMusicInfo((String)data.get(cfg_key.KEY_MUSICNAME),(String)data.get(cfg_key.KEY_MUSICARTIST));
		
		// 更新按钮样式
		updateButton();
		
		// 获得点赞总数
		UpdateLikeSum();
	}
	
	public void updateUI()
	{
		updateMessage();
		UpdatePlayerState();
		UpdateLikeSum();
	}
	
	private void UpdateLikeSum()
	{
		// The like count is shown only when the entry is cached and its KEY_MOVEDSUM is above
		// zero. For example, a count of 12 with iColor 2 gives the orange background and the text
		// "12".
		if(!TwDetailPool.isContain(mark_msgid))
		{
			like.setVisibility(View.GONE);
		}
		else
		{
			// 获取点赞总数
			int cache_like_sum = (Integer)(TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MOVEDSUM));
			
			if(cache_like_sum > 0)
			{
				switch(iColor)
				{
					case 1:
					{
						like.setBackgroundResource(R.drawable.bg_new_squre_like_pink);
						break;
					}
					case 2:
					{
						like.setBackgroundResource(R.drawable.bg_new_squre_like_orange);
						break;
					}
					default:
					{
						like.setBackgroundResource(R.drawable.bg_new_squre_like_blue);
						break;
					}
				}
				like_sum.setText(cache_like_sum+"");
				like.setVisibility(View.VISIBLE);
			}
			else
			{
				like.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateMessage()
	{
		// 更新文字部分的代码
		if(!DataHelper.IsEmpty(mark_msgid))
		{
			SectionClickableTextView hInstance;
			
			// InitMessage made exactly one of the two text views visible, so the visible one holds
			// the current message.
			if(msg_has_title.getVisibility() == View.VISIBLE)
			{
				hInstance = msg_has_title;
			}
			else
			{
				hInstance = msg_has_not_title;
			}
			
			hInstance.scrollTo(0, 0);
			// 检查当前消息类型
			UIHelper.AssignmentTwContextMessage(getContext(),message_queue, hInstance, hInstance.getText().toString(), true, tag);
		}
	}
	
	/**
	 * 更新正文/设置标题
	 * */
	public void InitMessage(String message,String Strtitle)
	{
		// 当前消息是否已有处理好的内容
		SpannableString spannableString = MessagePool.getMessage(mark_msgid);
		
		SectionClickableTextView hInstance = msg_has_title;
		
		// An empty title hides both the titled text view and the title bar, and the message goes
		// to the untitled view instead.
		if(DataHelper.IsEmpty(Strtitle))
		{
			msg_has_title.setVisibility(View.GONE);
			title_area.setVisibility(View.GONE);
			
			hInstance = msg_has_not_title;
		}
		else
		{
			msg_has_not_title.setVisibility(View.GONE);
			title_area.setVisibility(View.VISIBLE);
			title.setText(Strtitle);
			
			switch(iColor)
			{
				case 1:
				{
					title_area.setBackgroundResource(R.drawable.bg_muzzik_title_pink);
					break;
				}
				case 2:
				{
					title_area.setBackgroundResource(R.drawable.bg_muzzik_title_orange);
					break;
				}
				default:
				{
					title_area.setBackgroundResource(R.drawable.bg_muzzik_title_blue);
					break;
				}
			}
		}
		
		// The card is reused for different entries, so visibility, single-line mode and scroll
		// position are reset on each call to clear the previous entry's state.
		hInstance.setVisibility(View.VISIBLE);
		
		// 滑动前强制单行
		hInstance.setSingleLine();
		
		// 滑动前强制设置滑动尺为初始态
		hInstance.scrollTo(0, 0);
				
		// 如果已有处理好的消息内容
		if(spannableString != null)
		{
			hInstance.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			hInstance.setText(spannableString);
		}
		else
		{
			// 请求加载消息内容
			if(message_queue != null)
			{
				// Asks the owner of message_queue to render this message id from offset 0. Until
				// it does, the raw text is shown, and if no Handler is registered no request is
				// sent.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_MSGID,mark_msgid);
				bundle.putInt(cfg_key.KEY_OFFSET, 0);
				msg.what = cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE;
				msg.obj = bundle;
				message_queue.sendMessage(msg);
			}
			
			if(!DataHelper.IsEmpty(message))
			{
				hInstance.setText(message);
			}
			else
			{
				hInstance.setText("");
			}
		}
	}
	
	//更新带颜色的信息
	public void UpdateMusicInfo(String name,String artist)
	{
		// Applies the same colour choice to the like badge, the play button, the music labels and
		// the card's own background selector; exceptions from setting the background are ignored.
		switch(iColor)
		{
			case 1:
			{
				like.setBackgroundResource(R.drawable.bg_new_squre_like_pink);
				play.setPink();
				
				UIHelper.AssignmentMusicItemPink(getContext(),music_name, music_artist, name, artist);
				try{
				setBackgroundResource(R.drawable.selector_new_squre_pink);
				} catch (Exception e){}
				break;
			}

			case 2:
			{
				like.setBackgroundResource(R.drawable.bg_new_squre_like_orange);
				play.setOrange();
				
				UIHelper.AssignmentMusicItemOrange(getContext(),music_name, music_artist, name, artist);
				try{
				setBackgroundResource(R.drawable.selector_new_squre_orange);
				} catch (Exception e){}
				break;
			}
			default:
			{
				like.setBackgroundResource(R.drawable.bg_new_squre_like_blue);
				play.setBlue();
				
				UIHelper.AssignmentMusicItemBlue(getContext(),music_name, music_artist, name, artist);
				try{
				setBackgroundResource(R.drawable.selector_new_squre_blue);
				} catch (Exception e){}
				break;
			}
		
		}
	}
			
	/** 点击播放按键所触发的一系列操作 */
	private void clickPlayButton()
	{
		// 判断是否已缓存此帧对应的数据
		if(TwDetailPool.isContain(mark_msgid))
		{
			long current_click_time = System.currentTimeMillis();
			
			// 限频
			if(current_click_time - last_click_time < 1000)
				return;
			
			Analyser.submitUserActionToUmeng(getContext(),tag, cfg_key.UserAction.KEY_UA_PLAY);
			
			last_click_time = current_click_time;
			
			HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
			
			// 设定PlayId
			String filePath = (String)data.get(cfg_key.KEY_FILEPATH);
			String playId = "";
			
			// A filePath naming an mp3 file is used as the play id; anything else falls back to
			// the message id, which is what isSamePlayPath compares against the current track.
			if(!DataHelper.IsEmpty(filePath) && FileHelper.isMp3FileName(filePath))
			{
				playId = filePath;
			}
			else
			{
				playId = mark_msgid;
			}
			
			if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), playId);
			
			// 与当前播放路径相同时切换播放/暂停
			if(DataHelper.isSamePlayPath(playId))
			{
				BackgroundService.PostEmptyMessage(17);
			}
			else
			{
				// 判断是否启动次数限制
				boolean isCheckTime = true;
				
				// The frequency limit is skipped for local mp3 paths, for paths inside the cache
				// directory, and for names that exist as files under it. An empty filePath is
				// replaced with the music hash and keeps the limit on.
				if(!DataHelper.IsEmpty(filePath))
				{
					if(FileHelper.isMp3FileName(filePath) || filePath.contains(UserProfile.getCacheDir()))
					{
						isCheckTime = false;	
					}
					else if(FileHelper.isFileExist(UserProfile.getCacheDir() + filePath))
					{
						isCheckTime = false;
					}
				}
				else
				{
					filePath = (String)data.get(cfg_key.KEY_MUSICHASH);
				}
				
				// PlayClickTime receives the current time in whole seconds.
				if(!isCheckTime || !PlayClickTime.isTooFrequently((int)(System.currentTimeMillis()/1000)))
				{
					if(lg.isDebug()) lg.i(lg.fromHere(), "playId", playId);
					if(lg.isDebug()) lg.i(lg.fromHere(), "filePath", filePath);
					if(lg.isDebug()) lg.i(lg.fromHere(), "Tag", tag);
					
					if(BackgroundService.message_queue !=null )
					{
						// 获取音乐帧时长信息
						int duration = 0;
						try
						{
							// Duration may be stored as an Integer or a String; an empty string
							// gives 0, and an unparsable string also leaves 0 because the
							// exception is caught.
							Object obj = data.get(cfg_key.KEY_MUSICDURATION);
							if(obj instanceof Integer)
								duration = (Integer)obj;
							else if(DataHelper.IsEmpty((String)obj))
								duration = 0;
							else
								duration = Integer.parseInt((String)obj);
						}
						catch(Exception e)
						{
							if(lg.isDebug())
								e.printStackTrace();
						}
						
						// 设定时长
						PlayService.setDuration(lg.fromHere(), duration);
						
						try
						{
							// 设定按键属性
							if(play.toString().length()>=50)
								PlayService.setClickButton(play.toString().substring(0,50));
							else
								PlayService.setClickButton(play.toString());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						// 取消监听关系
						IMHelper.CancelListenRelation(getContext());
						
						// 设定当前播放任务参数
						PlayTask task = new PlayTask();
						task.setInfo(tag,TwDetailPool.getTwDetailInfo(mark_msgid));
						PlayQueue.setCurrentTask(task);
						
						// bundle封装 KEY_PLAYTYPE KEY_FILEPATH KEY_MUSICHASH
						Bundle bundle = new Bundle();
						
						bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
						// In this bundle, KEY_FILEPATH carries the message id and KEY_MUSICHASH
						// carries the resolved filePath, which by now is either a path or the
						// music hash.
						bundle.putString(cfg_key.KEY_FILEPATH,mark_msgid);
						bundle.putString(cfg_key.KEY_MUSICHASH, filePath);
						
						// 消息封装
						Message msg = new Message();
						BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(msg,cfg_Operate.OperateType.PLAY_MUSIC, bundle));
						
						if(message_queue != null)
						{
							message_queue.sendEmptyMessage(12319);
						}
						
						// 对方正在收听时发送当前播放的乐弹
						String uid = (String)data.get(cfg_key.KEY_UID);
						// When the entry's author is watching this user, the cached detail for
						// this message is forwarded to them, unless it is empty or equals the
						// deleted marker.
						if(WatchOnlineProfile.isTargetWatchOnMe(getContext(),uid))
						{	
							String msg_playdetail = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail,getContext(),mark_msgid);
							if(!DataHelper.IsEmpty(msg_playdetail) && !msg_playdetail.equals(cfg_Error.msg_deleted))
								new PlayMuzzikMessageSender(getContext(), uid, Conversation.ConversationType.PRIVATE, msg_playdetail);
						}
					}
					else
					{
						if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
					}
				}
			}
		}
	}
	
	private void UpdatePlayerState()
	{
		// Redraws only when PlayService's state differs from the value last recorded in playState.
		if(PlayService.getCurrentState() != playState)
		{
			updateButton();
		}
	}
	
	public void updateButton()
	{
		playState = PlayService.getCurrentState();
		
		UIHelper.setPlayButtonState(play,mark_msgid,PlayService.getCurrentState());
	}

	/**
	 * Loading, Play, Stop and Pause update the button directly and record a state code, so the
	 * next UpdatePlayerState skips the redraw when PlayService reports that same code.
	 */
	public void Loading(){
		play.Loading();
		playState = 1;
	}
	
	public void Play(){
		play.Play();
		playState = 0;
	}
	
	public void Stop(){
		play.Stop();
		playState = 2;
	}
	
	public void Pause(){
		play.Stop();
		playState = 4;
	}
}
