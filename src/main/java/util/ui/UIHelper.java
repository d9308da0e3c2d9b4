/*
 * Static helpers for the lists and text of an Android music-sharing UI. They apply fonts, sizes
 * and colors to TextViews, and build SpannableStrings with emotion stickers and clickable topic,
 * user and link spans. They bind avatars and pictures from MuzzikMemoCache. On a cache miss a
 * binder draws a default resource, marks the view's tag and posts a request to BackgroundService
 * so a later refresh pass can fill the view. The ListView walkers visit only the attached children
 * and cast each one to a known row type to push play state, rebind images or refresh counters.
 */
package util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.tv.view.TvBasePullDownRefreshListView;
import com.jallemex.Muzzik.view.BasePullDownRefreshListView;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.jallemex.Muzzik.view.MuzzikImageView;
import com.jallemex.Muzzik.view.MuzzikRelativeLayout;
import com.jallemex.Muzzik.view.NewSqureItem;
import com.jallemex.Muzzik.view.NewSqureItemHasImage;
import com.jallemex.Muzzik.view.NewSqurePlayButton;
import com.jallemex.Muzzik.view.NormalMusicItem;
import com.jallemex.Muzzik.view.OperateMusic;
import com.jallemex.Muzzik.view.OperateMuzzik;
import com.jallemex.Muzzik.view.OperateMuzzikHasImage;
import com.jallemex.Muzzik.view.OperateNormalWeb;
import com.jallemex.Muzzik.view.OperateToTopicPageClickableSpan;
import com.jallemex.Muzzik.view.OperateToUserDetailPageClickableSpan;
import com.jallemex.Muzzik.view.OperateUser;
import com.jallemex.Muzzik.view.PlayButton;
import com.jallemex.Muzzik.view.SectionClickableTextView;
import com.jallemex.Muzzik.view.StickerSpan;
import com.jallemex.Muzzik.view.TimelineAvatarView;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewFade;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.TimelineContextViewHasImageFade;
import com.jallemex.Muzzik.view.ToTopicPageClickableSpan;
import com.jallemex.Muzzik.view.ToUrlClickableSpan;
import com.jallemex.Muzzik.view.ToUserClickableSpan;

import config.cfg_Font;
import config.cfg_emotions;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.TopicPool;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;

public class UIHelper {
	static Typeface Typeface_Tmp = null;
	/**
	 * Built lazily by getAvatarStore; getImageStore hands out this same instance, so avatars and
	 * images share one store.
	 */
	private static AvatarStore avatarStore = null;

	/** The one store of cached avatars and images, made on first use. */
	public static AvatarStore getAvatarStore() {
		if (avatarStore == null) {
			avatarStore = new AvatarStore();
		}
		return avatarStore;
	}

	/**
	 * Alias of getAvatarStore, so a caller asking for the image store gets the avatar store
	 * object, and creating it here creates it for avatar callers too.
	 */
	public static AvatarStore getImageStore() {
		return getAvatarStore();
	}

	// Uses the cached drawable when available, otherwise sets the resource directly
	public static void setImageViewResource(Context context,ImageView hInstance,int resId)
	{
		// getResource may return null; the else branch then lets the ImageView load the resource
		// itself, without the size change below.
		Drawable drawable = MuzzikMemoCache.getResource(context,resId);
		if(drawable != null)
		{
			hInstance.setImageDrawable(drawable);
			try
			{
				// The drawable's intrinsic size is treated as dp and converted with dip2px so the
				// view's box matches the image. getLayoutParams returns null for a view that has
				// no params yet, and the catch lets the image still show in that case.
				hInstance.getLayoutParams().width= DataHelper.dip2px(context, drawable.getIntrinsicWidth());
				hInstance.getLayoutParams().height= DataHelper.dip2px(context, drawable.getIntrinsicHeight());
			}
			catch(Exception e)
			{
				lg.isDebug();
			}
		}else
		{
			hInstance.setImageResource(resId);
		}
		
	}
	
	/**
	 * Background counterpart of setImageViewResource: same cache lookup, same dp-based resize of
	 * the layout box, and a fallback to setBackgroundResource when the cache has no drawable.
	 */
	public static void setImageViewBackground(Context context,ImageView hInstance,int resId)
	{
		Drawable drawable = MuzzikMemoCache.getResource(context,resId);
		if(drawable != null)
		{
			hInstance.setBackgroundDrawable(drawable);
			try
			{
				hInstance.getLayoutParams().width= DataHelper.dip2px(context, drawable.getIntrinsicWidth());
				hInstance.getLayoutParams().height= DataHelper.dip2px(context, drawable.getIntrinsicHeight());
			}
			catch(Exception e)
			{
				if(lg.isDebug()) e.printStackTrace();
			}
		}else
		{
			hInstance.setBackgroundResource(resId);
		}
	}
	
	/**
	 * Unlike the ImageView versions this leaves the layout size alone, so the background stretches
	 * to whatever size the layout already has.
	 */
	public static void setRelativeLayoutBackground(Context context,RelativeLayout hInstance,int resId)
	{
		Drawable drawable = MuzzikMemoCache.getResource(context,resId);
		if(drawable != null)
		{
			hInstance.setBackgroundDrawable(drawable);
		}else
		{
			hInstance.setBackgroundResource(resId);
		}
	}

