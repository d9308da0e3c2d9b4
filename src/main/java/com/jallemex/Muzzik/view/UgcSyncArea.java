/*
 * Shows three tappable share icons (moment, weibo, qzone) and keeps each icon's state in its own
 * ImageView tag, which always holds the drawable id the icon currently shows. The constructor
 * inflates the layout and then calls init, which selects moment, deselects the other two and wires
 * the click handlers. A tap toggles the tapped icon and forces the other two to not selected, so
 * at most one icon is selected at any time. CheckShareState later reads the tags and records the
 * selected target in UgcProfile.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import profile.UgcProfile;

import util.net.Analyser;
import util.ui.UIHelper;

/**
 * this is a view of layout-> ugc_sync_area. there are three icon-images which show
 * the share state for an update. the chosen target is reported with
 * <code>CheckShareState()</code>.
 */
public class UgcSyncArea extends RelativeLayout{
    ////  these three image-view show state of each share icon.
    ImageView is_share_to_moment;
    ImageView is_share_to_weibo;
    ImageView is_share_to_qzone;
    Context mContext;

    /**
     * Returns the constructor's context exactly as stored; every UIHelper and Analyser call in
     * this class receives it.
     */
    private Context getApplicationContext(){
        return mContext;
    }

    public UgcSyncArea(Context context) {
        // Delegates with null attributes so both constructors inflate and run init the same way.
        this(context, null);
    }

    public UgcSyncArea(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        // Inflation must come before init, because init finds the icons by id inside the inflated
        // layout and would get null views otherwise.
        inflate(context, R.layout.ugc_sync_area, this);
        init();
    }

