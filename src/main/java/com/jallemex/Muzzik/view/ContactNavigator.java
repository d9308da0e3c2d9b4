/*
 * Manages a horizontal strip of chosen contacts: it shows them in a gallery, cross-fades the
 * selected contact's name between two stacked text views, and reports changes to a parent handler.
 * The parent handler set through setFatherHandler receives show/hide requests whenever the chosen
 * list changes, delete requests when a contact's delete button is tapped, and page-switch messages
 * from the SMS and phone buttons. A private Handler drives the nudge animation of the two notice
 * icons: each START message schedules its matching END message, and each END message may schedule
 * a new START. show() begins that loop and hide() only clears the flag that lets it repeat.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.activity.invite.GalleryViewAdapter;

import config.cfg_Font;

import java.util.ArrayList;
import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class ContactNavigator extends RelativeLayout{
GalleryView gallery;
TextView middle_guy_0;
TextView middle_guy_1;
ImageView btn_phone;
ImageView btn_sms;
Context mContext;
ImageView notice_phone;
ImageView notice_sms;
/**
 * Parent's handler; any gallery click, button click or list change sends to it with no null check,
 * so setFatherHandler must run before the view is used.
 */
Handler father_message_queue;
Handler message_queue;
GalleryViewAdapter adapter;

/**
 * Message codes this view sends to the parent; the delete request carries a Bundle holding the
 * display name.
 */
public final static int NAVIGATOR_REQUEST_SHOW					= 10034;
public final static int NAVIGATOR_REQUEST_HIDE					= 10035;
public final static int NAVIGATOR_REQUEST_DELETE_CHOSE			= 10036;


/**
 * Message codes for message_queue; the SMS pair and the phone pair each alternate start and end to
 * move an icon out and back.
 */
final int ANIMATION_SMS_START				= 0;
final int ANIMATION_SMS_END					= 1;
final int ANIMATION_PHONE_START				= 2;
final int ANIMATION_PHONE_END				= 3;

/**
 * Coordinates of the notice icons, read once in the constructor and used as the fixed endpoints of
 * every nudge animation.
 */
int smsx			= 0;
int smsy			= 0;
int phonex			= 0;
int phoney			= 0;
/**
 * Counts name updates; 0 writes into middle_guy_0 without fading, and afterwards odd and even
 * values swap which text view fades in.
 */
int showPositon		= 0;
/**
 * Index of the last selected gallery item, used as the insertion point for the fourth and later
 * chosen contacts.
 */
int lastPostiton	= 0;
/**
 * Counts finished SMS nudge rounds while shown; the SMS and phone loops both stop once it reaches
 * max_notice_time.
 */
int showtime		= 0;
int max_notice_time	= 3;
boolean isShow		= false;


/**
 * Chosen contacts, each a map keyed by the display-name string; the constructor passes it to the
 * adapter, and its size decides insertion position and phone-button visibility.
 */
private ArrayList<HashMap<String, Object>> chose_pool;

public ContactNavigator(Context context) {
	this(context, null);
}

public ContactNavigator(Context context, AttributeSet attrs) {
	super(context, attrs);
	mContext = context;
	
	LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.navigator, this);
    init();
    initMessageQueue();
	
    // Read right after inflation and before any animation runs, so these are the icons' starting
    // positions.
    smsx = (int)notice_sms.getX();
    smsy = (int)notice_sms.getY();
    phonex = (int)notice_phone.getX();
    phoney = (int)notice_phone.getY();
    
    chose_pool = new ArrayList<HashMap<String,Object>>();
    setDataSource(chose_pool);
}

