/*
 * Inflates a row of three action icons (ReMuzzik, share, comment) and four count labels for one
 * timeline entry, and keeps them in step with that entry's cached detail map. A caller binds an
 * entry with setData or setFadeData, which store the message id and repost flag and then call
 * updateUI. updateUI reloads the counts from TwDetailPool, picks the coloured ReMuzzik drawable
 * and applies the local ReMuzzik and delete records. Clicks on labels and icons go through
 * gotoListBase, which posts a page-switch message carrying the message id to the handler given to
 * register, and through SubmitBase, which logs an analytics action under the registered tag.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class TimelineOptionItem extends LinearLayout{

    Context mContext;
    String tag;
    String mark_msgid = "";
    /**
     * Seeded from the data map, then adjusted by the local action records in updateUI and
     * updateReMuzzikState; the ReMuzzik click listener reads it to choose between its two actions.
     */
    boolean isRemuzzik = false;
    boolean hasComment = false;
    Handler message_queue;

    int reMuzzikSum = 0;
    int shareSum = 0;
    int	likeSum = 0;
    int cmtSum = 0;

    TextView tv_cmtSum;
    TextView tv_reMuzzikSum;
    TextView tv_shareSum;
    TextView tv_likeSum;
    MuzzikImageView divline_head;
    MuzzikImageView divline_bottom;
    MuzzikImageView ReMuzzik;
    MuzzikImageView Share;
    MuzzikImageView Comment;
    /**
     * Drawable for the marked ReMuzzik icon, set only in updateUI from Color and read by
     * isReMuzziked.
     */
    int resMuzziked;
    int Color;

    public	TimelineOptionItem(Context context) {
        this(context, null);
    }

    public	TimelineOptionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // is what lets the findViewById calls in initPannel find them, so initPannel must run
        // after the inflate.
        LayoutInflater.from(context).inflate(R.layout.timeline_option_item, this);
        initPannel();
    }

    public	void showHeaderDivLine() {
        divline_head.setVisibility(View.VISIBLE);
    }

    public	void hideHeaderDivLine() {
        divline_head.setVisibility(View.GONE);
    }

    /**
     * 获取控件实例
     */
    public void	initPannel() {
        divline_head = (MuzzikImageView)findViewById(R.id.div_line1);
        divline_bottom = (MuzzikImageView)findViewById(R.id.div_line2);


        ReMuzzik = (MuzzikImageView)findViewById(R.id.remuzzik);
        Share = (MuzzikImageView)findViewById(R.id.share);
        Comment = (MuzzikImageView)findViewById(R.id.comment);

        tv_reMuzzikSum = (TextView) findViewById(R.id.option_muzzik_remuzzik_sum);
        tv_shareSum = (TextView) findViewById(R.id.option_muzzik_share_sum);
        tv_cmtSum = (TextView) findViewById(R.id.option_muzzik_comment_sum);
        tv_likeSum = (TextView) findViewById(R.id.option_muzzik_like_sum);

        // Assignment attaches listeners to the views just looked up, so it must follow these
        // lookups.
        Assignment();

    }

    /**
     * Resets the dividers and the three action icons to their neutral drawables; updateUI later
     * swaps the ReMuzzik icon to the coloured one when the entry is marked.
     */
    public	void Render() {
        UIHelper.setImageViewBackground(mContext,
                (MuzzikImageView)findViewById(R.id.div_line1),
                R.drawable.icon_timeline_div_line);
        UIHelper.setImageViewBackground(mContext,
                (MuzzikImageView)findViewById(R.id.div_line2),
                R.drawable.icon_timeline_div_line);


        UIHelper.setImageViewResource(mContext, ReMuzzik,
                R.drawable.icon_timeline_unremuzzik);
        UIHelper.setImageViewResource(mContext, Share,
                R.drawable.icon_timeline_unshare);
        UIHelper.setImageViewResource(mContext, Comment,
                R.drawable.icon_timeline_uncomment_sum);

    }

    /**
     * Without a registered handler gotoListBase sends nothing, though SubmitBase still logs the
     * action; tag is the label sent with every analytics action from this item.
     */
    public	void register(Handler msgQ, String tag_) {
        message_queue = msgQ;
        tag = tag_;
    }

    private	void InitData() {
        // When the pool has no entry for this id, the counts, flag and Color keep whatever values
        // the fields already hold and are redrawn as they are.
        if (TwDetailPool.isContain(mark_msgid)) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
            reMuzzikSum = (Integer)data.get(cfg_key.KEY_RE_MUZZIK_SUM);
            shareSum = (Integer)data.get(cfg_key.KEY_SHARE_SUM);
            cmtSum = (Integer)data.get(cfg_key.KEY_CMTSUM);
            likeSum = (Integer)data.get(cfg_key.KEY_MOVEDSUM);
            isRemuzzik = (Boolean)data.get(cfg_key.KEY_IS_REPOST);
            Color = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);
        }

        setData("转发", tv_reMuzzikSum, reMuzzikSum);
        setData("分享", tv_shareSum, shareSum);
        setData("评论", tv_cmtSum, cmtSum);
        setData("喜欢", tv_likeSum, likeSum);

    }

    /**
     * Re-reads only the comment count from the pool, so the label can be refreshed without
     * rebinding the whole row.
     */
    public	void updateCommentState() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
        cmtSum = (Integer)data.get(cfg_key.KEY_CMTSUM);
        setData("评论", tv_cmtSum, cmtSum);

    }

    public	void updateUI() {
        InitData();

        // Color 1 picks pink, 2 picks orange, and every other value, including the field's initial
        // 0, picks blue; the result is kept for isReMuzziked and ReMuzzikSumAddOne.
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

        // The icon is set only for a logged-in user. The flag becomes true if the local ReMuzzik
        // record lists this id, and a delete record then forces it false, so a delete wins over
        // both the map and the record; for example, map false, record true and no delete gives the
        // marked icon.
        if (UserProfile.isLogin()) {
            isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(mark_msgid) || isRemuzzik;
            isRemuzzik = MyDeleteReMuzzikAcitionRecord.isDeleteTwReMuzzik(mark_msgid) ? false : isRemuzzik;
            if (isRemuzzik) {
                isReMuzziked();
            }
            else {
                isNotReMuzziked();
            }

        }

    }

    /**
     * 设置数据，快速滚动时不刷新界面
     */
    public	void setData(HashMap<String, Object> data,
                           boolean isScrollFast, boolean isScrollSlow) {
        mark_msgid = (String)data.get(cfg_key.KEY_MSGID);
        isRemuzzik = (Boolean)data.get(cfg_key.KEY_IS_REPOST);

        // During fast scrolling only the id and flag are stored; a later call with isScrollFast
        // false, or a direct updateUI, redraws the row.
        if (!isScrollFast)
            updateUI();
    }

    /**
     * 设置数据（含颜色）并立即刷新界面
     */
    public	void setFadeData(HashMap<String, Object> data,
                               boolean isScrollFast, boolean isScrollSlow) {
        mark_msgid = (String)data.get(cfg_key.KEY_MSGID);
        isRemuzzik = (Boolean)data.get(cfg_key.KEY_IS_REPOST);
        // Unlike setData, this also takes Color from the map and redraws whatever the scroll
        // state; InitData may still overwrite Color from the pool.
        Color = (Integer)data.get(cfg_key.KEY_MUSICCOLOR);

        updateUI();
    }

    public	void setData(String head, TextView hInstance, int value) {
        // A positive value is shown after the label, so value 3 gives head + "数 3"; zero or a
        // negative value shows the label only.
        if (value > 0) {
            UIHelper.InitTextView(mContext,
                    hInstance,
                    0,
                    10.0f,
                    cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_OPTION_SUM,
                    head + "数 " + value);
        }
        else {
            UIHelper.InitTextView(mContext,
                    hInstance,
                    0,
                    10.0f,
                    cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_OPTION_SUM,
                    head + "数 ");
        }

    }

    /**
     * On-screen counts only: the caller keeps the data map right for later redraws.
     */
    public	void CommentSumAddOne() {
        setData("评论", tv_cmtSum, ++cmtSum);
    }

    /**
     * Increments the shown count and marks the icon with the drawable chosen by the most recent
     * updateUI.
     */
    public	void ReMuzzikSumAddOne() {
        setData("转发", tv_reMuzzikSum, ++reMuzzikSum);
        isReMuzziked();
    }

    public	void isReMuzziked() {
        ReMuzzik.setImageResource(resMuzziked);
    }

    public	void isNotReMuzziked() {
        ReMuzzik.setImageResource(R.drawable.icon_timeline_unremuzzik);

    }

    /**
     * Same pattern as updateCommentState: the like count is read from the pool under KEY_MOVEDSUM.
     */
    public	void updateLikeState() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
        likeSum = (Integer)data.get(cfg_key.KEY_MOVEDSUM);
        setData("喜欢", tv_likeSum, likeSum);
    }

    public	void updateReMuzzikState() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
        reMuzzikSum = (Integer)data.get(cfg_key.KEY_RE_MUZZIK_SUM);
        setData("转发", tv_reMuzzikSum, reMuzzikSum);
        // Same rule as updateUI: the local record can only set the flag and the delete record can
        // only clear it. Unlike updateUI, this runs whether or not the user is logged in.
        isRemuzzik = MyReMuzzikAcitionRecord.isTwReMuzzik(mark_msgid) || isRemuzzik;
        isRemuzzik =  MyDeleteReMuzzikAcitionRecord.isDeleteTwReMuzzik(mark_msgid) ? false : isRemuzzik;
        if (isRemuzzik) {
            isReMuzziked();
        }
        else {
            isNotReMuzziked();
        }
    }

    public	void updateShareState() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(mark_msgid);
        shareSum = (Integer)data.get(cfg_key.KEY_SHARE_SUM);
        setData("分享", tv_shareSum, shareSum);
    }

    /**
     * The params hold only the bound message id, and the page code chooses the destination.
     */
    public	void gotoListBase(int PAGW_CODE) {
        if (message_queue != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(cfg_key.KEY_MSGID, mark_msgid);
            Message msg = DataHelper.getPageSwitchMsg(null, PAGW_CODE, params);
            message_queue.sendMessage(msg);
        }

    }

    /**
     * Each goto method first posts its page code and then logs the matching user action, so the
     * action is recorded even when no handler is registered.
     */
    public	void gotoReMuzziklist() {
        gotoListBase(66);
        SubmitBase(cfg_key.UserAction.KEY_UA_TO_RETWIT_LIST);
    }

    public	void gotoSharelist() {
        gotoListBase(67);
        SubmitBase(cfg_key.UserAction.KEY_UA_TO_SHARE_LIST);
    }

    public	void gotoCommentlist() {
        gotoListBase(34884);
        SubmitBase(cfg_key.UserAction.KEY_UA_TO_COMMENT_LIST);
    }

    public	void gotoLikelist() {
        gotoListBase(69);
        SubmitBase(cfg_key.UserAction.KEY_UA_TO_LIKE_LIST);
    }

    public	void gotoShareMuzzik() {
        gotoListBase(37);
        SubmitBase(cfg_key.UserAction.KEY_UA_SHARE);
    }

    public	void gotoComment() {
        gotoListBase(80);
        SubmitBase(cfg_key.UserAction.KEY_UA_COMMENT);
    }

    public	void gotoReMuzzik() {
        gotoListBase(70);
        SubmitBase(cfg_key.UserAction.KEY_UA_RETWIT);
    }

    public	void gotoDeleteReMuzzik() {
        gotoListBase(96);
        SubmitBase(cfg_key.UserAction.KEY_UA_UN_RETWIT);
    }

    /**
     * Writes the tag to the debug log in debug builds, then submits label under tag through
     * Analyser.
     */
    public	void SubmitBase(String label) {
        if (lg.isDebug()) {
            lg.e(lg.fromHere(), lg._FUNC_(), tag);
        }
        Analyser.submitUserActionToUmeng(mContext, tag, label);
    }

    /**
     * 按钮点击监听器
     */
    OnClickListener btn_remuzzik_clickListenr;
    OnClickListener btn_share_clickListenr;
    OnClickListener btn_like_clickListenr;
    OnClickListener Share_clickListenr;
    OnClickListener Comment_clickListenr;
    OnClickListener ReMuzzik_clickListenr;

    /**
     * Count labels open the related lists, and the Share, Comment and ReMuzzik icons start an
     * action. Each listener calls back into this item, so it reads mark_msgid and isRemuzzik as
     * they are at click time.
     */
    public void Assignment() {
        btn_remuzzik_clickListenr = new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReMuzziklist();
            }
        };

        tv_reMuzzikSum.setOnClickListener(btn_remuzzik_clickListenr);

        btn_share_clickListenr = new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSharelist();
            }
        };

        tv_shareSum.setOnClickListener(btn_share_clickListenr);

        btn_like_clickListenr = new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoLikelist();
            }
        };

        tv_likeSum.setOnClickListener(btn_like_clickListenr);

        Share_clickListenr = new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoShareMuzzik();
            }
        };
        Share.setOnClickListener(Share_clickListenr);

        Comment_clickListenr = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoComment();
            }
        };
        Comment.setOnClickListener(Comment_clickListenr);

        ReMuzzik_clickListenr = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), lg._FUNC_(), "isRemuzzik:" + isRemuzzik);
                    lg.i(lg.fromHere(), lg._FUNC_(), "isRemuzzik:" + MyReMuzzikAcitionRecord.isTwReMuzzik(mark_msgid));
                }
                // Decides from the flag as last computed by setData, updateUI or
                // updateReMuzzikState; the click itself does not toggle the flag.
                if (!isRemuzzik) {
                    gotoReMuzzik();
                }
                else {
                    gotoDeleteReMuzzik();
                }


            }

        };
        ReMuzzik.setOnClickListener(ReMuzzik_clickListenr);

    }

    /**
     * Clears the six listener fields that Assignment set.
     */
    public void recycle() {
        btn_remuzzik_clickListenr = null;
        btn_share_clickListenr = null;
        btn_like_clickListenr = null;
        Share_clickListenr = null;
        Comment_clickListenr = null;
        ReMuzzik_clickListenr = null;

    }
}