    /**
     * The tag and the image are always set together, so the tag matches what the user sees and can
     * stand in for the icon's state.
     */
    public void init(){
        is_share_to_moment = (ImageView)findViewById(R.id.is_share_to_moment);
        is_share_to_weibo = (ImageView)findViewById(R.id.is_share_to_weibo);
        is_share_to_qzone = (ImageView)findViewById(R.id.is_share_to_qzone);

        // Starting state is moment selected and the other two not selected, so calling
        // CheckShareState with no tap at all stores the moment target.
        is_share_to_moment.setTag(R.drawable.icon_syn_to_moment);
        is_share_to_weibo.setTag(R.drawable.icon_not_syn_to_weibo);
        is_share_to_qzone.setTag(R.drawable.icon_not_syn_to_qzone);
        UIHelper.setImageViewResource(getApplicationContext(), is_share_to_moment, R.drawable.icon_syn_to_moment);
        UIHelper.setImageViewResource(getApplicationContext(), is_share_to_weibo, R.drawable.icon_not_syn_to_weibo);
        UIHelper.setImageViewResource(getApplicationContext(), is_share_to_qzone, R.drawable.icon_not_syn_to_qzone);
        // The moment title image is set only here and has no click handler.
        UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.title_share_to_moment), R.drawable.title_compose_share_to_moment);
        is_share_to_moment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every tap, before the toggle, whether the icon
                // ends up selected or not.
                Analyser.submitUserActionToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_UPDATE_SHARE_STATE_TO_MOMENT, cfg_key.UserAction.KEY_UA_UPDATE_SHARE_STATE);
                // Any tag other than the not-selected id means the icon is selected, so the tap
                // turns it off; a null tag or the not-selected id falls to the else branch and
                // selects it.
                if(is_share_to_moment.getTag() != null && R.drawable.icon_not_syn_to_moment != (int)is_share_to_moment.getTag()){
                    UIHelper.setImageViewResource(getApplicationContext(), is_share_to_moment, R.drawable.icon_not_syn_to_moment);
                    is_share_to_moment.setTag(R.drawable.icon_not_syn_to_moment);
                }else{
                    UIHelper.setImageViewResource(getApplicationContext(), is_share_to_moment, R.drawable.icon_syn_to_moment);
                    is_share_to_moment.setTag(R.drawable.icon_syn_to_moment);
                }
                // Clearing the other two keeps the choice exclusive; if this tap just deselected
                // moment, no icon is left selected.
                UIHelper.setImageViewResource(getApplicationContext(), is_share_to_weibo, R.drawable.icon_not_syn_to_weibo);
                UIHelper.setImageViewResource(getApplicationContext(), is_share_to_qzone, R.drawable.icon_not_syn_to_qzone);
                is_share_to_weibo.setTag(R.drawable.icon_not_syn_to_weibo);
                is_share_to_qzone.setTag(R.drawable.icon_not_syn_to_qzone);
            }
        });
        is_share_to_weibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_UPDATE_SHARE_STATE_TO_WEIBO, cfg_key.UserAction.KEY_UA_UPDATE_SHARE_STATE);
                // Same toggle as the moment handler, applied to weibo: selected goes to not
                // selected, and anything else goes to selected.
                if(is_share_to_weibo.getTag() != null && R.drawable.icon_not_syn_to_weibo != (int)is_share_to_weibo.getTag()){
                    UIHelper.setImageViewResource(getApplicationContext(), is_share_to_weibo, R.drawable.icon_not_syn_to_weibo);
                    is_share_to_weibo.setTag(R.drawable.icon_not_syn_to_weibo);
                }else{
                    UIHelper.setImageViewResource(getApplicationContext(), is_share_to_weibo, R.drawable.icon_syn_to_weibo);
                    is_share_to_weibo.setTag(R.drawable.icon_syn_to_weibo);
                }
                // Deselects moment and qzone so weibo is the only icon that can still be selected.
                UIHelper.setImageViewResource(getApplicationContext(), is_share_to_moment, R.drawable.icon_not_syn_to_moment);
                UIHelper.setImageViewResource(getApplicationContext(), is_share_to_qzone, R.drawable.icon_not_syn_to_qzone);
                is_share_to_moment.setTag(R.drawable.icon_not_syn_to_moment);
                is_share_to_qzone.setTag(R.drawable.icon_not_syn_to_qzone);
            }
        });
        is_share_to_qzone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_UPDATE_SHARE_STATE_TO_QZONE, cfg_key.UserAction.KEY_UA_UPDATE_SHARE_STATE);
                // Same toggle again, applied to qzone.
                if(is_share_to_qzone.getTag() != null && R.drawable.icon_not_syn_to_qzone != (int)is_share_to_qzone.getTag()){
                    UIHelper.setImageViewResource(getApplicationContext(), is_share_to_qzone, R.drawable.icon_not_syn_to_qzone);
                    is_share_to_qzone.setTag(R.drawable.icon_not_syn_to_qzone);
                }else{
                    UIHelper.setImageViewResource(getApplicationContext(), is_share_to_qzone, R.drawable.icon_syn_to_qzone);
                    is_share_to_qzone.setTag(R.drawable.icon_syn_to_qzone);
                }
                // Deselects moment and weibo, keeping at most one icon selected.
                UIHelper.setImageViewResource(getApplicationContext(), is_share_to_moment, R.drawable.icon_not_syn_to_moment);
                UIHelper.setImageViewResource(getApplicationContext(), is_share_to_weibo, R.drawable.icon_not_syn_to_weibo);
                is_share_to_moment.setTag(R.drawable.icon_not_syn_to_moment);
                is_share_to_weibo.setTag(R.drawable.icon_not_syn_to_weibo);
            }
        });
    }

    /**
     * stores the selected share target in <code>UgcProfile</code>:
     * share to Moment, share to Weibo or share to Qzone.
     * only the first selected target (in that order) is stored.
     */
    public void CheckShareState(){
        // A null tag counts as not selected. If no icon is selected, for example after the user
        // tapped moment off, none of the three setters is called and UgcProfile is not written.
        if(is_share_to_moment.getTag() != null && R.drawable.icon_syn_to_moment == (int)is_share_to_moment.getTag()){
            UgcProfile.setNeedShareToMoment();
        }else if(is_share_to_weibo.getTag() != null && R.drawable.icon_syn_to_weibo == (int)is_share_to_weibo.getTag()){
            UgcProfile.setNeedShareToWeibo();
        }else if(is_share_to_qzone.getTag() != null && R.drawable.icon_syn_to_qzone == (int)is_share_to_qzone.getTag()){
            UgcProfile.setNeedShareToQzone();
        }
    }
}