private void init() {
	middle_guy_0 = (TextView)findViewById(R.id.middle_guy_0);
	middle_guy_1 = (TextView)findViewById(R.id.middle_guy_1);
	btn_phone = (ImageView)findViewById(R.id.btn_phone);
	btn_sms = (ImageView)findViewById(R.id.btn_sms);
	notice_phone = (ImageView)findViewById(R.id.notice_phone);
	notice_sms = (ImageView)findViewById(R.id.notice_sms);
	gallery = (GalleryView)findViewById(R.id.mygallery);
	adapter = new GalleryViewAdapter(mContext);
	gallery.setAdapter(adapter);

	// Each selection writes the item's tag into one of the two name views and increments
	// showPositon, so successive selections alternate the visible view. Exceptions here are
	// swallowed.
	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			lastPostiton = position;
			try {
				// Example: on the first selection showPositon is 0, so the name goes into
				// middle_guy_0 with no fade. On the second it is 1, so middle_guy_1 fades in. On
				// the third it is 2, so the fade goes back to middle_guy_0.
				if (showPositon == 0) {
					UIHelper.InitTextView(mContext
							, middle_guy_0
							, 3
							, 10.25f
							, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_CHOSE_NAME
							, (String)view.getTag());
				} else if (1 == (showPositon & 1)){
					UIHelper.InitTextView(mContext
							, middle_guy_1
							, 3
							, 10.25f
							, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_CHOSE_NAME
							, (String)view.getTag());
					DisappearFronterAndShowBacker(middle_guy_0
							, middle_guy_1
							, 500);
				} else {
					UIHelper.InitTextView(mContext
							, middle_guy_0
							, 3
							, 10.25f
							, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_CHOSE_NAME
							, (String)view.getTag());
					DisappearFronterAndShowBacker(middle_guy_1
							, middle_guy_0
							, 500);
				}
				showPositon ++;
			} catch (Exception e){}
					
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	});
	
	// A long press only reveals the item's delete button; returning false reports the long click
	// as not consumed.
	gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			if (view instanceof ContactChoseAvatar) {
				ContactChoseAvatar tmp = (ContactChoseAvatar)view;
				tmp.showDeleleButton();
				lg.e(lg.fromHere(), "onItemLongClick", "view IS ContactChoseAvatar");
			}
			return false;
		}
	});

	// A tap asks the parent to delete a contact only when the tag holds a name and the delete
	// button is already visible, so deletion takes a long press followed by a tap.
	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			if (view instanceof ContactChoseAvatar) {
				String delete_name = (String) view.getTag();
				if (DataHelper.IsEmpty(delete_name)) {
					return;
				}

				if (!((ContactChoseAvatar) view).isShowDeleleButton()) {
					return;
				}

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME", delete_name);
				msg.what = NAVIGATOR_REQUEST_DELETE_CHOSE;
				msg.obj = data;
				father_message_queue.sendMessage(msg);
			}
		}
	});
	gallery.setCallbackDuringFling(false);
	
	// Both buttons send a page-switch message to the parent (code 33 here, 32 for phone) with an
	// empty payload, then play the avatar animation on the tapped button.
	btn_sms.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View vi) {
			Message msg = DataHelper.getPageSwitchMsg(
					father_message_queue
					, 33
					, DataHelper.BundleToHashMap(new Bundle()));
			father_message_queue.sendMessage(msg);
			AnimationHelper.addAvatarAnimation(vi, null, null);
		}
	});
	
	btn_phone.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View vi) {
			Message msg = DataHelper.getPageSwitchMsg(
					father_message_queue
					, 32
					, DataHelper.BundleToHashMap(new Bundle()));
			father_message_queue.sendMessage(msg);
			AnimationHelper.addAvatarAnimation(vi, null, null);
		}
	});
	
	// Giving the layout a click listener makes it clickable, so taps on empty parts of the
	// navigator are consumed here.
	setOnClickListener(new OnClickListener(){
		public void onClick(View vi){

		}
	});
}

public void UpdateShowName(View view) {
	
}

