/*
 * A feed list item that shows an optional colored title bar, a one-line message, the song name and
 * artist, a play button, a like count and a thin upload-progress strip. Everything is tinted by a
 * color code: 1 is pink, 2 is orange, and any other value is blue. setData fills the view from a
 * row map, and updateUI refreshes the message, play state and like count from shared pools such as
 * TwDetailPool, MessagePool and PlayService. The owner calls register to supply the Handler and
 * tag; InitMessage and clickPlayButton skip sending to that Handler while it is null. Tapping play
 * resolves what to play, throttles the tap and posts a PLAY_MUSIC message to BackgroundService.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import config.cfg_Device;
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
import util.ui.ImgHelper;
import util.ui.MessagePool;
import util.ui.UIHelper;

public class NewSqureItemFade extends RelativeLayout
{
	/**
	 * Music hash taken from the row in setData; it is stored here and passed to updateProgress.
	 */
	String hashCode;
	RelativeLayout title_area;
	TextView title;
	SectionClickableTextView msg_has_title;
	SectionClickableTextView msg_has_not_title;
	RelativeLayout music_bar;
	TextView music_name;
	TextView music_artist;
	NewSqurePlayButton play;
	/**
	 * Color code read from the row in setData. The title, like badge, music bar and progress strip
	 * each pick pink for 1, orange for 2 and blue for anything else.
	 */
	public int iColor = 3;
	LinearLayout like;
	TextView like_sum;
	/**
	 * Message id keying TwDetailPool, MessagePool and the play request. It stays an empty string
	 * until setData runs, so clickPlayButton and UpdateLikeSum find nothing before then.
	 */
	public String	mark_msgid = "";
	View progresss;
	/**
	 * Time in milliseconds of the last play tap that was accepted, used for the one-second
	 * throttle.
	 */
	long last_click_time = 0;
	String tag;
	/**
	 * Last player state applied to the button. UpdatePlayerState compares it with PlayService so
	 * the button is redrawn only on a change. Its start value of -1 makes the first compare redraw
	 * unless the service also reports -1.
	 */
	int playState = -1;
	/**
	 * Owner's Handler set by register. It receives render requests and play notifications.
	 */
	public Handler message_queue;

	public NewSqureItemFade(Context context)
	{
		this(context, null);
	}

	public NewSqureItemFade(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The layout is inflated into this view before initPannel, because every findViewById
		// there needs the inflated children.
		LayoutInflater.from(context).inflate(R.layout.new_squre_item_fade, this);
		initPannel();
	}

	public void initPannel()
	{
		title_area = (RelativeLayout) findViewById (R.id.title_area);

		title=(TextView)findViewById(R.id.title);
		msg_has_title = (SectionClickableTextView) findViewById(R.id.msg_has_title);

		msg_has_not_title = (SectionClickableTextView) findViewById(R.id.msg_has_not_title);
		music_bar = (RelativeLayout) findViewById(R.id.music_bar);
		music_name = (TextView) findViewById(R.id.music_name);
		music_artist = (TextView) findViewById(R.id.music_artist);
		play = (NewSqurePlayButton) findViewById(R.id.play);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPlayButton();
			}
		});

		UIHelper.InitTextView(getContext(), title, 2, 13, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
		UIHelper.InitTextView(getContext(), msg_has_title, 3, 15, "");
		msg_has_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		UIHelper.InitTextView(getContext(), msg_has_not_title, 3, 15, "");
		msg_has_not_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		UIHelper.InitTextView(getContext(), music_artist, 1, 12.5f, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(getContext(), music_name, 1, 14.5f, cfg_Font.FontColor.WHITE, "");

		like = (LinearLayout)findViewById(R.id.moved);
		like_sum = (TextView)findViewById(R.id.like_sum);
		like_sum.setTextColor(cfg_Font.FontColor.WHITE);
		like_sum.setTextSize(9);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), like_sum);
		// Stays hidden until UpdateLikeSum finds a positive count for the current message.
		like.setVisibility(View.GONE);
		progresss = (View)findViewById(R.id.progress);
	}

	/*
	 *  注册一些必须的变量或句柄
	 */
	public void register(Handler msgQ, String Tag)
	{
		message_queue = msgQ;
		tag = Tag;
	}

	/*
	 *  从外部调用函数
	 */
	public void setData(HashMap<String, Object> data, boolean isScrollFast, boolean isScrollSlow, boolean isScrollVerySlow)
	{
		// 1. 更新颜色
		iColor = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);

		// 2. 更新消息
		mark_msgid = (String)data.get(cfg_key.KEY_MSGID);
		// mark_msgid and iColor were read just above, before InitMessage, which looks up
		// MessagePool by the id and picks the title color. Both keys must hold a String and an
		// Integer; a missing color unboxes null and throws. A title key selects the titled layout.
		if (data.containsKey(cfg_key.KEY_TITLE))
		{
			InitMessage((String)data.get(cfg_key.KEY_MSG),
						(String)data.get(cfg_key.KEY_TITLE));
		}
		else
		{
			InitMessage((String)data.get(cfg_key.KEY_MSG), "");
		}
			// 3. 更新音乐
		UpdateMusicInfo((String)data.get(cfg_key.KEY_MUSICNAME),
						(String)data.get(cfg_key.KEY_MUSICARTIST));

		// 4. 更新播放器状态
		updateButton();

		// 5. 更新Like
		UpdateLikeSum();

		// The progress strip is redrawn only when the row carries both a music hash and a
		// KEY_PROGRESS Integer.
		if (data.containsKey(cfg_key.KEY_MUSICHASH))
		{
			hashCode = (String)data.get(cfg_key.KEY_MUSICHASH);
			if (data.containsKey(cfg_key.KEY_PROGRESS))
			{
				int uploadProgress = (Integer) data.get(cfg_key.KEY_PROGRESS);
				updateProgress(hashCode, uploadProgress);
			}
		}

	}

	/*
	 *  更新UI,可以频繁调用
	 */
	public void updateUI()
	{
		// 1. 更新消息
		updateMessage();

		// 2. 更新播放
		UpdatePlayerState();

		// 3. 更新点赞数
		UpdateLikeSum();
	}

	/*
	 * 更新点赞数
	 */
	private void UpdateLikeSum()
	{
		// The count comes from the cached detail for this message. The badge shows only when that
		// count is above zero, and it is hidden when the message is not in the pool.
		if(TwDetailPool.isContain(mark_msgid))
		{
			// KEY_MOVEDSUM must hold an Integer; a missing value unboxes null and throws.
			int cache_like_sum = (Integer)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MOVEDSUM);
			if(cache_like_sum > 0)
			{
				switch(iColor)
				{
					case 1:
						like.setBackgroundResource(R.drawable.bg_new_squre_like_pink);
						break;
					case 2:
						like.setBackgroundResource(R.drawable.bg_new_squre_like_orange);
						break;
					default:
						like.setBackgroundResource(R.drawable.bg_new_squre_like_blue);
				}

				like_sum.setText(new StringBuilder(String.valueOf(cache_like_sum)).toString());
				like.setVisibility(View.VISIBLE);
			}
			else
			{
				like.setVisibility(View.GONE);
			}
		}
		else
		{
			like.setVisibility(View.GONE);
		}
	}


	private void updateMessage()
	{
		// Re-renders whatever text is already shown, in whichever of the two message views
		// InitMessage left visible.
		if(!DataHelper.IsEmpty(mark_msgid))
		{
			SectionClickableTextView hInstance = null;

			if (msg_has_title.getVisibility() == View.VISIBLE)
			{
				hInstance = msg_has_title;
			}
			else
			{
				hInstance = msg_has_not_title;
			}
			hInstance.scrollTo(0, 0);
			UIHelper.AssignmentTwContextMessage(getContext(),
												message_queue,
												hInstance,
												hInstance.getText().toString(),
												true,
												tag);
		}
	}



	/**
	 * Chooses the titled or untitled message view by whether Strtitle is empty. It then shows the
	 * pre-rendered spannable from MessagePool if one exists; otherwise it shows plain text and
	 * asks the owner to render it.
	 */
	public void InitMessage(String message, String Strtitle)
	{
		SpannableString spannableString = MessagePool.getMessage(mark_msgid);
		SectionClickableTextView hInstance = null;
		if (DataHelper.IsEmpty(Strtitle))
		{
			msg_has_title.setVisibility(View.GONE);
			hInstance = msg_has_not_title;
			title_area.setVisibility(View.GONE);
		}
		else
		{
			msg_has_not_title.setVisibility(View.GONE);
			hInstance = msg_has_title;
			title_area.setVisibility(View.VISIBLE);
			title.setText(Strtitle);
			switch(iColor)
			{
				case 1:
					title_area.setBackgroundResource(R.drawable.bg_muzzik_title_pink);;
					break;
				case 2:
					title_area.setBackgroundResource(R.drawable.bg_muzzik_title_orange);;
					break;
				default:
					title_area.setBackgroundResource(R.drawable.bg_muzzik_title_blue);
			}
		}
		hInstance.setVisibility(View.VISIBLE);
		// The message is a single scrolling line. The scroll is reset so text from an earlier row
		// does not show up part way along.
		hInstance.setSingleLine();
		hInstance.scrollTo(0, 0);

		if (spannableString != null)
		{
			// This movement method lets the clickable sections in the rendered spannable respond
			// to touches.
			hInstance.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			hInstance.setText(spannableString);
		}
		else
		{
			// The render request carries the message id and an offset of 0. In the meantime the
			// raw message is shown, and an empty or null message shows as "".
			if (message_queue != null)
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_MSGID,
								 mark_msgid);
				bundle.putInt(cfg_key.KEY_OFFSET,
							  0);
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

	/**
	 * Applies the color code to the like badge, the play button, the song labels and the selector
	 * background. Any exception from setBackgroundResource is caught and ignored.
	 */
	public void UpdateMusicInfo(String name, String artist)
	{

		switch(iColor)
		{
			case 1:
				like.setBackgroundResource(R.drawable.bg_new_squre_like_pink);
				play.setPink();
				UIHelper.AssignmentMusicItemPink(getContext(), music_name, music_artist, name, artist);
				try
				{
					this.setBackgroundResource(R.drawable.selector_new_squre_pink);
				}
				catch (Exception e)
				{

				}
				break;
			case 2:
				like.setBackgroundResource(R.drawable.bg_new_squre_like_orange);
				play.setOrange();
				UIHelper.AssignmentMusicItemOrange(getContext(), music_name, music_artist, name, artist);
				try
				{
					this.setBackgroundResource(R.drawable.selector_new_squre_orange);
				}
				catch (Exception e)
				{

				}
				break;
			default:
				like.setBackgroundResource(R.drawable.bg_new_squre_like_blue);
				play.setBlue();
				UIHelper.AssignmentMusicItemBlue(getContext(), music_name, music_artist, name, artist);
				try
				{
					this.setBackgroundResource(R.drawable.selector_new_squre_blue);
				}
				catch (Exception e)
				{

				}
		}

	}
	/*
	 * 开始播放
	 */
	private void clickPlayButton()
	{
		// Taps are ignored until the message's detail is in TwDetailPool.
		if(!TwDetailPool.isContain(mark_msgid))
		{
			return;
		}

		long tick = System.currentTimeMillis();

		// last_click_time moves only when a tap passes this check. For example, taps at 5000 ms
		// and 5700 ms differ by 700, so the second is dropped; a third tap at 6100 ms differs by
		// 1100 from 5000 and is accepted.
		if((tick - last_click_time) < 1000)
		{
			return;
		}
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		last_click_time = tick;

		boolean bIsInnerFilePath = true;
		HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
		String playId;
		String filePath = (String)data.get(cfg_key.KEY_FILEPATH);

		// An mp3 file path is used as the play id; otherwise the message id is used. If that id
		// matches the current play path, BackgroundService receives message 17 instead of a new
		// play request.
		if (!DataHelper.IsEmpty(filePath) && FileHelper.isMp3FileName(filePath))
		{
			playId = filePath;
		}
		else
		{
			playId = mark_msgid;
		}

		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), playId);
		}

		if(DataHelper.isSamePlayPath(playId))
		{
			BackgroundService.PostEmptyMessage(17);
		}
		else
		{
			// bIsInnerFilePath becomes false for an mp3 name or a path inside the cache directory.
			// Otherwise it is true unless the cache directory holds the file. With no path it
			// stays true, and the music hash is used as filePath.
			if (!DataHelper.IsEmpty(filePath))
			{
				if (FileHelper.isMp3FileName(filePath) ||
					filePath.contains(UserProfile.getCacheDir()))
				{
					bIsInnerFilePath = false;
				}
				else
				{
					bIsInnerFilePath = !FileHelper.isFileExist(UserProfile.getCacheDir() + filePath);
				}
			}
			else
			{
				filePath = (String)data.get(cfg_key.KEY_MUSICHASH);
			}
			if(bIsInnerFilePath)
			{
				// Only when bIsInnerFilePath is true, PlayClickTime may reject the tap. It is
				// given the time in whole seconds.
				if(PlayClickTime.isTooFrequently((int) (System.currentTimeMillis()/1000)))
				{
					return;
				}
			}

			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), "playId", playId);
				lg.i(lg.fromHere(), "filePath", filePath);
				lg.i(lg.fromHere(), "Tag", tag);
			}

			if(BackgroundService.message_queue != null)
			{
				// The duration may be stored as an Integer or as a numeric String. A missing or
				// unparsable value leaves 0.
				int duration = 0;
				try
				{
					Object duration_obj = data.get(cfg_key.KEY_MUSICDURATION);
					if (duration_obj instanceof Integer)
					{
						duration = (Integer) duration_obj;
					}
					else if(!DataHelper.IsEmpty((String)duration_obj))
					{
						duration = Integer.parseInt((String)duration_obj);
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				PlayService.setDuration(lg.fromHere(), duration);
				try
				{
					// The button's toString is cut to at most 50 characters before it is handed to
					// PlayService.
					if(play.toString().length() >= 50)
					{
						PlayService.setClickButton(play.toString().substring(0, 50));
					}
					else
					{
						PlayService.setClickButton(play.toString());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				IMHelper.CancelListenRelation(getContext());

				// The row's detail and the tag become the current PlayQueue task before the play
				// message is posted.
				PlayTask task = new PlayTask();
				task.setInfo(this.tag, TwDetailPool.getTwDetailInfo(mark_msgid));
				PlayQueue.setCurrentTask(task);

				Bundle bundle = new Bundle();
				// KEY_FILEPATH carries the message id here, and KEY_MUSICHASH carries the resolved
				// filePath or music hash.
				bundle.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
				bundle.putString(cfg_key.KEY_FILEPATH, mark_msgid);
				bundle.putString(cfg_key.KEY_MUSICHASH, filePath);

				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, bundle));
				if(message_queue != null)
				{
					message_queue.sendEmptyMessage(12319);
				}

				String uid = (String)data.get(cfg_key.KEY_UID);
				// When isTargetWatchOnMe returns true for the row's uid and cached detail exists
				// that is not the deleted marker, a PlayMuzzikMessageSender is built for a private
				// conversation with that uid.
				if(WatchOnlineProfile.isTargetWatchOnMe(getContext(), uid))
				{
					String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, getContext(), mark_msgid);
					if(!DataHelper.IsEmpty(cache) && !cache.equals(cfg_Error.msg_deleted))
					{
						PlayMuzzikMessageSender sender = new PlayMuzzikMessageSender(getContext(), uid, Conversation.ConversationType.PRIVATE, cache);
					}
				}
			}
			else
			{
				if(lg.isDebug())
				{
					lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
				}
			}
		}
	}

	/**
	 * 播放器状态变化时刷新播放按钮
	 */
	private void UpdatePlayerState()
	{
		if(PlayService.getCurrentState() != playState)
		{
			updateButton();
		}
	}

	/**
	 * Records the state it applies, so the next UpdatePlayerState redraws only on a change.
	 */
	public void updateButton()
	{
		playState = PlayService.getCurrentState();
		UIHelper.setPlayButtonState(play, mark_msgid, PlayService.getCurrentState());
	}

	/// 当前播放器状态为:正在缓冲
	public void Loading()
	{
		this.play.Loading();
		playState = 1;
	}

	/// 当前播放器状态为:正在播放
	public void Play()
	{
		this.play.Play();
		playState = 0;
	}

	/// 当前播放器状态为:播放停止
	public void Stop()
	{
		this.play.Stop();
		playState = 2;
	}

	/// 当前播放器状态为:播放暂停
	public void Pause()
	{
		// Pause shows the same button look as Stop, but it records state 4 instead of 2.
		this.play.Stop();
		playState = 4;
	}

	// 进度条调用
	public void updateProgress(String hashCode, int progress)
	{
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), "progress = " + progress);
		}
		// The strip spans the screen width minus 45dp and is 1.5dp tall. If dip2px scales by a
		// density of 3, a 1080px screen gives 1080 − 135 = 945px.
		int width = (cfg_Device.getWidth(getContext())) - DataHelper.dip2px(getContext(), 45);
		int height = DataHelper.dip2px(getContext(), 1.5f);
		Drawable d;
		switch(iColor)
		{
			case 1:
				d = ImgHelper.makeNewSqurePinkProgress(width, height, progress);
				break;
			case 2:
				d = ImgHelper.makeNewSqureOrangeProgress(width, height, progress);
				break;
			default:
				d = ImgHelper.makeNewSqureBlueProgress(width, height, progress);
		}
		// If no drawable is produced, the strip keeps its current background.
		if(d != null)
		{
			this.progresss.setBackgroundDrawable(d);
		}
	}
}
