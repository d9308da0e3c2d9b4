/*
 * Renders one square-feed post as a card with an optional title bar, a single-line message, track
 * name and artist, a cover image, a like-count badge, an upload progress bar and a play button,
 * all tinted pink, orange or blue by iColor. register supplies the handler and tag used for render
 * requests and analytics. setData binds one item, and updateUI refreshes a bound card in place.
 * The card reads shared state from TwDetailPool, MessagePool and PlayService. Pressing play
 * resolves a local or cached file, or falls back to network play, then posts a PLAY_MUSIC request
 * to BackgroundService.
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

import util.Animination.AnimationHelper;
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

public class NewSqureItemHasImageFade extends RelativeLayout
{
	/**
	 * Colour theme code: 1 selects pink, 2 orange, and any other value blue; setData overwrites it
	 * from KEY_MUSICCOLOR.
	 */
	public int iColor = 3;
	
	/**
	 * Id of the bound post; it keys lookups in TwDetailPool and MessagePool and is sent with
	 * render and play requests.
	 */
	public String mark_msgid = "";
	public String imageKey = "";
	
	/**
	 * Handler set by register; when null, render requests and the post-play notice are skipped.
	 */
	public Handler message_queue;
	String tag;
	
	RelativeLayout music_bar;
	TextView title, music_name, music_artist;
	MuzzikRelativeLayout image;
	RelativeLayout title_area;
	SectionClickableTextView msg_has_title;
	SectionClickableTextView msg_has_not_title;
	NewSqurePlayButton play;
	TextView like_sum;
	LinearLayout like;
	
	/**
	 * Hash of the bound track, set only when data holds KEY_MUSICHASH; updateProgress ignores
	 * progress for any other hash.
	 */
	String hashCode;
	View progresss;	
	
	/**
	 * Time in ms of the last accepted play press; presses within 1000 ms of it are dropped.
	 */
	long last_click_time = 0;
	/**
	 * Last play state drawn on the button, set by updateButton or by Loading, Play, Stop and Pause
	 * (1, 0, 2, 4); the initial -1 makes the first UpdatePlayerState redraw.
	 */
	int playState = -1;
	
	public NewSqureItemHasImageFade(Context context)
	{
		this(context, null);
	}
	
	public NewSqureItemHasImageFade(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.new_squre_item_has_image_fade, this);
		initPannel();
	}	

	/**
	 * Looks up and styles the child views of the inflated layout, so it must run after inflation;
	 * later methods rely on these fields. The like badge starts hidden.
	 */
	public void initPannel()
	{
		title_area = (RelativeLayout)findViewById(R.id.title_area);
		title = (TextView) findViewById(R.id.title);
		msg_has_title = (SectionClickableTextView) findViewById(R.id.msg_has_title);
		msg_has_not_title = (SectionClickableTextView) findViewById(R.id.msg_has_not_title);

		music_bar = (RelativeLayout) findViewById(R.id.music_bar);
		music_name = (TextView) findViewById(R.id.music_name);
		music_artist = (TextView) findViewById(R.id.music_artist);

		play = (NewSqurePlayButton) findViewById(R.id.play);
		play.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickPlayButton();
			}
		});

		image = (MuzzikRelativeLayout) findViewById(R.id.image);
		
		UIHelper.InitTextView(getContext(), title, 2, 13f,
					cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
		UIHelper.InitTextView(getContext(), msg_has_title, 3, 15f, "");
		msg_has_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		UIHelper.InitTextView(getContext(), msg_has_not_title, 3, 15f, "");
		msg_has_not_title.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		UIHelper.InitTextView(getContext(), music_artist, 1, 12.5f,
					cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(getContext(), music_name, 1, 14.5f,
					cfg_Font.FontColor.WHITE, "");
		
		like = (LinearLayout)findViewById(R.id.moved);
		like_sum = (TextView)findViewById(R.id.like_sum);
		like_sum.setTextColor(cfg_Font.FontColor.WHITE);
		like_sum.setTextSize(9);
		FontHelper.setTypeface_AvenirNextLTProDemi(getContext(), like_sum);
		like.setVisibility(View.GONE);
		
		progresss = findViewById(R.id.progress);
	}

	public void register(Handler msgQ, String Tag)
	{
		message_queue = msgQ;
		tag = Tag;
	}

	/**
	 * iColor and mark_msgid are assigned first because InitMessage, UpdateMusicInfo and
	 * UpdateLikeSum read them. KEY_MUSICCOLOR must hold an Integer, since unboxing a missing value
	 * throws. isScrollSlow decides whether CheckImage loads the image now.
	 */
	public void setData(HashMap<String, Object> data, boolean isScrollFast,
			boolean isScrollSlow, boolean isScrollVerySlow)
	{
		iColor = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);
		
		mark_msgid = (String)data.get(cfg_key.KEY_MSGID);
		if (data.containsKey(cfg_key.KEY_TITLE))
			InitMessage((String) data.get(cfg_key.KEY_MSG), (String) data.get(cfg_key.KEY_TITLE));
		else
			InitMessage((String) data.get(cfg_key.KEY_MSG), "");
		UpdateMusicInfo((String) data.get(cfg_key.KEY_MUSICNAME), (String) data.get(cfg_key.KEY_MUSICARTIST));
		if (data.containsKey(cfg_key.KEY_IMAGE))
		{
			imageKey = (String) data.get(cfg_key.KEY_IMAGE);
			CheckImage(isScrollFast, isScrollSlow);
		}
		else
		{
			// A null key keeps the image hidden on later CheckImage calls from updateUI.
			imageKey = null;
			image.setVisibility(View.GONE);
		}
		
		updateButton();
		UpdateLikeSum();
		
		// Progress is drawn only when both the hash and KEY_PROGRESS are present.
		if (data.containsKey(cfg_key.KEY_MUSICHASH))
		{
			hashCode = (String)data.get(cfg_key.KEY_MUSICHASH);
			if (data.containsKey(cfg_key.KEY_PROGRESS))
			{
				int uploadProgress = (Integer)data.get(cfg_key.KEY_PROGRESS);
				updateProgress(hashCode, uploadProgress);
			}
		}
	}
	
	/**
	 * Re-renders the message, redraws the button only if the player state changed, and loads the
	 * image by passing isScrollSlow as true.
	 */
	public void updateUI()
	{
		updateMessage();
		UpdatePlayerState();
		CheckImage(false, true);
		UpdateLikeSum();
	}	

	/**
	 * Shows the badge only when the post is cached in TwDetailPool and its KEY_MOVEDSUM count is
	 * above zero, tinted like the card; a count of 0 hides it.
	 */
	private void UpdateLikeSum()
	{
		if (!TwDetailPool.isContain(mark_msgid))
		{
			like.setVisibility(View.GONE);
			return;
		}
		int cache_like_sum = (Integer)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MOVEDSUM);
		if (cache_like_sum > 0)
		{
			switch (iColor)
			{
			case 1:					
				like.setBackgroundResource(R.drawable.bg_new_squre_like_pink);
				break;
			case 2:
				like.setBackgroundResource(R.drawable.bg_new_squre_like_orange);
				break;
			default:
				like.setBackgroundResource(R.drawable.bg_new_squre_like_blue);
				break;
			}
			
			like_sum.setText("" + cache_like_sum);
			like.setVisibility(View.VISIBLE);
		}
		else
		{
			like.setVisibility(View.GONE);
		}

	}

	/**
	 * Re-renders whichever message view InitMessage made visible, feeding its current text back
	 * through UIHelper; skipped when no post id is bound.
	 */
	private void updateMessage()
	{
		if (!DataHelper.IsEmpty(mark_msgid))
		{
			SectionClickableTextView hInstance = msg_has_title;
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
					message_queue, hInstance,
					hInstance.getText().toString(), true, tag);
		}
	}

	/**
	 * A non-empty title shows the title bar and uses msg_has_title, while an empty one hides both
	 * and uses msg_has_not_title. A pre-rendered SpannableString from MessagePool is shown with
	 * link clicks enabled. Otherwise a REQUEST_RENDER_MESSAGE for offset 0 goes to message_queue,
	 * and the plain text is shown meanwhile.
	 */
	public void InitMessage(String message, String Strtitle)
	{
		SpannableString spannableString = MessagePool.getMessage(mark_msgid);
		
		SectionClickableTextView hInstance = msg_has_title;
		if (DataHelper.IsEmpty(Strtitle))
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
				title_area.setBackgroundResource(R.drawable.bg_muzzik_title_pink);
				break;
			case 2:
				title_area.setBackgroundResource(R.drawable.bg_muzzik_title_orange);
				break;
			default:
				title_area.setBackgroundResource(R.drawable.bg_muzzik_title_blue);
				break;
			}
		}
		hInstance.setVisibility(View.VISIBLE);
		hInstance.setSingleLine();
		// Resets any scroll offset left from text this view showed before.
		hInstance.scrollTo(0, 0);

		if (spannableString != null)
		{
			hInstance.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod
					.getInstance_2());
			hInstance.setText(spannableString);
		}
		else
		{
			if (message_queue != null)
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_MSGID, mark_msgid);
				bundle.putInt(cfg_key.KEY_OFFSET, 0);
				msg.what = cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE;
				msg.obj = bundle;
				message_queue.sendMessage(msg);				
			}
			
			// An empty message clears the view's old text.
			if (!DataHelper.IsEmpty(message))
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
	 * Applies the theme to the play button, the track labels and the card background selector; a
	 * failure setting the background is swallowed, and the labels stay set.
	 */
	public void UpdateMusicInfo(String name, String artist)
	{
		switch(iColor)
		{				
		case 1:
			play.setPink();
			UIHelper.AssignmentMusicItemPink(getContext(),
						music_name, music_artist, name, artist);
			try
			{
				setBackgroundResource(R.drawable.selector_new_squre_pink);
			}
			catch (Exception e)
			{ }
			break;
		case 2:
			play.setOrange();
			UIHelper.AssignmentMusicItemOrange(getContext(),
						music_name, music_artist, name, artist);
			try
			{
				setBackgroundResource(R.drawable.selector_new_squre_orange);
			}
			catch (Exception e)
			{ }
			break;
		default:
			play.setBlue();
			UIHelper.AssignmentMusicItemBlue(getContext(),
					music_name, music_artist, name, artist);
			try
			{
				setBackgroundResource(R.drawable.selector_new_squre_blue);
			}
			catch (Exception e)
			{ }					
			break;
		}
	}

	/**
	 * Shows the image area only when imageKey is non-empty. With isScrollSlow false it skips
	 * loading and blanks the area to white, clearing the tag only if one is set. Otherwise
	 * UIHelper loads the image: result 0 runs AnimationHelper.addImageShowOutAnimation, -1 blanks
	 * to white, and any other result leaves the view as UIHelper set it. Exceptions are printed
	 * only in debug builds.
	 */
	public void CheckImage(boolean isFling, boolean isScrollSlow)
	{
		if (DataHelper.IsEmpty(imageKey))
		{
			image.setVisibility(View.GONE);
		}
		else
		{
			image.setVisibility(View.VISIBLE);
			if (!isScrollSlow)
			{
				if (image.getTag() != null)
				{
					image.setBackgroundResource(R.color.white);
					image.setTag(null);
				}
			}
			else
			{
				try
				{
					if (isScrollSlow)
					{
						int load_state = UIHelper.AssignMuzziklImage(image, imageKey, 8280);
						if (load_state == 0)
						{
							AnimationHelper.addImageShowOutAnimation(image);
						}
						else if (-1 == load_state)
						{
							image.setBackgroundResource(R.color.white);
						}
					}
					else
					{
						image.setBackgroundResource(R.color.white);
						image.setTag(null);
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Ignores the press when the post is not in TwDetailPool or came within 1000 ms of the last
	 * accepted one. playId is the stored file path when it has an mp3 name, else the post id. If
	 * that matches what is playing, only empty message 17 is posted to BackgroundService.
	 */
	private void clickPlayButton()
	{
		if (!TwDetailPool.isContain(mark_msgid))
			return;
		long tick = System.currentTimeMillis();
		if (tick - last_click_time < 1000)
			return;
		Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
		last_click_time = tick;
		HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
		String playId = null;
		String filePath = (String) data.get(cfg_key.KEY_FILEPATH);
		if (DataHelper.IsEmpty(filePath) || !FileHelper.isMp3FileName(filePath))
		{
			playId = mark_msgid;
		}
		else
		{
			playId = filePath;
		}
		if (lg.isDebug())
			lg.i(lg.fromHere(),
					lg._FUNC_(), playId);
		// 与当前正在播放的歌曲相同
		if (DataHelper.isSamePlayPath(playId))
		{
			BackgroundService.PostEmptyMessage(17);
		}
		else
		{
			// An empty path falls back to the track hash and still needs the network. An mp3 name,
			// or a path already under the cache dir, is local. Any other path is local only if
			// cacheDir + path exists; for example, path "a/b" with cache dir "/c/" is checked as
			// "/c/a/b".
			boolean intentToPlayFromNet = true;
			if (DataHelper.IsEmpty(filePath))
			{
				Object o = data.get(cfg_key.KEY_MUSICHASH);
				filePath = (String) o;
			}
			else
			{
				if (!FileHelper.isMp3FileName(filePath)
						&& !filePath.contains(UserProfile
									.getCacheDir()))
				{
					String savePath = UserProfile
								.getCacheDir()
								+ filePath;
					if (FileHelper.isFileExist(savePath))
					{
						intentToPlayFromNet = false;
					}
				}
				else
				{
					intentToPlayFromNet = false;
				}
			}

			if (intentToPlayFromNet)
			{
				// Network plays are further rate-limited by PlayClickTime, which takes the time in
				// whole seconds.
				int now = (int) (System.currentTimeMillis() / 1000);
				if (PlayClickTime.isTooFrequently(now))
				{ return; }
			}

			if (lg.isDebug())
			{
				lg.i(lg.fromHere(), "playId",
						playId);
				lg.i(lg.fromHere(), "filePath",
						filePath);
				lg.i(lg.fromHere(), "Tag", tag);
			}

			if (BackgroundService.message_queue != null)
			{
				// Duration may arrive as an Integer or a numeric String; an empty string or a
				// parse failure leaves 0.
				int duration = 0;
				try
				{
					Object o = data.get(cfg_key.KEY_MUSICDURATION);
					if (o instanceof Integer)
					{
						duration = (Integer) o;
					}
					else if (DataHelper.IsEmpty((String) o))
					{
						duration = 0;
					}
					else
					{
						duration = Integer
									.parseInt((String) o);
					}
				}
				catch (Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				PlayService.setDuration(
							lg.fromHere(), duration);
				try
				{
					// The button's toString is cut to its first 50 characters before being passed
					// to PlayService.
					if (play.toString().length() >= 50)
					{
						PlayService
									.setClickButton(play.toString()
												.substring(0,
															50));
					}
					else
					{
						PlayService
									.setClickButton(play
												.toString());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				IMHelper.CancelListenRelation(getContext());
				// The current task is registered before the PLAY_MUSIC message is posted. The
				// bundle carries the post id under KEY_FILEPATH and the resolved path or hash
				// under KEY_MUSICHASH.
				PlayTask task = new PlayTask();
				task.setInfo(tag,
							TwDetailPool.getTwDetailInfo(mark_msgid));
				PlayQueue.setCurrentTask(task);
				Bundle bundle = new Bundle();
				bundle.putString(cfg_key.KEY_PLAYTYPE,
							cfg_key.KEY_PLAYBYID);
				bundle.putString(cfg_key.KEY_FILEPATH,
							mark_msgid);
				bundle.putString(cfg_key.KEY_MUSICHASH,
							filePath);
				BackgroundService
							.PostMessage(DataHelper
										.bundlePackageToMessage(
													new Message(),
													cfg_Operate.OperateType.PLAY_MUSIC,
													bundle));
				
				// Notifies the card's handler with code 12319 after the play request.
				if (message_queue != null)
					message_queue.sendEmptyMessage(12319);

				// When WatchOnlineProfile.isTargetWatchOnMe holds for the post's uid, the cached
				// post detail is sent to that uid in a private conversation, unless the cache is
				// empty or equals the deleted marker.
				String uid = (String)data.get(cfg_key.KEY_UID);
				if (WatchOnlineProfile.isTargetWatchOnMe(getContext(), uid))
				{
					String cache = ConfigHelper.ReadConfig(
							cfg_cache.cacheMuzzikDetail,
							getContext(), mark_msgid);
					if (!DataHelper.IsEmpty(cache) && !cache.equals(cfg_Error.msg_deleted))
					{
						new PlayMuzzikMessageSender(getContext(),
								uid, Conversation.ConversationType.PRIVATE,
								cache);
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
	 * ui更新当前的播放状态
	 */
	private void UpdatePlayerState()
	{
		// Redraws only when PlayService reports a state different from playState, sparing repeat
		// work on each refresh.
		if (PlayService.getCurrentState() == playState)
		{ return; }
		else
		{
			updateButton();
		}
	}
	
	/**
	 * Records the state before drawing, so UpdatePlayerState can skip unchanged refreshes;
	 * UIHelper picks the button look from the bound post id and that state.
	 */
	public void updateButton()
	{
		playState = PlayService.getCurrentState();
		UIHelper.setPlayButtonState(play, mark_msgid, PlayService.getCurrentState());
	}	
	
	
	public void Loading()
	{
		play.Loading();
		playState = 1;		
	}
	
	public void Play()
	{
		play.Play();
		playState = 0;
	}
	
	public void Stop()
	{
		play.Stop();
		playState = 2;
	}
	
	/**
	 * Draws the stopped button face but records 4, keeping pause distinct from Stop's 2.
	 */
	public void Pause()
	{
		play.Stop();
		playState = 4;		
	}
	
	/**
	 * Draws the upload bar only for the bound track's hash; other or empty hashes are ignored. The
	 * bar spans the screen width less 45 dp and is 1.5 dp tall: on a 1080 px screen where 45 dp is
	 * 135 px, it is 945 px wide. A null drawable leaves the previous bar in place.
	 */
	public void updateProgress(String hash, int progress)
	{
		if (DataHelper.IsEmpty(hash) || DataHelper.IsEmpty(hashCode))
			return;
		if (!hashCode.equals(hash))
		{
			return;
		}
		
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(),
					lg._FUNC_(), "progress = " + progress);
		}
		
		int width = cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(), 45f);
		int height = DataHelper.dip2px(getContext(), 1.5f);

		Drawable d = null;
		switch (iColor)
		{
		case 1:					
			d = ImgHelper.makeNewSqurePinkProgress(width, height, progress);			 
			break;
		case 2:
			d = ImgHelper.makeNewSqureOrangeProgress(width, height, progress);
			break;
		default:
			d = ImgHelper.makeNewSqureBlueProgress(width, height, progress);
			break;
		}
				
		if (d != null)
			progresss.setBackgroundDrawable(d);
	}	

}
