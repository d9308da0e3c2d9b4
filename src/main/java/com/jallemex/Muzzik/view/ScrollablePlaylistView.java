/*
 * Shows a slide-in title strip whose marquee text names the current play queue and whose icon
 * toggles between a show and a close image. The strip moves horizontally with a Scroller: show()
 * scrolls to x = 0, while hide() and fastHide() scroll one device width away so the content sits
 * out of view. smoothScrollTo starts the animation and computeScroll steps it frame by frame. The
 * icon's state is kept in its view tag as a drawable id. register() must supply the Handler before
 * any click or retSetPlayListOption, because the delayed icon swaps are posted through it.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_Time;

import model.UserInfoPool;

import util.DataHelper;
import util.data.lg;

/**
 * 包含角标和名字的标题
 * 
 */
public class ScrollablePlaylistView extends LinearLayout {
	/**
	 * Shared between smoothScrollTo, which starts each animation, and computeScroll, which reads
	 * positions from it until it finishes.
	 */
	Scroller mScroller;

	String Tag = "ScrollablePlaylistView";
	String tag = "";
	Handler message_queue;
	public ScrollablePlaylistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ScrollablePlaylistView(Context context) {
		this(context, null);
	}
	/**
	 * Stores the Handler that later posts the delayed icon changes.
	 */
	public void register(Handler msgQ, String tag_)
	{
		message_queue = msgQ;
		tag = tag_;
	}
	AlwaysMarqueeTextView current_playlist_name;
	RelativeLayout current_playlist_name_area;
	RelativeLayout show_playlist;
	ImageView icon_control_playlist;
	/**
	 * The inflate must come first, because every findViewById below looks inside the inflated
	 * layout.
	 */
	public void initView() {
		inflate(getContext(), R.layout.scrollable_playlist_view, this);
		
		current_playlist_name = (AlwaysMarqueeTextView) findViewById(R.id.current_playlist_name);
		current_playlist_name.setTextSize(16);
		current_playlist_name.setTextColor(cfg_Font.FontColor.WHITE);
		
		show_playlist = (RelativeLayout) findViewById(R.id.control_playlist);
		icon_control_playlist = (ImageView) findViewById(R.id.icon_control_playlist);

		// The tag records which drawable is showing, since an ImageView does not report its
		// current resource id; the click handler compares against it.
		icon_control_playlist.setTag(R.drawable.icon_show_playlist);

		show_playlist.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					try {
						// This acts only while the show icon is displayed, and swaps to the close
						// icon after 500 ms. A null tag fails the unboxing here, and that
						// exception lands in the catch below.
						if (R.drawable.icon_show_playlist == (Integer) icon_control_playlist
								.getTag()) {
									ScrollablePlaylistView.this.message_queue
											.postDelayed(new Runnable() {

												@Override
												public void run() {

													icon_control_playlist
															.setImageResource(R.drawable.icon_close_playlist);

													icon_control_playlist.setTag(R.drawable.icon_close_playlist);
												}
											}, 500);

						}
					} catch (Exception e) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				
			}
		});

		mScroller = new Scroller(getContext());
		setOrientation(LinearLayout.HORIZONTAL);

		
		try {
			RelativeLayout current_playlist_name_area = (RelativeLayout) findViewById(R.id.current_playlist_name_area);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) current_playlist_name_area
					.getLayoutParams();
			// The name area spans the screen width less 84 dp; for example, if getWidth returns
			// 1080 and dip2px returns 252, the width is 828.
			params.width = cfg_Device.getWidth(getContext())- DataHelper.dip2px(getContext(), 84);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		// This is a zero-duration scroll, so the strip jumps out of view in one frame and starts
		// hidden.
		fastHide();

	}

	/**
	 * Puts back the show icon and its tag after 800 ms, the reverse of the swap the click posts.
	 */
	public void retSetPlayListOption() {
		message_queue.postDelayed(new Runnable() {

			@Override
			public void run() {

				icon_control_playlist.setImageResource(R.drawable.icon_show_playlist);

				icon_control_playlist.setTag(R.drawable.icon_show_playlist);
			}
		}, 800);
	}
	public void setText(String playlistInfo) {
		current_playlist_name.setText(playlistInfo);
	}
	/**
	 * Chooses the text from PlayQueue.getCurrentPlayState(); any value outside 0 to 12 gets the
	 * default text. For 3 and 4 the text stays unchanged when the uid is empty or unknown to
	 * UserInfoPool. For 6, an empty keyword gives a fixed title instead of a wrapped one.
	 */
	public void setPlayListInfo() {
		int playState = PlayQueue.getCurrentPlayState();
		switch (playState) {
		case 0:
			setText("Muzzik");
			break;

		case 1:
			setText("正在播放广场列表");
			break;
		case 2:
			setText("正在播放关注列表");
			break;

		case 3:
		case 4:
			// 播放某个用户的列表时显示用户名
			if (!DataHelper.IsEmpty(PlayQueue.getCurrentPlayUid())
					&& UserInfoPool.isContainUser(PlayQueue.getCurrentPlayUid())) {
				// For example, a user named X gives a title with "#X#" after the prefix.
				String title = UserInfoPool.getUserInfo(PlayQueue.getCurrentPlayUid()).getName();
				title = "正在播放#" + title + "#";
				setText(title);
			}
			break;

		case 5:
			setText("正在播放喜欢列表");
			break;

		case 6:
			String intro = PlayQueue.getSearchMyLikeMusicKeyWord();
			if (DataHelper.IsEmpty(intro)) {
				intro = "喜欢的歌";
			} else {
				intro = "正在播放#" + intro + "#";
			}
			setText(intro);
			break;
		case 7:
			intro = "正在播放#" + PlayQueue.getSearchMusicKeyWord()
					+ "#";
			setText(intro);
			break;
		case 8:
			setText("正在播放本地音乐");
			break;
		case 9:
			intro = "正在播放推荐列表";
			setText(intro);
			break;

		case 10:
			intro = "#" + PlayQueue.getCurrentPlayMusicName() + "#";
			setText(intro);
			break;

		case 11:
			intro = "正在播放#" + PlayQueue.getSearchTopicName() + "#";
			setText(intro);
			break;
		case 12:
			intro = "正在播放我的Muzzik";
			setText(intro);
			break;
		default:
			setText("随机播放");
			break;
		}

	}
	/**
	 * Resets the icon and its tag to the show state before sliding in, so the next click swaps
	 * again.
	 */
	public void show(){	
		icon_control_playlist.setTag(R.drawable.icon_show_playlist);
		icon_control_playlist.setImageResource(R.drawable.icon_show_playlist);
		smoothScrollTo(0, cfg_Time.TIMER_SHOW_TITLE_PLAYLIST);
	}
	public void hide(){
		smoothScrollTo(cfg_Device.getWidth(getContext()), cfg_Time.TIMER_HIDE_TITLE_PLAYLIST);		
	}
	public void fastHide(){
		smoothScrollTo(cfg_Device.getWidth(getContext()), 0);		
	}
	
	/**
	 * startScroll takes a distance, not a target; for example, at scrollX 1080 with desX 0 the
	 * delta is -1080. invalidate() starts the redraw that calls computeScroll.
	 */
	public void smoothScrollTo(int desX,int duration) {
		int scrollX = getScrollX();
		int deltx = desX - scrollX;
		mScroller.startScroll(scrollX, 0, deltx, 0, duration);
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		// This stays true until the animation ends, and postInvalidate asks for the next frame.
		// With duration 0 it is true once, at the final position.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY()); 
			postInvalidate();
		}
	}
}