public void initMessageQueue(){
	// Each translate lasts 1000 ms. The END case's listener decides whether to post START again,
	// so one round trip takes two seconds.
	message_queue = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// Example: an SMS round moves notice_sms from smsx to smsx+40 and back. The phone
				// icon moves 40 the other way.
				case ANIMATION_SMS_START:
					TranslateAnimation translateAnimation_sms0 = new TranslateAnimation(smsx
							, smsx+40
							, smsy
							, smsy);
					translateAnimation_sms0.setDuration(1000);
					translateAnimation_sms0.setAnimationListener(new Animation.AnimationListener() {
						//动画的重复
						@Override
						public void onAnimationRepeat(Animation animation) {}
						//动画的开始
						@Override
						public void onAnimationStart(Animation animation) {}
						//动画的结束
						@Override
						public void onAnimationEnd(Animation animation) {
							message_queue.sendEmptyMessage(ANIMATION_SMS_END);
						}
					});
					notice_sms.startAnimation(translateAnimation_sms0);
					break;
				case ANIMATION_SMS_END:
					TranslateAnimation translateAnimation_sms1 = new TranslateAnimation(smsx+40
							, smsx
							, smsy
							, smsy);
					translateAnimation_sms1.setDuration(1000);
					translateAnimation_sms1.setAnimationListener(new Animation.AnimationListener() {
						//动画的重复
						@Override
						public void onAnimationRepeat(Animation animation) {}
						//动画的开始
						@Override
						public void onAnimationStart(Animation animation) {}
						//动画的结束
						@Override
						public void onAnimationEnd(Animation animation) {
							if(isShow) {
								// Only the SMS loop advances showtime. With max_notice_time 3 and
								// a starting value of 0, the SMS icon nudges three times (showtime
								// 1, 2, 3).
								showtime ++;
								if(showtime < max_notice_time) {
									message_queue.sendEmptyMessage(ANIMATION_SMS_START);
								}
							}
						}
					});
					notice_sms.startAnimation(translateAnimation_sms1);
					break;
				case ANIMATION_PHONE_START:
					TranslateAnimation translateAnimation_phone0 = new TranslateAnimation(phonex
							, (phonex-40)
							, phoney
							, phoney);
					translateAnimation_phone0.setDuration(1000);
					translateAnimation_phone0.setAnimationListener(new Animation.AnimationListener() {
						//动画的重复
						@Override
						public void onAnimationRepeat(Animation animation) {}
						//动画的开始
						@Override
						public void onAnimationStart(Animation animation) {}
						//动画的结束
						@Override
						public void onAnimationEnd(Animation animation) {
							message_queue.sendEmptyMessage(ANIMATION_PHONE_END);
						}
					});
					notice_phone.startAnimation(translateAnimation_phone0);
					break;
				case ANIMATION_PHONE_END:
					TranslateAnimation translateAnimation_phone1 = new TranslateAnimation((phonex-40)
							, phonex
							, phoney
							, phoney);
					translateAnimation_phone1.setDuration(1000);
					translateAnimation_phone1.setAnimationListener(new Animation.AnimationListener() {
						//动画的重复
						@Override
						public void onAnimationRepeat(Animation animation) {}
						//动画的开始
						@Override
						public void onAnimationStart(Animation animation) {}
						//动画的结束
						@Override
						public void onAnimationEnd(Animation animation) {
							// The phone loop reads the shared counter and also requires exactly
							// one chosen contact, because the phone controls are hidden when more
							// than one is chosen.
							if(isShow && (showtime < max_notice_time) && (chose_pool.size() == 1)) {
								message_queue.sendEmptyMessage(ANIMATION_PHONE_START);
							}
						}
					});
					notice_phone.startAnimation(translateAnimation_phone1);
					break;
			}
		}
	};
}

/**
 * Cross-fades two views over the same duration: fronter_view goes from opaque to transparent while
 * backer_view goes the other way.
 */
public static void DisappearFronterAndShowBacker(View fronter_view
		, View backer_view
		, int time) {
	AlphaAnimation disappear_animation = new AlphaAnimation(1.0f, 0.0f);
	disappear_animation.setDuration(time);
	// Fill-after keeps the final alpha, so the faded view stays invisible after the animation ends
	// instead of snapping back.
	disappear_animation.setFillAfter(true);
	disappear_animation.setAnimationListener(new Animation.AnimationListener() {
		//动画的重复
		@Override
		public void onAnimationRepeat(Animation animation) {}
		//动画的开始
		@Override
		public void onAnimationStart(Animation animation) {}
		//动画的结束
		@Override
		public void onAnimationEnd(Animation animation) {}
	});
	
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	alphaAnimation.setDuration(time);
	alphaAnimation.setFillAfter(true);
	alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
		//动画的重复
		@Override
		public void onAnimationRepeat(Animation animation) {}
		//动画的开始
		@Override
		public void onAnimationStart(Animation animation) {}
		//动画的结束
		@Override
		public void onAnimationEnd(Animation animation) {}
	});
	fronter_view.startAnimation(disappear_animation);
	backer_view.startAnimation(alphaAnimation);
}

