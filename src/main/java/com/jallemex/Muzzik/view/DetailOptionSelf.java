/*
 * Shows the same count-and-icon row as the normal detail option, for a message the user owns, and
 * adds a delete button. The constructor inflates the self layout, then initPannel resolves the
 * views, including Delete, and Assignment wires eight listeners. setData(HashMap, boolean) stores
 * msgid, counts, colour and remuzzik state, which the update*State methods and goto* page switches
 * then rely on. register supplies the Handler and analytics tag. Each tap sends one page-switch
 * message through the Handler, when one is set, and one analytics event.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.MyDeleteReMuzzikAcitionRecord;
import model.MyReMuzzikAcitionRecord;
import model.TwDetailPool;

import profile.UserProfile;

import util.DataHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class DetailOptionSelf extends LinearLayout {
	/**
	 * Target of the page-switch messages; it is null until register, so until then taps only send
	 * analytics.
	 */
	Handler message_queue;
	Context mContext;
	ImageView divline_head;
	ImageView divline_bottom;
	IconButton Comment;
	IconButton ReMuzzik;
	IconButton Share;
	IconButton Delete;
	RelativeLayout btn_comment;
	RelativeLayout btn_remuzzik;
	RelativeLayout btn_share;
	RelativeLayout btn_like;
	OnClickListener btn_comment_clickListenr;
	OnClickListener btn_remuzzik_clickListenr;
	OnClickListener btn_share_clickListenr;
	OnClickListener btn_like_clickListenr;
	OnClickListener Comment_clickListenr;
	OnClickListener ReMuzzik_clickListenr;
	OnClickListener Share_clickListenr;
	OnClickListener Delete_clickListenr;
	String msgid;
	String tag;
	int Color;
	/**
	 * Remuzzik icon, chosen by colour in setData; it is 0 before the first setData.
	 */
	int resMuzziked;
	/**
	 * Shared with the remuzzik tap listener, which reads it at click time.
	 */
	boolean isRemuzzik = false;
	boolean hasComment = false;
	int reMuzzikSum = 0;
	int shareSum = 0;
	int likeSum = 0;
	int commentSum = 0;
	boolean isLike = false;

	public DetailOptionSelf(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating first is required so initPannel can find the child views, including the delete
		// icon.
		LayoutInflater.from(context).inflate(R.layout.detail_option_self, this);
		initPannel();
	}

	public DetailOptionSelf(Context context) {
		this(context, null);
	}

	public void showHeaderDivLine() {
		divline_head.setVisibility(View.VISIBLE);
	}

	public void hideHeaderDivLine() {
		divline_head.setVisibility(View.GONE);
	}

	/**
	 * The default icons, including the delete icon, must be set before Assignment attaches
	 * listeners to these same fields.
	 */
	public void initPannel() {
		divline_head = (ImageView) findViewById(R.id.div_line1);
		divline_bottom = (ImageView) findViewById(R.id.div_line2);
		btn_remuzzik = (RelativeLayout) findViewById(R.id.option_muzzik_remuzzik);
		btn_share = (RelativeLayout) findViewById(R.id.option_muzzik_share);
		btn_comment = (RelativeLayout) findViewById(R.id.option_muzzik_comment);
		btn_like = (RelativeLayout) findViewById(R.id.option_muzzik_like);
		ReMuzzik = (IconButton) findViewById(R.id.remuzzik);
		Share = (IconButton) findViewById(R.id.share);
		Comment = (IconButton) findViewById(R.id.comment);
		Delete = (IconButton) findViewById(R.id.delete);
		ReMuzzik.setIcon(R.drawable.icon_detail_un_remuzzik);
		Share.setIcon(R.drawable.icon_detail_share);
		Comment.setIcon(R.drawable.icon_detail_uncomment);
		Delete.setIcon(R.drawable.icon_detail_delete);
		Assignment();
	}

	public void register(Handler msgQ, String tag_) {
		message_queue = msgQ;
		tag = tag_;

	}

	/**
	 * Reads the comment count from the pool entry for msgid; the entry must hold an Integer there,
	 * since it is unboxed.
	 */
	public void updateCommentState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		commentSum = (Integer) tw_info.get(cfg_key.KEY_CMTSUM);
		setData(R.id.option_muzzik_comment_sum, commentSum);
	}

	/**
	 * Arguments come in remuzzik, share, comment, like order; each is stored and its label
	 * redrawn.
	 */
	public void InitData(int remuzzik_sum, int share_sum, int comment_sum,
			int like_sum) {
		this.reMuzzikSum = remuzzik_sum;
		this.shareSum = share_sum;
		this.likeSum = like_sum;
		this.commentSum = comment_sum;
		setData(R.id.option_muzzik_remuzzik_sum, remuzzik_sum);
		setData(R.id.option_muzzik_share_sum, shareSum);
		setData(R.id.option_muzzik_comment_sum, commentSum);
		setData(R.id.option_muzzik_like_sum, likeSum);

	}

	public void updateLikeState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		// Likes are read from the KEY_MOVEDSUM entry.
		likeSum = (Integer) tw_info.get(cfg_key.KEY_MOVEDSUM);
		setData(R.id.option_muzzik_like_sum, likeSum);
	}

	public void updateReMuzzikState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		reMuzzikSum = (Integer) tw_info.get(cfg_key.KEY_RE_MUZZIK_SUM);
		setData(R.id.option_muzzik_remuzzik_sum, reMuzzikSum);
		// Keeps an earlier true state by ORing with the current flag rather than the data's repost
		// flag. The icon is updated here regardless of login.
		isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(msgid)
				|| isRemuzzik;
		// a locally recorded un-remuzzik overrides every other state
		if (MyDeleteReMuzzikAcitionRecord.isDeleteTwReMuzzik(msgid)) {
			isRemuzzik = false;
		}
		if (isRemuzzik) {
			isReMuzziked();
		} else {
			isNotReMuzziked();
		}
	}

	public void updateShareState() {
		HashMap<String, Object> tw_info = TwDetailPool
				.getTwDetailInfo(msgid);
		shareSum = (Integer) tw_info.get(cfg_key.KEY_SHARE_SUM);
		setData(R.id.option_muzzik_share_sum, shareSum);
	}

	/**
	 * Each count, the colour and the repost flag in the map must be non-null, since they are
	 * unboxed.
	 */
	public void setData(HashMap<String, Object> data, boolean isFling) {
		msgid = (String) data.get(cfg_key.KEY_MSGID);
		InitData((Integer) data.get(cfg_key.KEY_RE_MUZZIK_SUM), (Integer) data
				.get(cfg_key.KEY_SHARE_SUM), (Integer) data.get(cfg_key.KEY_CMTSUM),
				(Integer) data.get(cfg_key.KEY_MOVEDSUM));

		// This assignment runs even when logged out, so the tap listener then sees the local
		// record or the repost flag. The delete-record override and the icon update happen only
		// inside the login branch.
		isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(msgid)
				|| (Boolean) data.get(cfg_key.KEY_IS_REPOST);

		Color = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		// Colour 1 gives pink and 2 gives orange; every other value falls back to blue.
		switch (Color) {
		case 1:
			resMuzziked = R.drawable.icon_timeline_remuzzik_pink;
			break;
		case 2:
			resMuzziked = R.drawable.icon_timeline_remuzzik_orange;
			break;
		default:
			resMuzziked = R.drawable.icon_timeline_remuzzik_blue;
			break;
		}
		// When logged in, the state is recomputed the same way, then cleared if a local
		// un-remuzzik exists. For example, repost true with a delete record gives false and the
		// un-remuzzik icon.
		if (UserProfile.isLogin()) {
			isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(msgid)
					|| (Boolean) data.get(cfg_key.KEY_IS_REPOST);

			if (MyDeleteReMuzzikAcitionRecord.isDeleteTwReMuzzik(msgid)) {
				isRemuzzik = false;
			}
			if (isRemuzzik) {
				isReMuzziked();
			} else {
				isNotReMuzziked();
			}
		}
	}

	/**
	 * For value 3 the text is the label, the suffix character, a space and "3"; for 0 or less only
	 * the label and suffix are shown. An unmatched resId leaves the label empty.
	 */
	public void setData(int resId, int value) {
		String head = "";
		switch (resId) {
		case R.id.option_muzzik_like_sum:
			head = "喜欢";
			break;
		case R.id.option_muzzik_remuzzik_sum:
			head = "转发";
			break;
		case R.id.option_muzzik_share_sum:
			head = "分享";
			break;
		case R.id.option_muzzik_comment_sum:
			head = "评论";
			break;
		default:
			break;
		}

		if (value>0) {
			head = head+"数"+" "+value;
		}else {
			head = head+"数";
		}
		// Applies the text with size 10 and the shared option-sum colour.
		UIHelper.InitTextView(mContext, (TextView) findViewById(resId), 0,
				10.0F, cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_OPTION_SUM, head);
	}

	public void isReMuzziked() {
		ReMuzzik.setIcon(resMuzziked);
	}

	public void isNotReMuzziked() {
		ReMuzzik.setIcon(R.drawable.icon_detail_un_remuzzik);
	}

	public void hasCommented() {

	}

	/**
	 * Builds a params map holding only msgid and posts it with the page code; it does nothing when
	 * no handler is registered.
	 */
	public void gotoListBase(int PAGW_CODE) {
		if (message_queue != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(cfg_key.KEY_MSGID, msgid);
			message_queue.sendMessage(DataHelper.getPageSwitchMsg(null,
					PAGW_CODE, params));
		}
	}

	public void gotoReMuzziklist() {
		// In each goto* method the page switch is sent before the analytics event.
		gotoListBase(66);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_RETWIT_LIST);
	}

	public void gotoSharelist() {
		gotoListBase(67);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_SHARE_LIST);
	}

	public void gotoCommentlist() {
		gotoListBase(34884);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_COMMENT_LIST);
	}

	public void gotoLikelist() {
		gotoListBase(69);
		SubmitBase(cfg_key.UserAction.KEY_UA_TO_LIKE_LIST);
	}

	public void gotoShareMuzzik() {
		gotoListBase(37);
		SubmitBase(cfg_key.UserAction.KEY_UA_SHARE);
	}

	public void gotoComment() {
		gotoListBase(83);
		SubmitBase(cfg_key.UserAction.KEY_UA_COMMENT);
	}

	public void gotoReMuzzik() {
		gotoListBase(70);
		SubmitBase(cfg_key.UserAction.KEY_UA_RETWIT);
	}

	public void gotoDeleteReMuzzik() {
		gotoListBase(96);
		SubmitBase(cfg_key.UserAction.KEY_UA_UN_RETWIT);
	}

	/**
	 * Delete sends page code 82 with msgid and logs KEY_UA_DELETE.
	 */
	public void gotoDelete() {
		gotoListBase(82);
		SubmitBase(cfg_key.UserAction.KEY_UA_DELETE);
	}

	public void SubmitBase(String label) {
		Analyser.submitUserActionToUmeng(mContext, tag, label);
	}

	public void Assignment() {
		btn_remuzzik_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReMuzziklist();
			}
		};
		btn_remuzzik.setOnClickListener(btn_remuzzik_clickListenr);
		btn_share_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSharelist();
			}
		};
		btn_share.setOnClickListener(btn_share_clickListenr);
		btn_comment_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCommentlist();
			}
		};
		btn_comment.setOnClickListener(btn_comment_clickListenr);
		btn_like_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoLikelist();
			}
		};
		btn_like.setOnClickListener(btn_like_clickListenr);
		Share_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoShareMuzzik();
			}
		};
		Share.setOnClickListener(Share_clickListenr);
		Comment_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoComment();
			}
		};
		Comment.setOnClickListener(Comment_clickListenr);
		ReMuzzik_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice depends on isRemuzzik as it stands at the moment of the tap.
				if (!isRemuzzik) {
					gotoReMuzzik();
				} else {
					gotoDeleteReMuzzik();
				}
			}
		};
		ReMuzzik.setOnClickListener(ReMuzzik_clickListenr);
		Delete_clickListenr = new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDelete();
			}
		};
		Delete.setOnClickListener(Delete_clickListenr);
	}

	/**
	 * Nulls the eight listener fields only; the listeners already set on the views stay attached.
	 */
	public void recycle() {
		btn_remuzzik_clickListenr = null;
		btn_share_clickListenr = null;
		btn_comment_clickListenr = null;
		btn_like_clickListenr = null;
		Share_clickListenr = null;
		Comment_clickListenr = null;
		ReMuzzik_clickListenr = null;
		Delete_clickListenr = null;

	}

}