	/**
	 * Color is applied first, then the int-size overload sets size, typeface and text in that
	 * order; a null context or view makes the call do nothing.
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,int fontSize,int fontColor,String text)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		hInstance.setTextColor(fontColor);
		InitTextView(context, hInstance, fontType,fontSize,text);
	}
	
	/**
	 * Float-size twin of the overload above; in debug builds it logs which of the two arguments
	 * was null, with the text included so the caller can be found.
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,float fontSize,int fontColor,String text)
	{
		if(context == null || hInstance == null)
		{
			if(lg.isDebug())
			{
				if(context == null)
					lg.i(lg.fromHere(),"UIHelper.InitTextView", "null == context text = " + text);
				if(hInstance == null)
					lg.i(lg.fromHere(),"UIHelper.InitTextView", "null == hInstance text = " + text);
			}
			return;
		}
		hInstance.setTextColor(fontColor);
		InitTextView(context, hInstance, fontType,fontSize,text);
	}
	
	/**
	 * Sets color, typeface and text but leaves the text size alone, so the view keeps the size
	 * from its layout or from an earlier call.
	 */
	public static void InitTextView(Context context, TextView hInstance,String text,int fontType,int fontColor)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		hInstance.setTextColor(fontColor);
		InitTextView(context,hInstance,fontType);
		hInstance.setText(text);
	}
	
	/**
	 * Shared tail of several overloads: size, then typeface, then text. setTextSize(float) reads
	 * the value in scaled pixels, so 15 here means 15sp.
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,int fontSize,String text)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		InitTextView(hInstance, fontSize);
		InitTextView(context,hInstance,fontType);
		hInstance.setText(text);
	}
	
	/**
	 * SpannableString variant: setText keeps the spans, so colors or stickers built by the caller
	 * survive, and where they overlap they win over the view-wide color.
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,float fontSize,SpannableString text)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		InitTextView(hInstance,fontSize);
		InitTextView(context,hInstance,fontType);
		hInstance.setText(text);
	}
	
	/**
	 * Float-size String variant reached from the float color overload; fractional sizes such as
	 * 8.5f keep their fraction here.
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,float fontSize,String text)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		InitTextView(hInstance,fontSize);
		InitTextView(context,hInstance,fontType);
		hInstance.setText(text);
	}
	
	//加入最大长度控制:hInstanceMaxLength
	public static void InitTextView(Context context, TextView hInstance,int fontType,int fontSize,int fontColor,String text,int hInstanceMaxLength)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		hInstance.setMaxWidth(hInstanceMaxLength);
		InitTextView(context, hInstance, fontType,fontSize,fontColor,text);
	}
	
	/**
	 * int-size SpannableString variant; the int size widens to float in
	 * InitTextView(TextView,int).
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,int fontSize,SpannableString text)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		InitTextView(hInstance,fontSize);
		InitTextView(context,hInstance,fontType);
		hInstance.setText(text);
	}
	
	/**
	 * Caps the width in pixels before delegating to the SpannableString overload, so long spanned
	 * text wraps at that width.
	 */
	public static void InitTextView(Context context, TextView hInstance,int fontType,int fontSize,SpannableString text,int hInstanceMaxLength)
	{
		if(context == null || hInstance == null)
		{
			return;
		}
		hInstance.setMaxWidth(hInstanceMaxLength);
		InitTextView(context, hInstance, fontType,fontSize,text);
	}
	
	/**
	 * Applies only the typeface for fONT_TYPE and then the text; size and color stay as they are.
	 */
	public static void InitTextView(Context context,TextView hInstance, int fONT_TYPE, String text) {
		InitTextView(context, hInstance, fONT_TYPE);
		hInstance.setText(text);
	}
	
	/**
	 * The size goes through FontHelper.getFontSize with the context before it is applied, unlike
	 * the two raw overloads below.
	 */
	public static void InitTextView(Context context,TextView hInstance,int fontType,int fontSize)
	{
		hInstance.setTextSize(FontHelper.getFontSize(context,fontSize));
	}
	
	/**
	 * Raw size setters; both end in setTextSize(float), which uses sp units.
	 */
	public static void InitTextView(TextView hInstance,int fontSize)
	{
		hInstance.setTextSize(fontSize);
	}
	
	public static void InitTextView(TextView hInstance,float fontSize)
	{
		hInstance.setTextSize(fontSize);
	}
	
	/**
	 * Builds one sticker span. The drawable is the resource that cfg_emotions maps to the code
	 * point, its bounds are width by hight converted from dp, and offset and the 1 go to
	 * StickerSpan as given. getDrawable throws for an id that is not a resource, and most callers
	 * wrap this call in a try.
	 */
	public static StickerSpan getEmotionSpen(Context context,int code,float width,float hight,int offset){
		Drawable emotion = context.getResources().getDrawable(cfg_emotions.getEmotionResfromCode(code));
		emotion.setBounds(0, 0, DataHelper.dip2px(context, width), DataHelper.dip2px(context, hight));
		StickerSpan emotion_span = new StickerSpan(emotion,1,offset);
		return emotion_span;
	}
	
	public static void InitNotificationTextView(Context context,TextView hInstance,int fontType,float fontSize,int fontColor,String text,boolean isParticipateTopic)
	{
		try
		{
			int FONT_COLOR_NOTIFIYER = cfg_Font.FontColor.NOTIFIYER;
			SpannableString spannableString = new SpannableString(text);
			spannableString.setSpan(new ForegroundColorSpan(fontColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(isParticipateTopic)
			{
				//topics
				ArrayList<SequenceInString> ret = DataHelper.getTopics(text);
				// For a topic found at start 3 and end 7, the span end is 8, so indices 3 through
				// 7 are colored.
				for(SequenceInString topic:ret)
					spannableString.setSpan(new ForegroundColorSpan(FONT_COLOR_NOTIFIYER), topic.start,topic.end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ret.clear();
			}
			else
			{
				//AtPersons
				ArrayList<SequenceInString> ret = DataHelper.getAtPersons(text);
				// Mention spans stop at end itself, so for start 3 and end 7 only indices 3 to 6
				// are colored.
				for(SequenceInString person:ret)
					spannableString.setSpan(new ForegroundColorSpan(FONT_COLOR_NOTIFIYER), person.start,person.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ret.clear();
			}
			//emotions
			ArrayList<SequenceInString> emotionArr = DataHelper.getEmotions(text);
			for(SequenceInString person:emotionArr)
			{
				// The first code point of the range is the emotion key used for the drawable and
				// for its notification width and height.
				int code = text.codePointAt(person.start);
				// The vertical offset is 2% of the line height, truncated: a 40px line gives 0.8,
				// which becomes 0.
				spannableString.setSpan(getEmotionSpen(context,code,cfg_emotions.getEmotionWidthNotification(code),cfg_emotions.getEmotionHeightNotification(code),(int) (hInstance.getLineHeight() * 0.02)), person.start,person.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			InitTextView(context,hInstance,fontType,fontSize,spannableString);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Applies the typeface for the given font type
	public static void InitTextView(Context context, TextView hInstance,int fontType)
	{
		if (context == null || hInstance == null)
		{
			if(lg.isDebug())
				lg.e(lg.fromHere(),"","Context or TextView is NULL");
			return;
		}

		// Only 0 to 3 map to FontHelper setters; any other fontType leaves the current typeface
		// unchanged.
		switch(fontType)
		{
			case 0:FontHelper.setTypeface_AvenirLTStdMedium(context,hInstance);break;
			case 1:FontHelper.setTypeface_AvenirNextLTProBold(context,hInstance);break;
			case 2:FontHelper.setTypeface_AvenirNextLTProDemi(context,hInstance);break;
			case 3:FontHelper.setTypeface_AvenirNextLTProRegular(context,hInstance);break;
		}
	}
	
	/**
	 * An empty fontName does nothing. For local fonts the exact name picks a bundled FontHelper
	 * setter, a name ending in Copperplate is loaded through getTypeface, and any other local name
	 * leaves the typeface as is. Every non-local fontType is loaded through getTypeface with the
	 * hash.
	 */
	public static void SetTextViewTypeface(Context mContext,TextView hInstance,String fontName,String fontType,String hash)
	{
		if(!DataHelper.IsEmpty(fontName))
		{
			if(fontType.equals(cfg_key.KEY_LOCAL))
			{
				if(fontName.equals("Bold"))
					FontHelper.setTypeface_AvenirNextLTProBold(mContext, hInstance);
				else if(fontName.equals("Bluehigh"))
					FontHelper.setTypeface_BlueHight(mContext, hInstance);
				else if(fontName.equals("calico_cyrillic"))
					FontHelper.setTypeface_CaliCoCyrillic(mContext, hInstance);
				else if(fontName.equals("kilsonburg"))
					FontHelper.setTypeface_KilSonBurgc(mContext, hInstance);
				else if(fontName.equals("HLThuphap"))
					FontHelper.setTypeface_VniHlthupHap(mContext, hInstance);
				else if(fontName.equals("HYQuanTangShiF"))
					FontHelper.setTypeface_HYQuanTangShiF(mContext, hInstance);
				else if(fontName.endsWith("Copperplate"))
					hInstance.setTypeface(FontHelper.getTypeface(mContext, fontName, fontType,hash));
			}
			else
			{
				hInstance.setTypeface(FontHelper.getTypeface(mContext, fontName, fontType,hash));
			}
		}
		
	}

	/**
	 * Decides whether the view needs rebinding: -1 for a null view; 1 when the tag already equals
	 * imgkey and the avatar cache holds that key; otherwise the result of the four-argument
	 * overload. The tag is cast to String, so views passed here must carry a String tag or none.
	 */
	public static int InitShareMuzzikAvatar(ImageView hInstance,String uid,String imgkey)
	{
		int i;
		if(hInstance != null)
		{
			// The square default is picked from imgkey before branching, so every rebind path
			// below uses the same placeholder.
			int resId = getDefaultSqureAvatarResId(imgkey);
			if(hInstance.getTag() == null)
			{
				i = InitShareMuzzikAvatar(hInstance, uid, imgkey,resId);
			}
			else
			{
				String tag = "";
				if(hInstance instanceof MuzzikImageView)
				{
					tag = (String) ((MuzzikImageView)hInstance).getTag();
				}
				else
				{
					tag = (String) hInstance.getTag();
				}
				// A tag of Nothing, set after a miss, differs from a real key, so a view still
				// waiting for its download is sent through the loader again.
				if(!tag.equals(imgkey))
				{
					i = InitShareMuzzikAvatar(hInstance, uid, imgkey,resId);
				}
				else
				{
					if(MuzzikMemoCache.isContainAvatar(imgkey))
					{
						//default image and tag is setted already!!!
						i = 1;
					}
					else
					{
						i = InitShareMuzzikAvatar(hInstance, uid, imgkey,resId);
					}
				}
			}
		}else
		{
			i = -1;
		}
		return i;
	}
	
	/**
	 * Returns 0 when the cached shared-avatar drawable is drawn and tagged, and -1 otherwise. A
	 * null view or an empty uid or imgkey also returns -1, with the view untouched.
	 */
	public static int InitShareMuzzikAvatar(ImageView hInstance,String uid,String imgkey,int default_res)
	{
		//0表示原来没有cache,但是已经加载完成，1表示原来有cache，-1表示没有cache并且没有加载完成
		int load_state = -1;
		if(hInstance != null && !DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(imgkey))
		{
			// The shared-avatar cache key is imgkey with KEY_SHARE_MUZZIK_AVATAR appended, keeping
			// these entries apart from plain avatars stored under imgkey alone.
			Drawable cache = MuzzikMemoCache.getAvatarChacheDrawable(imgkey + cfg_key.KEY_SHARE_MUZZIK_AVATAR);
			if(cache != null)
			{
				hInstance.setImageDrawable(cache);
				load_state = 0;
				hInstance.setTag(imgkey);
			}
			
			// On a miss the placeholder is drawn only for a positive resource id and the tag
			// becomes Nothing so the next pass rebinds. Request 12358 carrying uid and imgkey is
			// posted to BackgroundService if its queue exists; without the queue the view just
			// keeps the placeholder.
			if(-1 == load_state)
			{
				if(default_res > 0)
					hInstance.setImageResource(default_res);
				hInstance.setTag("Nothing");
				
				if(BackgroundService.message_queue != null)
				{
					Bundle bundle = new Bundle();
					bundle.putInt(cfg_key.KEY_OPERATECODE, 12358);
					bundle.putString(cfg_key.KEY_UID, uid);
					bundle.putString(cfg_key.KEY_IMAGE, imgkey);
					BackgroundService.PostMessage(
							DataHelper.bundlePackageToMessage(new Message(), 12358, bundle));
				}
				
			}
		}
		
		return load_state;
	}
	
	
	public static void IninAvatar(TimelineAvatarView hInstance,String uid,String imgkey)
	{
		hInstance.setAvatar(uid, imgkey);
	}

	/**
	 * Uses the round default picked from imgkey as the placeholder.
	 */
	public static boolean forceInitAvatar(ImageView hInstance,String uid,String imgkey)
	{
		return forceInitAvatar(hInstance, uid, imgkey,getDefaultAvatarResId(imgkey));
	}
	/**
	 * Binds without looking at the current tag, so the view is redrawn even if it already shows
	 * imgkey. Returns true when the default-head key or a cached drawable was used, and false when
	 * the placeholder went up, whether or not request 8265 could be posted.
	 */
	public static boolean forceInitAvatar(ImageView hInstance,String uid,String imgkey,int resid)
	{
		boolean load_success = false;
		// The default-head key has no picture to fetch, so it is drawn from resid and counts as
		// loaded. equals is called on the constant, so a null imgkey falls through to the cache
		// lookup.
		if( cfg_key.KEY_DEFAULT_HEAD.equals(imgkey) ){
			hInstance.setImageResource(resid);
			hInstance.setTag(imgkey);
			load_success = true;
		} else{
			Drawable cache = MuzzikMemoCache.getAvatarChacheDrawable(imgkey);
			if(cache != null)
			{
				hInstance.setImageDrawable(cache);
				hInstance.setTag(imgkey);
				load_success = true;
			}
			else
			{
					hInstance.setImageResource(resid);
					hInstance.setTag("Nothing");
					
					if(BackgroundService.message_queue != null)
					{
						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_OPERATECODE, 8265);
						bundle.putString(cfg_key.KEY_UID, uid);
						bundle.putString(cfg_key.KEY_IMAGE, imgkey);
						BackgroundService.PostMessage(
								DataHelper.bundlePackageToMessage(new Message(), 8265, bundle));
					}
					
			}
		} 
		return load_success;
	}

	/**
	 * Picks one of eight colored defaults from the first two code points of imgkey, so the same
	 * key always gets the same color. For imgkey "ab": 97 + 98 = 195, and 195 % 8 = 3, giving
	 * orange. A null key or one shorter than two characters throws inside the try, which leaves
	 * pos at 0 and so gives blue.
	 */
	public static int getDefaultAvatarResId(String imgkey)
	{
		int pos = 0;
		try
		{
			pos = imgkey.codePointAt(0) + imgkey.codePointAt(1);
			pos %= 8;
		}catch(Exception e)
		{
			
		}
		// pos is reused: it holds the bucket 0 to 7 going in and the drawable id coming out.
		switch(pos)
		{
		case 0:
			pos = R.drawable.icon_default_avatar_blue;
			break;
		case 1:
			pos = R.drawable.icon_default_avatar_deepblue;
			break;
		case 2:
			pos = R.drawable.icon_default_avatar_green;
			break;
		case 3:
			pos = R.drawable.icon_default_avatar_orange;
			break;
		case 4:
			pos = R.drawable.icon_default_avatar_pink;
			break;
		case 5:
			pos = R.drawable.icon_default_avatar_purple;
			break;
		case 6:
			pos = R.drawable.icon_default_avatar_red;
			break;
		case 7:
			pos = R.drawable.icon_default_avatar_yellow;
			break;
		default:
			pos = R.drawable.icon_default_avatar_yellow;
			break;
		}
		
		return pos;
	}
	
	/**
	 * Square-avatar counterpart of getDefaultAvatarResId with the same hashing; for a null or
	 * one-character key pos stays 0 and the square blue default is returned.
	 */
	public static int getDefaultSqureAvatarResId(String imgkey)
	{
		int pos = 0;
		try
		{
			pos = imgkey.codePointAt(0) + imgkey.codePointAt(1);
			pos %= 8;
		}catch(Exception e)
		{
			if(lg.isDebug()) e.printStackTrace();
		}
		switch(pos)
		{
		case 0:
			pos = R.drawable.icon_default_avatar_squre_blue;
			break;
		case 1:
			pos = R.drawable.icon_default_avatar_squre_deepblue;
			break;
		case 2:
			pos = R.drawable.icon_default_avatar_squre_green;
			break;
		case 3:
			pos = R.drawable.icon_default_avatar_squre_orange;
			break;
		case 4:
			pos = R.drawable.icon_default_avatar_squre_pink;
			break;
		case 5:
			pos = R.drawable.icon_default_avatar_squre_purple;
			break;
		case 6:
			pos = R.drawable.icon_default_avatar_squre_red;
			break;
		case 7:
			pos = R.drawable.icon_default_avatar_squre_yellow;
			break;
		}
		
		return pos;
	}

	/**
	 * Same tag-based skip as InitShareMuzzikAvatar, but a miss goes to the round-avatar loader
	 * with the round default. Returns 1 without touching the view when the tag already equals
	 * imgkey and the avatar cache still holds it, -1 for a null view, and otherwise the loader's
	 * result.
	 */
	public static int IninAvatar(ImageView hInstance,String uid,String imgkey)
	{
		int i;
		if(hInstance != null)
		{
			int avartar_id = getDefaultAvatarResId(imgkey);
			//判断需不需要加载ImageView
			if(hInstance.getTag() == null)
			{
				i = InitRoundImageViewWithOutWhiteRound(hInstance, uid, imgkey,avartar_id);
			}
			else
			{
				String tag = "";
				if(hInstance instanceof MuzzikImageView)
				{
					tag = (String) ((MuzzikImageView)hInstance).getTag();
				}
				else
				{
					tag = (String) hInstance.getTag();
				}
				if(!tag.equals(imgkey))
				{
					i = InitRoundImageViewWithOutWhiteRound(hInstance, uid, imgkey,avartar_id);
				}
				else
				{
					// A matching tag alone is not enough: if the cache no longer holds the key,
					// the view is rebound so the image can be requested again.
					if(MuzzikMemoCache.isContainAvatar(imgkey))
					{
						//default image and tag is setted already!!!
						i = 1;
					}
					else
					{
						i = InitRoundImageViewWithOutWhiteRound(hInstance, uid, imgkey,avartar_id);
					}
				}
			}
		}else
		{
			i = -1;
		}
		return i;
	}
	public static int InitRoundImageViewWithOutWhiteRound(ImageView hInstance,String uid,String imgkey)
	{
		return InitRoundImageViewWithOutWhiteRound(hInstance, uid, imgkey,getDefaultAvatarResId(imgkey));
	}
	/**
	 * Like the shared-avatar loader but keyed by imgkey itself. The default-head key counts as
	 * loaded: it draws default_res, tags imgkey and returns 0 without any request. Misses post
	 * request 8265 instead of 12358.
	 */
	public static int InitRoundImageViewWithOutWhiteRound(ImageView hInstance,String uid,String imgkey,int default_res)
	{
		//0表示原来没有cache,但是已经加载完成，1表示原来有cache，-1表示没有cache并且没有加载完成
		
		int load_state = -1;
		if(hInstance != null && !DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(imgkey))
		{
			if( cfg_key.KEY_DEFAULT_HEAD.equals(imgkey) ){
				hInstance.setImageResource(default_res);
				load_state = 0;
				hInstance.setTag(imgkey);
			}else{
				Drawable cache = MuzzikMemoCache.getAvatarChacheDrawable(imgkey);
				if(cache != null)
				{
					hInstance.setImageDrawable(cache);
					load_state = 0;
					hInstance.setTag(imgkey);
				}
			} 
			
			if(-1 == load_state)
			{
				// A default_res of 0 or less leaves whatever image the view had, but the tag is
				// still reset to Nothing.
				if(default_res > 0)
					hInstance.setImageResource(default_res);
				hInstance.setTag("Nothing");
				
				if(BackgroundService.message_queue != null)
				{
					Bundle bundle = new Bundle();
					bundle.putInt(cfg_key.KEY_OPERATECODE, 8265);
					bundle.putString(cfg_key.KEY_UID, uid);
					bundle.putString(cfg_key.KEY_IMAGE, imgkey);
					BackgroundService.PostMessage(
							DataHelper.bundlePackageToMessage(new Message(), 8265, bundle));
				}
				
			}
		}
		
		return load_state;
	}
	
	/**
	 * Runs the blocking loader only when the tag differs from imgkey; equals works on any tag
	 * object, so a non-String tag simply counts as different.
	 */
	public static void IninAvatarBlock(ImageView hInstance,String uid,String imgkey)
	{
		if(hInstance != null && (hInstance.getTag() == null || !hInstance.getTag().equals(imgkey)))
		{
			InitRoundImageViewWithOutWhiteRoundBlock(hInstance, uid, imgkey);
		}
		
	}
	
	public static void InitRoundImageViewWithOutWhiteRoundBlock(ImageView hInstance,String uid,String imgkey)
	{
		InitRoundImageViewWithOutWhiteRoundBlock(hInstance, uid, imgkey,getDefaultAvatarResId(imgkey));
	}
	
	/**
	 * Loads on the caller's thread instead of posting to BackgroundService. The chain is:
	 * default-head key, then memory cache, then a round bitmap from local storage, then the full
	 * avatar rounded by ImgHelper. Bitmaps from the last two steps go into MuzzikMemoCache, so the
	 * next call stops at the memory step. If every step fails, the default is drawn and the tag is
	 * set to Nothing.
	 */
	public static void InitRoundImageViewWithOutWhiteRoundBlock(ImageView hInstance,String uid,String imgkey,int default_res)
	{
		if(hInstance != null && !DataHelper.IsEmpty(uid) && !DataHelper.IsEmpty(imgkey))
		{
			if(cfg_key.KEY_DEFAULT_HEAD.equals(imgkey))
			{
				hInstance.setImageResource(default_res);
				hInstance.setTag(imgkey);
			}
			else
			{
				Drawable cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(imgkey);
				if(cacheAvatar != null)
				{
					// The tag is set to imgkey on this path too.
					hInstance.setImageDrawable(cacheAvatar);
					hInstance.setTag(imgkey);
				}
				else
				{
					// Local storage is tried before loadOrginAvatar, whose bitmap still has to be
					// rounded before display.
					Bitmap cacheImage = model.ImageStore.loader.tryToLoadRoundAvatarleFromLocal(imgkey);
					if(cacheImage != null)
					{
						hInstance.setImageDrawable(new MuzzikBitmapDrawable(cacheImage, 0, imgkey));
						hInstance.setTag(imgkey);
						MuzzikMemoCache.addAvatar(imgkey, cacheImage);
					}
					else
					{
						cacheImage = model.ImageStore.loader.loadOrginAvatar(uid, imgkey);
						if( cacheImage != null ){
							// The rounded copy, not the loaded bitmap, is what gets drawn and
							// cached.
							Bitmap des = ImgHelper
										.getRoundBitmapWithOutWhiteRound(imgkey, cacheImage,true);
							
							hInstance.setImageDrawable(new MuzzikBitmapDrawable(des, 0,imgkey));
							hInstance.setTag(imgkey);
							MuzzikMemoCache.addAvatar(imgkey, des);
						}else{
							// Nothing differs from a real key, so IninAvatarBlock will run the
							// chain again on its next call.
							hInstance.setImageResource(default_res);
							hInstance.setTag("Nothing");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns 1 when the tag matches and the cache for this request code still holds the image,
	 * leaving the layout as is. Otherwise it clears the tag and defers to AssignMuzziklImageBase,
	 * returning its 0 or -1. An empty key shows the not-downloaded picture, clears the tag and
	 * returns -1.
	 */
	public static int AssignMuzziklImage(MuzzikRelativeLayout hInstance,String imgkey,int ifNotExistCacheRequestCode)
	{
		int ret = -1;
		if(!DataHelper.IsEmpty(imgkey))
		{
			// Casting a null tag to String is allowed; the null test on the next line guards the
			// equals.
			String tag = (String) hInstance.getTag();
			if(hInstance.getTag() != null && tag.equals(imgkey))
			{
				// Only codes 8280 and 12310 have a cache test; with any other code ret stays -1
				// and the image is rebound every time.
				switch(ifNotExistCacheRequestCode)
				{
				case 8280:
					if(MuzzikMemoCache.isContainImage(imgkey))
						ret = 1;
					break;
				case 12310:
					if(MuzzikMemoCache.isContainDetailImage(imgkey))
						ret = 1;
					break;
				}
					
				if(1 != ret )
				{
					// Clearing the tag first is needed because the base method skips any view
					// whose tag already equals imgkey.
					hInstance.setTag(null);
					ret = AssignMuzziklImageBase(hInstance,imgkey,ifNotExistCacheRequestCode);
				}
			}
			else
			{
				ret = AssignMuzziklImageBase(hInstance,imgkey,ifNotExistCacheRequestCode);
			}
		}else
		{
			hInstance.setBackgroundResource(R.drawable.icon_image_not_download);
			hInstance.setTag(null);
		}
		return ret;
	}
	
	/**
	 * Works on any View's background and acts only when the tag differs from imgkey; a matching
	 * tag returns -1 without changes. A cache hit draws the drawable, tags imgkey and returns 0.
	 */
	public static int AssignMuzziklImageBase(View hInstance,String imgkey,int ifNotExistCacheRequestCode)
	{
		int ret = -1;
		if(!DataHelper.IsEmpty(imgkey))
		{
			String tag = (String) hInstance.getTag();
			if(tag == null || !imgkey.equals(tag))
			{
				boolean needsDefaultSmallImage = true;
				MuzzikBitmapDrawable cache = null;
		
				//get from cache
				switch(ifNotExistCacheRequestCode)
				{
				// The request code picks the cache: 8280 the image cache, 12310 the detail-image
				// cache; any other code finds nothing and goes to the request path.
				case 8280:
					cache = MuzzikMemoCache.getImageChacheDrawable(imgkey);
					break;
				case 12310:
					cache = MuzzikMemoCache.getDetailImageChacheDrawable(imgkey);
					break;
				}
		
				//if cache exist: setDrawable
				if(cache != null)
				{
					// The image goes to the background, not an ImageView source, so the view's
					// size is not adjusted to it.
					hInstance.setBackgroundDrawable(cache);
					hInstance.setTag(imgkey);
					needsDefaultSmallImage = false;
					ret = 0;
				}
		
				//if no cache: set default image and request the image
				if(needsDefaultSmallImage)
				{
					// The tag is cleared rather than set to Nothing, so the next call with this
					// key passes the tag test and looks in the cache again.
					hInstance.setBackgroundResource(R.drawable.icon_image_not_download);
					hInstance.setTag(null);
					// A download is requested only when the queue exists and the device is on
					// Wi-Fi or the user allows images off Wi-Fi; the message is posted with a
					// delay of 500.
					if(BackgroundService.message_queue != null &&
							(UserProfile.isWifi() ||UserProfile.isNeedImageAtNotWifiState()))
					{
						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_OPERATECODE, ifNotExistCacheRequestCode);
						bundle.putString(cfg_key.KEY_IMAGE, imgkey);
						BackgroundService.PostMessageDelay(
		                			DataHelper.bundlePackageToMessage(new Message(), ifNotExistCacheRequestCode, bundle),500);
					}
				}
		
			}
		}
		return ret;
	}

	/**
	 * Only a button whose playId matches the current play path takes the requested state: 0 plays,
	 * 1 shows loading, 2 calls RealStop, and any other value calls Stop. A non-matching button is
	 * stopped, and if PlayService remembered it as the clicked button, that record is reset to an
	 * empty string.
	 */
	public static void setPlayButtonState(NewSqurePlayButton btn,String playId,int State)
	{
		
		boolean isTheSampePath = DataHelper.isSamePlayPath(playId);
		if(isTheSampePath)
		{
			switch(State)
			{
				case 0:
					btn.Play();
					break;
				case 1:
					btn.Loading();
					break;
				case 2:
					btn.RealStop();
					break;
				default:
					btn.Stop();
					break;
			}
		}else
		{
			// Buttons are identified by their toString value, which must match what was stored
			// through PlayService.setClickButton.
			if(btn.toString().equals(PlayService.getClickButton()))
			{
				PlayService.setClickButton("");
			}
			btn.Stop();
		}
	}

	/**
	 * Same state mapping as the NewSqurePlayButton overload, applied to a PlayButton.
	 */
	public static void setPlayButtonState(PlayButton btn,String playId,int State)
	{
		
		boolean isTheSampePath = DataHelper.isSamePlayPath(playId);
		if(isTheSampePath)
		{
			switch(State)
			{
				case 0:
					btn.Play();
					break;
				case 1:
					btn.Loading();
					break;
				case 2:
					btn.RealStop();
					break;
				default:
					btn.Stop();
					break;
			}
		}else
		{
			if(btn.toString().equals(PlayService.getClickButton()))
			{
				PlayService.setClickButton("");
			}
			btn.Stop();
		}
	}

	/**
	 * The whole text gets the timeline message color. Each special range from DataHelper then
	 * becomes a sticker (type 0), a clickable topic link (type 1) or a clickable user link (type
	 * 2). setText runs after both catches, so if building a span fails, the message is still shown
	 * with fewer spans.
	 */
	public static void AssignmentTwContextMessageHasTopics(Context context,Handler message_queue,TextView tmsg,String msg,String topics,boolean AtUserNeedsClick,String tag)
	{
		SpannableString spannableString = new SpannableString(msg);
		spannableString.setSpan(new ForegroundColorSpan(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG), 0,
				msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		try
		{
			// Clickable spans need a movement method to receive taps; without it they would draw
			// but not respond.
			tmsg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
			for(SequenceInString seq : seqArr)
			{
				// Each range has its own try, so one bad range skips only that span.
				try
				{
					switch(seq.TYPE)
					{
					case 0: // emotion
						// The sticker is raised by 5% of the line height, truncated toward zero: a
						// 40px line gives -2.
						int code = msg.codePointAt(seq.start);
						spannableString.setSpan(getEmotionSpen(context,code,cfg_emotions.getEmotionWidthTimeline(code),cfg_emotions.getEmotionHeightTimeline(code),(int) (-tmsg.getLineHeight() * 0.05)), seq.start,seq.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						break;
					case 1: // topic
						// The name leaves out the leading marker at start and the character at
						// end, while the clickable range still covers both because its end is end
						// + 1.
						String name = msg.substring(seq.start +1,seq.end );
						name = DataHelper.translateTopicName(name);
						// The translated name is looked up in TopicPool to get the id that the
						// click span carries.
						String topicId = TopicPool.getTopicIdFromName(name);
						spannableString.setSpan(new ToTopicPageClickableSpan(message_queue,topicId,name,tag), seq.start, seq.end + 1, Spanned.SPAN_INTERMEDIATE);
						break;
					case 2: // @user
						name = msg.substring(seq.start +1,seq.end );
						// AtUserNeedsClick only decides whether the mention is logged in debug
						// builds; the span is clickable either way.
						if(lg.isDebug() && AtUserNeedsClick)
							lg.e(lg.fromHere(), lg._FUNC_(),name + "(" + seq.start + "," + seq.end + ")");
						// For mentions the span end is end itself, so the character at end is not
						// part of the link.
						spannableString.setSpan(new ToUserClickableSpan(message_queue,name,tag), seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
						break;
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug()) e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug()) e.printStackTrace();
		}
		tmsg.setText(spannableString);
	}
	
	/**
	 * Same span rules as AssignmentTwContextMessageHasTopics, but stickers use a positive offset
	 * of 20% of the line height (8 for a 40px line).
	 */
	public static void AssignmentRecommandContextMessage(Context context,Handler message_queue,TextView tmsg,String msg,String tag)
	{
		SpannableString spannableString = new SpannableString(msg);
		spannableString.setSpan(new ForegroundColorSpan(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG), 0,
				msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		try
		{
			tmsg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
			for(SequenceInString seq : seqArr)
			{
				try
				{
					switch(seq.TYPE)
					{
					case 0: // emotion
						int code = msg.codePointAt(seq.start);
						StickerSpan span = getEmotionSpen(context,code,cfg_emotions.getEmotionWidthTimeline(code),cfg_emotions.getEmotionHeightTimeline(code),(int) (tmsg.getLineHeight() * 0.2));
						spannableString.setSpan(span, seq.start,seq.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						break;
					case 1: // topic
						String name = msg.substring(seq.start +1,seq.end );
						name = DataHelper.translateTopicName(name);
						String topicId = TopicPool.getTopicIdFromName(name);
						spannableString.setSpan(new ToTopicPageClickableSpan(message_queue,topicId,name,tag), seq.start, seq.end + 1, Spanned.SPAN_INTERMEDIATE);
						break;
					case 2: // @user
						name = msg.substring(seq.start +1,seq.end );
						spannableString.setSpan(new ToUserClickableSpan(message_queue,name,tag), seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
						break;
					}
				}
				catch(Exception e)
				{
					if(lg.isDebug()) e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug()) e.printStackTrace();
		}
		tmsg.setText(spannableString);
	}

	
	/**
	 * Builds a chat message: only emotion (type 0) and link (type 3) ranges get spans, and topics
	 * and mentions stay plain. seqArr must index into msg as given; a range outside it throws and
	 * is skipped without logging.
	 */
	public static SpannableString makeIMSpannableMessage(Context context,Handler message_queue,String tag,String msg,int offset,ArrayList<SequenceInString> seqArr,int color)
	{
		SpannableString spannableString = new SpannableString(msg);

		for(SequenceInString seq : seqArr)
		{
			try
			{
				switch(seq.TYPE)
				{
				case 0: // emotion
					int code = msg.codePointAt(seq.start);
					spannableString.setSpan(getEmotionSpen(context,code,cfg_emotions.getEmotionWidthNotification(code),cfg_emotions.getEmotionHeightNotification(code),offset), seq.start,seq.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				case 3: // url
					// Link ranges treat end as exclusive, unlike emotion ranges.
					String url = msg.substring(seq.start,seq.end );
					spannableString.setSpan(new ToUrlClickableSpan(message_queue,url,tag,color), seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
					// A separate ForegroundColorSpan colors the link text in color, on top of the
					// click span.
					spannableString.setSpan(new ForegroundColorSpan(color), seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
					break;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		return spannableString;
	}
	
	/**
	 * Display-only variant: stickers come from EmotionPool, and topics and mentions are only
	 * colored TO_PERSON with no click handling. A failing range is skipped without logging.
	 */
	public static SpannableString makeTimelineSpannableMessage(Context context,String msg,int offset,ArrayList<SequenceInString> seqArr)
	{
		SpannableString spannableString = new SpannableString(msg);

		for(SequenceInString seq : seqArr)
		{
			try
			{
				switch(seq.TYPE)
				{
				case 0: // emotion
					int code = msg.codePointAt(seq.start);
					spannableString.setSpan(EmotionPool.getTimelineEmotions(context,offset,code), seq.start,seq.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				case 1: // topic
					spannableString.setSpan(new ForegroundColorSpan(cfg_Font.FontColor.TO_PERSON), seq.start, seq.end + 1, Spanned.SPAN_INTERMEDIATE);
					break;
				case 2: // @user
					spannableString.setSpan(new ForegroundColorSpan(cfg_Font.FontColor.TO_PERSON), seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
					break;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		return spannableString;
	}
	
	
	/**
	 * A message with any special range is rendered spanned through makeTimelineSpannableMessage
	 * with typeface 3 at 15sp, and the base color is then set on the view for the uncolored parts.
	 * A message without one gets the same typeface, size and color as plain text.
	 */
	public static void InitTwContextMessage(Context context,Handler message_queue,TextView tmsg,String msg,boolean AtUserNeedsClick)
	{
		ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
		// A null or empty range list takes the plain path.
		if(seqArr != null && seqArr.size() > 0)//at user or emotion
		{
			tmsg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			// The sticker offset is -5% of the line height, e.g. -2 for a 40px line, read from the
			// view before the 15sp size is applied.
			SpannableString spannableString = makeTimelineSpannableMessage(context,msg,(int) (-tmsg.getLineHeight() * 0.05),seqArr);
			InitTextView(context,tmsg,3,15f,spannableString);
			tmsg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
		}else
		{
			InitTextView(context,tmsg,3,15f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG,msg);
		}
	}
	
	
	/**
	 * Works in three stages. Each URL is collected and replaced in msg by the four-character link
	 * label. Ranges are then found and spanned on the rewritten text. Last, each label occurrence
	 * is made clickable for the URL at the same position in the list.
	 */
	public static void AssignmentTwContextMessage(Context context,Handler message_queue,TextView tmsg,String msg,boolean AtUserNeedsClick,String tag)
	{
		// Replace each url with a link label and remember the urls
		ArrayList<SequenceInString> urlArr = DataHelper.getUrlSequences(msg);
		ArrayList<String> urls = new ArrayList<String>();
		if(urlArr != null && urlArr.size() > 0)
		{
			try
			{
				// URLs are copied out before any replacement, in the order DataHelper returned
				// them, which is the order in which labels are paired later.
				for(SequenceInString seq:urlArr)
				{
					urls.add(msg.substring(seq.start, seq.end));
				}
				int len = urlArr.size();
				// Replacing from the last URL backwards keeps earlier offsets valid: with URLs at
				// 5..20 and 30..45, rewriting 30..45 first leaves 5..20 in place, while going
				// forward would shift the second range.
				for(int i = len - 1;i >= 0;i--)
				{
					SequenceInString seq = urlArr.get(i);
					// The label is four characters, so a 20-character URL shrinks the text by 16.
					msg = msg.replace(msg.substring(seq.start, seq.end), "网页链接");
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug()) e.printStackTrace();
			}
		}

		
		tmsg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());

		DataHelper.getSpecialSequences(msg);
		// Ranges are found on the rewritten msg, so their offsets line up with the spannable built
		// from it.
		ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
		SpannableString spannableString = new SpannableString(msg);
		for(SequenceInString seq : seqArr)
		{
			try
			{
				switch(seq.TYPE)
				{
				case 0: // emotion
					int code = msg.codePointAt(seq.start);
					// Stickers come from EmotionPool with an offset of -5% of the line height.
					spannableString.setSpan(EmotionPool.getTimelineEmotions(context,(int) (-tmsg.getLineHeight() * 0.05),code), seq.start,seq.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				case 1: // topic
					String name = msg.substring(seq.start +1,seq.end );
					name = DataHelper.translateTopicName(name);
					String topicId = TopicPool.getTopicIdFromName(name);
					spannableString.setSpan(new ToTopicPageClickableSpan(message_queue,topicId,name,tag), seq.start, seq.end + 1, Spanned.SPAN_INTERMEDIATE);
					break;
				case 2: // @user
					name = msg.substring(seq.start +1,seq.end );
					spannableString.setSpan(new ToUserClickableSpan(message_queue,name,tag), seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
					break;
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug()) 
				{
					e.printStackTrace();
					if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), new StringBuilder().append(msg).toString());
				}
			}
		}
		if(urls != null && urls.size() > 0)
		{
			try
			{
				// Scans for the label. The three guards together stop the loop once fewer than
				// four characters are left from i, since a label needs i to i + 3. The n-th label
				// found gets the n-th URL; if there are more labels than URLs, urls.get throws and
				// the catch ends the scan.
				int i = 0;
				int len = msg.length();
				int assign = 0;
				while (i < len) 
				{
					if(i + 1 >= len)
					{
						break;
					}
					if(i + 2 >= len)
					{
						break;
					}
					if(i + 3 >= len)
					{
						break;
					}
					if ( '网' == msg.charAt(i) && '页' == msg.charAt(i + 1) && '链' == msg.charAt(i + 2) && '接' == msg.charAt(i + 3))
					{
						// The clickable range is exactly the four label characters, i to i + 4
						// exclusive.
						spannableString.setSpan(new ToUrlClickableSpan(message_queue,urls.get(assign),tag), i, i + 4,Spanned.SPAN_INTERMEDIATE);
						assign++;
						i += 4;
						continue;
					}
					i++;
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug()) e.printStackTrace();
			}
		}
		
		tmsg.setText(spannableString);
	}
	
	/**
	 * Variant for operate rows: topic and user spans also carry msgid, and AtUserNeedsClick
	 * chooses between a clickable user span and a plain TO_PERSON color. No base color span is
	 * added, so unspanned text uses the view's own color.
	 */
	public static void AssignmentOperateTwContextMessage(Context context,Handler message_queue,String msgid,TextView tmsg,String msg,boolean AtUserNeedsClick,String tag)
	{
		tmsg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
		SpannableString spannableString = new SpannableString(msg);
	
		ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
		
		for(SequenceInString seq : seqArr)
		{
					
			try
			{
				switch(seq.TYPE)
				{
				case 0: // emotion
					int code = msg.codePointAt(seq.start);
					spannableString.setSpan(EmotionPool.getTimelineEmotions(context,(int) (-tmsg.getLineHeight() * 0.05),code), seq.start,seq.end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				case 1: // topic
					String name = msg.substring(seq.start +1,seq.end );
					name = DataHelper.translateTopicName(name);
					String topicId = TopicPool.getTopicIdFromName(name);
					spannableString.setSpan(new OperateToTopicPageClickableSpan(message_queue,msgid,topicId,name,tag), seq.start, seq.end + 1, Spanned.SPAN_INTERMEDIATE);
					break;
				case 2: // @user
					name = msg.substring(seq.start +1,seq.end );
					spannableString.setSpan(AtUserNeedsClick ? new OperateToUserDetailPageClickableSpan(message_queue,msgid,name,tag) : new ForegroundColorSpan(cfg_Font.FontColor.TO_PERSON),  seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
					break;
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug()) 
				{
					e.printStackTrace();
					if(lg.isDebug()) lg.i(lg.fromHere(), lg._FUNC_(), "" + msg);
				}

			}
			

		}
		
		tmsg.setText(spannableString);
	}
	
	/**
	 * Only topics and mentions become clickable spans carrying msgid; emotion ranges get no
	 * sticker and stay as their raw characters, and no base color is set.
	 */
	public static void AssignmentRecommandMuzzikMessage(Context context,Handler message_queue,String msgid,TextView tmsg,String msg,String tag)
	{
		tmsg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
		SpannableString spannableString = new SpannableString(msg);
		ArrayList<SequenceInString> seqArr = DataHelper.getSpecialSequences(msg);
		
		for(SequenceInString seq : seqArr)
		{
					
			try
			{
				switch(seq.TYPE)
				{
				case 1: // topic
					String name = msg.substring(seq.start +1,seq.end );
					name = DataHelper.translateTopicName(name);
					String topicId = TopicPool.getTopicIdFromName(name);
					spannableString.setSpan(new OperateToTopicPageClickableSpan(message_queue,msgid,topicId,name,tag), seq.start, seq.end + 1, Spanned.SPAN_INTERMEDIATE);
					break;
				case 2: // @user
					name = msg.substring(seq.start +1,seq.end );
					spannableString.setSpan(new OperateToUserDetailPageClickableSpan(message_queue,msgid,name,tag),  seq.start, seq.end, Spanned.SPAN_INTERMEDIATE);
					break;
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())  e.printStackTrace();
			}
			

		}
		
		tmsg.setText(spannableString);
	}

	/**
	 * Sets text and then color on each view; typeface and size stay as the layout gave them.
	 */
	public static void AssignmentMusicItemBase(Context context,TextView tmname,TextView tsinger,String mname,String msinger,int clrMname,int clrSinger)
	{
		tsinger.setText(msinger);
		tsinger.setTextColor(clrSinger);
		tmname.setText(mname);
		tmname.setTextColor(clrMname);
	}
	/**
	 * The blue, pink and orange variants differ only in the name and singer color pair passed to
	 * the base.
	 */
	public static void AssignmentMusicItemBlue(Context context,TextView tmnane,TextView tsinger,String mname,String msinger)
	{
		AssignmentMusicItemBase(context,tmnane,tsinger,mname,msinger,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_BLUE,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_SINGER_BLUE);
	}
		
	public static void AssignmentMusicItemPink(Context context,TextView tmnane,TextView tsinger,String mname,String msinger)
	{
		AssignmentMusicItemBase(context,tmnane,tsinger,mname,msinger,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_PINK,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_SINGER_PINK);
	}
	
	public static void AssignmentMusicItemOrange(Context context,TextView tmnane,TextView tsinger,String mname,String msinger)
	{
		AssignmentMusicItemBase(context,tmnane,tsinger,mname,msinger,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_SINGER_ORANGE);
	}

	/**
	 * Fills a timeline row with fixed styling: user name in typeface 2 at 15sp, time in typeface 3
	 * at 8.5sp, message in typeface 3 at 15sp, singer in typeface 1 at 12.5sp and song name in
	 * typeface 1 at 14.5sp, the last two in the color pair passed in. Each call goes through the
	 * float-size color overload, which skips null views.
	 */
	private static void AssignmentTwItemBase(Context context,TextView tuname,TextView tmsg,TextView ttime,TextView tmname,TextView tsinger,String uname,String msg,String time,String mname,String msinger,int clrMname,int clrSinger)
	{
		InitTextView(context,tuname,2,15f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME ,uname);
		InitTextView(context,ttime,3,8.5f, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME ,time);
		InitTextView(context,tmsg,3,15f,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG,msg);
		if(!DataHelper.containChineseChar(msinger))
		{
			InitTextView(context,tsinger,1,12.5f,clrSinger,msinger);
		} else {
			InitTextView(context,tsinger,1,12.5f,clrSinger,msinger);
		}
		if(!DataHelper.containChineseChar(mname))
		{
			InitTextView(context,tmname,1,14.5f,clrMname,mname);
		} else {
			InitTextView(context,tmname,1,14.5f,clrMname,mname);
		}
	}
	
	public static void AssignmentTwItemBlue(Context context,TextView tuname,TextView tmsg,TextView ttime,TextView tmnane,TextView tsinger,String uname,String msg,String time,String mname,String msinger)
	{
		AssignmentTwItemBase(context,tuname,tmsg,ttime,tmnane,tsinger,uname,msg,time,mname,msinger,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_BLUE,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_SINGER_BLUE);
	}
		
	public static void AssignmentTwItemPink(Context context,TextView tuname,TextView tmsg,TextView ttime,TextView tmnane,TextView tsinger,String uname,String msg,String time,String mname,String msinger)
	{
		AssignmentTwItemBase(context,tuname,tmsg,ttime,tmnane,tsinger,uname,msg,time,mname,msinger,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_PINK,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_SINGER_PINK);
	}
	
	public static void AssignmentTwItemOrange(Context context,TextView tuname,TextView tmsg,TextView ttime,TextView tmnane,TextView tsinger,String uname,String msg,String time,String mname,String msinger)
	{
		AssignmentTwItemBase(context,tuname,tmsg,ttime,tmnane,tsinger,uname,msg,time,mname,msinger,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_SINGER_ORANGE);
	}
	
	/**
	 * Reads msg, artist and name from the map by their cfg_key keys. A trailing space is appended
	 * to artist and name; string concatenation turns null into the word null, so a missing entry
	 * shows as that word. The message goes through InitNotificationTextView, which highlights
	 * topics when isParticipateTopic is true and mentions otherwise.
	 */
	public static void AssignmentNotificationTwItem(Context context,TextView tmsg,TextView tmname,TextView tsinger,HashMap<String, Object> data,boolean isParticipateTopic)
	{
		String msg = (String)data.get(cfg_key.KEY_MSG);
		String martist = (String)data.get(cfg_key.KEY_MUSICARTIST) + " ";
		String mname = (String)data.get(cfg_key.KEY_MUSICNAME) + " ";
		InitTextView(context,tmname,1,12.5f,cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MUSIC,mname);
		InitTextView(context,tsinger,1,9.5f,cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MUSIC,martist);
		if(isParticipateTopic)
		{
			InitNotificationTextView(context,tmsg,0,12.5f,cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MSG,msg,true);
		}
		else
		{
			InitNotificationTextView(context,tmsg,0,12.5f,cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MSG,msg,false);
		}
	}
	
	/**
	 * Walks only the attached children, so rows scrolled off screen are left alone. For each known
	 * row type it first stops the item, then plays it again only if its id matches the current
	 * play path, so only the rows for the playing track show as playing. Unknown child types are
	 * skipped, and a failure on one child is caught so the rest are still updated.
	 */
	public static void setPlayState_Play(ListView list)
	{
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			try
			{
				View view = list.getChildAt(i);
				if(view == null)
					continue;
				
				// The plain and fade timeline types keep their player in a MuzzikMusic field;
				// square items are matched by mark_msgid instead of a play id.
				if(view instanceof TimelineContextView || view instanceof TimelineContextViewHasImage)
				{
					NormalMusicItem MuzzikMusic;
					if(view instanceof TimelineContextView)
					{
						MuzzikMusic = ((TimelineContextView)view).MuzzikMusic;
					}else
					{
						MuzzikMusic = ((TimelineContextViewHasImage)view).MuzzikMusic;
					}
					// Stopping first clears a playing state left over from the row this recycled
					// view showed before.
					MuzzikMusic.Stop();
					if(DataHelper.isSamePlayPath(MuzzikMusic.getPlayId()))
					{
						MuzzikMusic.Play();
					}
				}
				else if(view instanceof NewSqureItem || view instanceof NewSqureItemHasImage)
				{
					if(view instanceof NewSqureItem)
					{
						((NewSqureItem)view).Stop();
						if(DataHelper.isSamePlayPath(((NewSqureItem)view).mark_msgid))
						{
							((NewSqureItem)view).Play();
						}
					}else
					{
						((NewSqureItemHasImage)view).Stop();
						if(DataHelper.isSamePlayPath(((NewSqureItemHasImage)view).mark_msgid))
						{
							((NewSqureItemHasImage)view).Play();
						}
					}
				}
				else if(view instanceof TimelineContextViewFade || view instanceof TimelineContextViewHasImageFade)
				{
					NormalMusicItem MuzzikMusic;
					if(view instanceof TimelineContextViewFade)
					{
						MuzzikMusic = ((TimelineContextViewFade)view).MuzzikMusic;
					}else
					{
						MuzzikMusic = ((TimelineContextViewHasImageFade)view).MuzzikMusic;
					}
					MuzzikMusic.Stop();
					if(DataHelper.isSamePlayPath(MuzzikMusic.getPlayId()))
					{
						MuzzikMusic.Play();
					}
				}
				else if(view instanceof OperateMusic)
				{
					OperateMusic child = (OperateMusic)view;
					child.Stop();
					if(DataHelper.isSamePlayPath(child.getPlayId()))
					{
						child.Play();
					}
				}
				else if(view instanceof OperateMuzzik)
				{
					OperateMuzzik child = (OperateMuzzik)view;
					child.Stop();
					if(DataHelper.isSamePlayPath(child.getPlayId()))
					{
						child.Play();
					}
				}
				else if(view instanceof OperateMuzzikHasImage)
				{
					OperateMuzzikHasImage child = (OperateMuzzikHasImage)view;
					child.Stop();
					if(DataHelper.isSamePlayPath(child.getPlayId()))
					{
						child.Play();
					}
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same walk as setPlayState_Play, but the matching item is set to Loading. Returns the child
	 * index, not the adapter position, of the last plain timeline row whose id matched, or -1;
	 * square, fade and operate rows never set it.
	 */
	public static int setPlayState_Loading(ListView list)
	{
		//return -1 表示markid不存在，
		int suspectNeedTociePos = -1;
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			try
			{
				View view = list.getChildAt(i);
				if(view == null)
					continue;
				
				if(view instanceof TimelineContextViewHasImage || view instanceof TimelineContextView)
				{
					NormalMusicItem MuzzikMusic;
					if(view instanceof TimelineContextViewHasImage)
					{
						MuzzikMusic = ((TimelineContextViewHasImage)view).MuzzikMusic;
					}else
					{
						MuzzikMusic = ((TimelineContextView)view).MuzzikMusic;
					}
					MuzzikMusic.Stop();
					if(DataHelper.isSamePlayPath(MuzzikMusic.getPlayId()))
					{
						MuzzikMusic.Loading();
						// A later match overwrites an earlier one, so the last matching index
						// wins.
						suspectNeedTociePos = i;
					}
				}
				else if(view instanceof NewSqureItem || view instanceof NewSqureItemHasImage)
				{
					if(view instanceof NewSqureItem)
					{
						((NewSqureItem)view).Stop();
						if(DataHelper.isSamePlayPath(((NewSqureItem)view).mark_msgid))
						{
							((NewSqureItem)view).Loading();
						}
					}else
					{
						((NewSqureItemHasImage)view).Stop();
						if(DataHelper.isSamePlayPath(((NewSqureItemHasImage)view).mark_msgid))
						{
							((NewSqureItemHasImage)view).Loading();
						}
					}
					
				}
				else if(view instanceof TimelineContextViewFade || view instanceof TimelineContextViewHasImageFade)
				{
					NormalMusicItem MuzzikMusic;
					if(view instanceof TimelineContextViewFade)
					{
						MuzzikMusic = ((TimelineContextViewFade)view).MuzzikMusic;
					}else
					{
						MuzzikMusic = ((TimelineContextViewHasImageFade)view).MuzzikMusic;
					}
					MuzzikMusic.Stop();
					if(DataHelper.isSamePlayPath(MuzzikMusic.getPlayId()))
					{
						MuzzikMusic.Loading();
					}
				}
				else if(view instanceof OperateMusic)
				{
					OperateMusic child = (OperateMusic)view;
					child.Stop();
					if(DataHelper.isSamePlayPath(child.getPlayId()))
					{
						child.Loading();
					}
				}
				else if(view instanceof OperateMuzzik)
				{
					OperateMuzzik child = (OperateMuzzik)view;
					child.Stop();
					if(DataHelper.isSamePlayPath(child.getPlayId()))
					{
						child.Loading();
					}
				}
				else if(view instanceof OperateMuzzikHasImage)
				{
					OperateMuzzikHasImage child = (OperateMuzzikHasImage)view;
					child.Stop();
					if(DataHelper.isSamePlayPath(child.getPlayId()))
					{
						child.Loading();
					}
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
		return suspectNeedTociePos;
	}
	
	/**
	 * Stops every known row type among the attached children without checking play ids.
	 */
	public static void setPlayState_Stop(ListView list)
	{
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			try
			{
				View view = list.getChildAt(i);
				if(view == null)
					continue;
				
				if(view instanceof TimelineContextView || view instanceof TimelineContextViewHasImage)
				{
					NormalMusicItem MuzzikMusic;
					if(view instanceof TimelineContextView)
					{
						MuzzikMusic = ((TimelineContextView)view).MuzzikMusic;
					}else
					{
						MuzzikMusic = ((TimelineContextViewHasImage)view).MuzzikMusic;
					}
				MuzzikMusic.Stop();
				}
				else if(view instanceof NewSqureItem || view instanceof NewSqureItemHasImage)
				{
					if(view instanceof NewSqureItem)
					{
						((NewSqureItem)view).Stop();
					}else
					{
						((NewSqureItemHasImage)view).Stop();
					}
					
				}
				else if(view instanceof TimelineContextViewFade || view instanceof TimelineContextViewHasImageFade)
				{
					NormalMusicItem MuzzikMusic;
					if(view instanceof TimelineContextViewFade)
					{
						MuzzikMusic = ((TimelineContextViewFade)view).MuzzikMusic;
					}else
					{
						MuzzikMusic = ((TimelineContextViewHasImageFade)view).MuzzikMusic;
					}
				MuzzikMusic.Stop();
				}
				else if(view instanceof OperateMusic)
				{
					OperateMusic child = (OperateMusic)view;
					child.Stop();
				}
				else if(view instanceof OperateMuzzik)
				{
					OperateMuzzik child = (OperateMuzzik)view;
					child.Stop();
				}
				else if(view instanceof OperateMuzzikHasImage)
				{
					OperateMuzzikHasImage child = (OperateMuzzikHasImage)view;
					child.Stop();
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Colors all text in fontColor, then colors the match from sequence.start to last in the
	 * search highlight color. last is sequence.end clamped to the final index and then raised by
	 * one in either branch, which makes end inclusive: for a 10-character text and end 12, last
	 * becomes 9 and then 10. Empty text makes str[-1] throw, so the view gets the text without
	 * spans.
	 */
	public static void InitMatchKeyWordTextView(Context context,TextView hInstance,int fontType,float fontSize,int fontColor,String text,SequenceInString sequence)
	{
		SpannableString spannableString = new SpannableString(text);
		try
		{
			char[] str = text.toCharArray();
			int last = sequence.end;
			if(last >= str.length)
			{
				last = str.length -1;
			}
			if(DataHelper.isChinese(str[last]))
			{
				last = last + 1;
			}
			else
			{
				last = last + 1;
			}
			spannableString.setSpan(new ForegroundColorSpan(fontColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(cfg_Font.FontColor.Search.NOTICE_MATCH_CONTEXT), sequence.start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		InitTextView(context,hInstance,fontType,fontSize,spannableString);
	}

	/**
	 * Runs initMessage on the first attached plain timeline row whose mark_msgid equals msgid,
	 * then stops; if no visible row matches, nothing happens.
	 */
	public static void AssignmentMessageInUserListView(ListView list,String msgid)
	{
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			View child = list.getChildAt(i);
			
			if(child != null)
			{
				if(child instanceof TimelineContextView)
				{
					if(((TimelineContextView)child).mark_msgid.equals(msgid))
					{
						((TimelineContextView)child).initMessage();
						return;
					}
	            }
				else if(child instanceof TimelineContextViewHasImage)
				{
					if(((TimelineContextViewHasImage)child).mark_msgid.equals(msgid))
					{
						((TimelineContextViewHasImage)child).initMessage();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Same search as AssignmentMessageInUserListView, extended to the two operate row types.
	 */
	public static void AssignmentMessageInListView(ListView list,String msgid)
	{
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			View child = list.getChildAt(i);
			
			if(child != null)
			{
				if(child instanceof TimelineContextView)
				{
					if(((TimelineContextView)child).mark_msgid.equals(msgid))
					{
						((TimelineContextView)child).initMessage();
						return;
					}
	            }
				else if(child instanceof TimelineContextViewHasImage)
				{
					if(((TimelineContextViewHasImage)child).mark_msgid.equals(msgid))
					{
						((TimelineContextViewHasImage)child).initMessage();
						return;
					}
				}else if(child instanceof OperateMuzzik)
				{
					if(((OperateMuzzik)child).mark_msgid.equals(msgid))
					{
						((OperateMuzzik)child).initMessage();
						return;
					}
	            }
				else if(child instanceof OperateMuzzikHasImage)
				{
					if(((OperateMuzzikHasImage)child).mark_msgid.equals(msgid))
					{
						((OperateMuzzikHasImage)child).initMessage();
						return;
					}
				}
			}
		}
	}

	/**
	 * Refreshes play buttons only while the list's isStop flag is true; errors are printed in
	 * debug builds and otherwise dropped. The three overloads cover three list classes that each
	 * carry isStop.
	 */
	public static void updateTimelinePlayButton(TvBasePullDownRefreshListView list)
	{
		try
		{
			if(list.isStop)
			{
				updateTimelinePlayButtonUIBase(list);
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	public static void updateTimelinePlayButton(BasePullDownRefreshListView list)
	{
		try
		{
			if(list.isStop)
			{
				updateTimelinePlayButtonUIBase(list);
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	public static void updateTimelinePlayButton(BasePullDownRefreshListViewEx list)
	{
		try
		{
			if(list.isStop)
			{
				updateTimelinePlayButtonUIBase(list);
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * Here the avatar ImageView's tag holds a uid, not an image key. For each attached row that
	 * contains avatar_id, the uid's avatar key from UserInfoPool is drawn from the memory cache if
	 * present; otherwise request 8265 is posted with the uid and that key.
	 */
	public static void AssignmentAvatarAfterDownloadSuccess(ListView list,int avatar_id)
	{
		int step = 1;
		int len = list.getChildCount();
		for(int i = 0;i < len;i += step)
		{
			try
			{
				View viewItem = list.getChildAt(i);
				if(viewItem != null && viewItem.findViewById(avatar_id) != null)
				{
					try
					{
						ImageView avatar = (ImageView) viewItem.findViewById(avatar_id);
						String uid = (String) avatar.getTag();
						// A uid that is not in the pool leaves the view untouched; the tag is
						// written back unchanged either way.
						if(UserInfoPool.isContainUser(uid))
						{
							Drawable cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(UserInfoPool.getUserInfo(uid).getAvatar());
							if(cacheAvatar != null)
							{
								avatar.setImageDrawable(cacheAvatar);
							}
							else if(BackgroundService.message_queue != null)
							{
								Bundle bundle = new Bundle();
								bundle.putInt(cfg_key.KEY_OPERATECODE, 8265);
								bundle.putString(cfg_key.KEY_UID, (String) avatar.getTag());
								bundle.putString(cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo((String) avatar.getTag()).getAvatar());
								BackgroundService.PostMessage(
										DataHelper.bundlePackageToMessage(new Message(), 8265, bundle));
							}
						}
						avatar.setTag(uid);
					}
					catch(Exception e)
					{
						if(lg.isDebug())
							e.printStackTrace();
					}
				}
			}
			catch(Exception ee)
			{
				if(lg.isDebug())
					ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Fade rows refresh their posted-users display before the music button; other row types are
	 * not touched.
	 */
	private static void updateTimelinePlayButtonUIBase(ListView list)
	{
		int len = list.getChildCount();
		for (int i = 0; i < len; i++) 
		{
			View child = list.getChildAt(i);
			
			if (child != null) 
			{
				if (child instanceof TimelineContextView) 
				{
					((TimelineContextView) child).updateMusicButton();
				}else if(child instanceof TimelineContextViewHasImage)
				{
					((TimelineContextViewHasImage) child).updateMusicButton();
				}
				else if(child instanceof TimelineContextViewFade)
				{
					((TimelineContextViewFade)child).setPostedUsers();
					((TimelineContextViewFade)child).updateMusicButton();
				}
				else if(child instanceof TimelineContextViewHasImageFade)
				{
					((TimelineContextViewHasImageFade)child).setPostedUsers();
					((TimelineContextViewHasImageFade)child).updateMusicButton();
				}
			}
		}
	}
	
	/**
	 * Full timeline refresh, run only while isStop is true; the base pass checks the caches and
	 * then calls updateUI on each row.
	 */
	public static void updateTimelineUI(TvBasePullDownRefreshListView list,int ifNotExistCode)
	{
		try
		{
			if(list.isStop)
			{
				updateTimelineUIBase(list);
			}
		}
		catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	public static void updateTimelineUI(BasePullDownRefreshListView list,int ifNotExistCode)
	{
		try
		{
			if(list.isStop)
			{
				updateTimelineUIBase(list);
			}
		}
    	catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	public static void updateTimelineUI(BasePullDownRefreshListViewEx list,int ifNotExistCode)
	{
		try
		{
			if(list.isStop)
			{
				updateTimelineUIBase(list);
			}
		}
    	catch(Exception e)
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	
	
	/**
	 * The three MuzzikMemoCache checks run before any row rebinds, so rows look up their images
	 * only after all caches have been checked. OperateUser rows get forceUpdateAvatar instead of
	 * updateUI.
	 */
	private static void updateTimelineUIBase(ListView list)
	{
		MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
		MuzzikMemoCache.CheckImageCacheifNeedRemove(lg.fromHere());
		MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
		
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			View child = list.getChildAt(i);
			
			if(child != null)
			{
				if(child instanceof TimelineContextView)
				{
					((TimelineContextView)child).updateUI();
	            }
				else if(child instanceof TimelineContextViewHasImage)
				{
					((TimelineContextViewHasImage)child).updateUI();
				}
				else if(child instanceof NewSqureItem)
				{
					((NewSqureItem)child).updateUI();
	            }
				else if(child instanceof NewSqureItemHasImage)
				{
					((NewSqureItemHasImage)child).updateUI();
				}
				else if(child instanceof TimelineContextViewFade)
				{
					((TimelineContextViewFade)child).updateUI();
				}
				else if(child instanceof TimelineContextViewHasImageFade)
				{
					((TimelineContextViewHasImageFade)child).updateUI();
				}
				else if(child instanceof OperateMuzzik)
				{
					((OperateMuzzik)child).updateUI();
	            }
				else if(child instanceof OperateMuzzikHasImage)
				{
					((OperateMuzzikHasImage)child).updateUI();
				}else if(child instanceof OperateUser)
				{
					((OperateUser)child).forceUpdateAvatar();

				}
			}
		}
	}

	/**
	 * Runs only while isStop is true; the Ex overload below runs the pass without checking the
	 * flag.
	 */
	public static void forceUpdateTimelineImage(BasePullDownRefreshListView list,int ifNotExistCode)
	{
		if(list.isStop)
		{
			forceUpdateTimelineAvatarBase(list,ifNotExistCode);
		}
	}
	public static void forceUpdateTimelineImage(BasePullDownRefreshListViewEx list,int ifNotExistCode)
	{
		forceUpdateTimelineAvatarBase(list,ifNotExistCode);
	}
	
	/**
	 * Makes each row rebind its avatar; NewSqureItemHasImage rows recheck their image instead, and
	 * TimelineContextViewHasImageFade rows refresh posted users first.
	 */
	private static void forceUpdateTimelineAvatarBase(ListView list,int ifNotExistCode)
	{
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			View child = list.getChildAt(i);
			
			if(child != null)
			{
				if(child instanceof TimelineContextView)
				{
					((TimelineContextView)child).forceUpdateAvatar();
	            }
				else if(child instanceof TimelineContextViewHasImage)
				{
					((TimelineContextViewHasImage)child).forceUpdateAvatar();
				}
				else if(child instanceof NewSqureItemHasImage)
				{
					((NewSqureItemHasImage)child).CheckImage(false,true);
				}
				else if(child instanceof OperateMuzzik)
				{
					((OperateMuzzik)child).forceUpdateAvatar();
	            }
				else if(child instanceof OperateMuzzikHasImage)
				{
					((OperateMuzzikHasImage)child).forceUpdateAvatar();
				}else if(child instanceof OperateUser)
				{
					((OperateUser)child).forceUpdateAvatar();
				}	
				else if(child instanceof TimelineContextViewFade)
				{
					((TimelineContextViewFade)child).forceUpdateAvatar();
	            }
				else if(child instanceof TimelineContextViewHasImageFade)
				{
					((TimelineContextViewHasImageFade)child).setPostedUsers();
					((TimelineContextViewHasImageFade)child).forceUpdateAvatar();
				}
			}
		}
	}
	
	/**
	 * Both overloads need isStop to be true before the avatar pass runs.
	 */
	public static void updateTimelineAvatar(BasePullDownRefreshListView list,int ifNotExistCode)
	{
		if(list.isStop)
		{
			updateTimelineAvatarBase(list,ifNotExistCode);
		}
	}
	public static void updateTimelineAvatar(BasePullDownRefreshListViewEx list,int ifNotExistCode)
	{
		if(list.isStop)
		{
			updateTimelineAvatarBase(list,ifNotExistCode);
		}
	}
	
	/**
	 * Only the avatar cache is checked before this pass, and only avatars are rebound; OperateUser
	 * rows call updateAvatars.
	 */
	private static void updateTimelineAvatarBase(ListView list,int ifNotExistCode)
	{
		MuzzikMemoCache.CheckAvatarCacheifNeedRemove(lg.fromHere());
		
		int len = list.getChildCount();
		for (int i = 0; i < len; i++) 
		{
			View child = list.getChildAt(i);
			
			if (child != null) 
			{
				if (child instanceof TimelineContextView) 
				{
					((TimelineContextView) child).updateAvatar();
				}
				else if(child instanceof TimelineContextViewHasImage)
				{
					((TimelineContextViewHasImage) child).updateAvatar();
				}
				else if(child instanceof TimelineContextViewFade)
				{
					((TimelineContextViewFade) child).setPostedUsers();
					((TimelineContextViewFade) child).updateAvatar();
				}
				else if(child instanceof TimelineContextViewHasImageFade)
				{
					((TimelineContextViewHasImageFade) child).setPostedUsers();
					((TimelineContextViewHasImageFade) child).updateAvatar();
				}
				else if(child instanceof OperateUser)
				{
					((OperateUser) child).updateAvatars();
				}
				else if(child instanceof OperateMuzzik)
				{
					((OperateMuzzik) child).updateAvatar();
				}
				else if(child instanceof OperateMuzzikHasImage)
				{
					((OperateMuzzikHasImage) child).updateAvatar();
				}
			}
		}
	}
	
	/**
	 * Runs an image recheck on every attached image-bearing row while isStop is true, passing an
	 * empty key to the base.
	 */
	public static void AssignmentDetailImageInListView(TvBasePullDownRefreshListView list,Message msg)
	{
		if(list.isStop)
		{
			AssignmentDetailImageInListViewBase(list,"");
		}
	}
	
	public static void AssignmentDetailImageInListView(BasePullDownRefreshListView list,Message msg)
	{
		if(list.isStop)
		{
			AssignmentDetailImageInListViewBase(list,"");
		}
	}
	public static void AssignmentDetailImageInListView(BasePullDownRefreshListViewEx list,Message msg)
	{
		if(list.isStop)
		{
			AssignmentDetailImageInListViewBase(list,"");
		}
	}
	
	/**
	 * Each image row type calls CheckImage(false, true), OperateNormalWeb rows use their
	 * no-argument CheckImage, and rows without images are skipped.
	 */
	public static void AssignmentDetailImageInListViewBase(ListView list,String imagekey)
	{
		int len = list.getChildCount();
		for(int i = 0;i < len;i++)
		{
			View child = list.getChildAt(i);
			
			if(child != null)
			{
				if(child instanceof TimelineContextViewHasImage)
				{
					((TimelineContextViewHasImage)child).CheckImage(false,true);
	            }
				else if(child instanceof NewSqureItemHasImage)
				{
					((NewSqureItemHasImage)child).CheckImage(false,true);
				}
				else if(child instanceof OperateMuzzikHasImage)
				{
					((OperateMuzzikHasImage)child).CheckImage(false,true);
				}
				else if(child instanceof TimelineContextViewHasImageFade)
				{
					((TimelineContextViewHasImageFade)child).CheckImage(false,true);
				}
				else if(child instanceof OperateNormalWeb)
				{
					((OperateNormalWeb)child).CheckImage();
				}
			}
		}
	}
	
    /**
     * Asks each attached plain timeline row to refresh its comment state; other types are skipped.
     * The try wraps the whole loop, so one exception ends the pass for the remaining rows.
     */
    public static void updateCommentStateInListView(ListView orgListview)
    {
    	try
    	{
    		int len = orgListview.getChildCount();
    		for(int i = 0;i < len;i++)
    		{
    			View child = orgListview.getChildAt(i);
    			
    			if(child != null)
    			{
    				if(child instanceof TimelineContextView)
    				{
    					((TimelineContextView)child).updateCommentState();
                    }
    				else if(child instanceof TimelineContextViewHasImage)
    				{
    					((TimelineContextViewHasImage)child).updateCommentState();
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		if(lg.isDebug())
    			e.printStackTrace();
    	}
    }
    
    /**
     * Share-state counterpart of the comment pass, with the same row types and the same single try
     * around the loop.
     */
    public static void updateShareStateInListView(ListView orgListview)
    {
    	try
    	{
    		int len = orgListview.getChildCount();
    		for(int i = 0;i < len;i++)
    		{
    			View child = orgListview.getChildAt(i);
    			
    			if(child != null)
    			{
    				if(child instanceof TimelineContextView)
    				{
    					((TimelineContextView)child).updateShareState();
                    }
    				else if(child instanceof TimelineContextViewHasImage)
    				{
    					((TimelineContextViewHasImage)child).updateShareState();
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		if(lg.isDebug())
    			e.printStackTrace();
    	}
    }
    
    /**
     * Re-share counterpart of the comment pass: only the two plain timeline types are updated, and
     * an exception stops the rest.
     */
    public static void updateReMuzzikStateInListView(ListView orgListview)
    {
    	try
    	{
    		int len = orgListview.getChildCount();
    		for(int i = 0;i < len;i++)
    		{
    			View child = orgListview.getChildAt(i);
    			
    			if(child != null)
    			{
    				if(child instanceof TimelineContextView)
    				{
    					((TimelineContextView)child).updateReMuzzikState();
                    }
    				else if(child instanceof TimelineContextViewHasImage)
    				{
    					((TimelineContextViewHasImage)child).updateReMuzzikState();
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		if(lg.isDebug())
    			e.printStackTrace();
    	}
    }
    
    /**
     * Like-state counterpart of the comment pass: only the two plain timeline types are updated,
     * and an exception stops the rest.
     */
    public static void updateLikeStateInListView(ListView orgListview)
    {
    	try
    	{
    		int len = orgListview.getChildCount();
    		for(int i = 0;i < len;i++)
    		{
    			View child = orgListview.getChildAt(i);
    			
    			if(child != null)
    			{
    				if(child instanceof TimelineContextView)
    				{
    					((TimelineContextView)child).updateLikeState();
                    }
    				else if(child instanceof TimelineContextViewHasImage)
    				{
    					((TimelineContextViewHasImage)child).updateLikeState();
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		if(lg.isDebug())
    			e.printStackTrace();
    	}
    }
    
    /**
     * Passes uid and isFollow to every attached plain timeline row; as in the passes above, one
     * exception ends the whole loop.
     */
    public static void UpdateFollowStateInListView(ListView orgListview,String uid,boolean isFollow)
    {
    	try
    	{
    		int len = orgListview.getChildCount();
    		for(int i = 0;i < len;i++)
    		{
    			View child = orgListview.getChildAt(i);
    			
    			if(child != null)
    			{
    				if(child instanceof TimelineContextView)
    				{
    					((TimelineContextView)child).updateFollowState(uid, isFollow);
                    }
    				else if(child instanceof TimelineContextViewHasImage)
    				{
    					((TimelineContextViewHasImage)child).updateFollowState(uid, isFollow);
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		if(lg.isDebug())
    			e.printStackTrace();
    	}
    }
    
}