public void setDataSource(ArrayList<HashMap<String, Object>> arr) {
	adapter.setDataSource(arr);
}

/**
 * Position depends on the current size. The first item is appended, the second goes in front, and
 * the third is inserted at index 1 and selected. Later items go in at lastPostiton. The list is
 * then refreshed and the new name is shown.
 */
public void addChoseItem(HashMap<String, Object> item) {
	if (0 == chose_pool.size()) {
		chose_pool.add(item);
	} else if (1 == chose_pool.size()){
		chose_pool.add(0, item);
	} else if (2 == chose_pool.size()) {
		DataHelper.insertElemIntoHashMapWithOutCheckRepeat(chose_pool, 1, item);
		lastPostiton = 1;
		gallery.setSelection(lastPostiton);
	}else {
		DataHelper.insertElemIntoHashMapWithOutCheckRepeat(chose_pool, lastPostiton, item);
	}
	notifyDataSetChanged();
	UpdateMiddleName((String)item.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"));
}

/**
 * Removes the named contact from both the pool and the adapter. If the removed index was 3,
 * selection moves to index 2. Index 0, or -1 when nothing was removed, leaves the selection alone.
 * Exceptions are swallowed before the refresh runs.
 */
public void removeItem(String name) {
	try {
		int pos = DataHelper.remove(chose_pool, "ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME", name);
		adapter.remove(name);
		if ((-1 != pos) && (0 != pos)) {
			lastPostiton = pos - 1;
			gallery.setSelection(lastPostiton);
		}
		
	} catch (Exception e) {
		
	}
	notifyDataSetChanged();
	UpdateMiddleName(name);
}

/**
 * An empty adapter asks the parent to hide the navigator; otherwise the gallery redraws and the
 * parent is asked to show it.
 */
public void notifyDataSetChanged() {
	if (0 == adapter.getCount()) {
		father_message_queue.sendEmptyMessage(NAVIGATOR_REQUEST_HIDE);
	} else {
		adapter.notifyDataSetChanged();
		father_message_queue.sendEmptyMessage(NAVIGATOR_REQUEST_SHOW);
	}
	// Phone actions make sense only for one chosen contact, so two or more hide the phone button
	// and its notice icon.
	if (chose_pool.size() > 1) {
		notice_phone.setVisibility(View.INVISIBLE);
		btn_phone.setVisibility(View.INVISIBLE);
	} else {
		notice_phone.setVisibility(View.VISIBLE);
		btn_phone.setVisibility(View.VISIBLE);
	}
}

/**
 * Uses the same two-view alternation and showPositon counter as the gallery selection listener, so
 * the two share one sequence of fades.
 */
public void UpdateMiddleName(String name) {
	try {
		if (showPositon == 0) {
			UIHelper.InitTextView(mContext
					, middle_guy_0
					, 3
					, 10.25f
					, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_CHOSE_NAME
					, name);
		} else if (1 == (showPositon & 1)){
			UIHelper.InitTextView(mContext
					, middle_guy_1
					, 3
					, 10.25f
					, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_CHOSE_NAME
					, name);
			DisappearFronterAndShowBacker(middle_guy_0
					, middle_guy_1
					, 500);
		} else {
			UIHelper.InitTextView(mContext
					, middle_guy_0
					, 3
					, 10.25f
					, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_CHOSE_NAME
					, name);
			DisappearFronterAndShowBacker(middle_guy_1
					, middle_guy_0
					, 500);
		}
		showPositon ++;
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public void setFatherHandler(Handler fatherQueue) {
	father_message_queue = fatherQueue;
}

/**
 * Running animations finish; the next end callback sees isShow false and schedules no further
 * round.
 */
public void hide() {
	isShow = false;
}

public void show() {
	isShow = true;
	// Both loops start together after 500 ms. The SMS loop ends after max_notice_time rounds, and
	// the phone loop also stops then because it reads the same counter.
	message_queue.sendEmptyMessageDelayed(ANIMATION_SMS_START, 500);
	message_queue.sendEmptyMessageDelayed(ANIMATION_PHONE_START, 500);
}

}
