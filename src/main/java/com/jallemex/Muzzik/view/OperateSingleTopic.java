/*
 * Shows a single recommended topic under a title, with a button that opens that topic's page.
 * setData binds the title and the first entry of the topic list, storing its id and name for the
 * click. The click animates the button icon and hands a page-switch message with the topic id and
 * name to the registered handler. It then posts a read record for the bound message id and reports
 * the action through Analyser. register must run before the first click, because both messages go
 * to message_queue.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.ArrayList;
import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.net.Analyser;
import util.ui.UIHelper;

public class OperateSingleTopic extends RelativeLayout {
    Handler message_queue;

    TextView title, topic;
    /**
     * Filled by setData and read when the add button is clicked; msgid goes into the read record.
     */
    public String topicId, topicName, msgid;
    Context mContext;
    RelativeLayout addTopic;

    public OperateSingleTopic(Context context) {
        this(context, null);
    }

    public OperateSingleTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void register(Handler msgQ) {
        message_queue = msgQ;
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.operate_single_topic, this);
        title = (TextView) findViewById(R.id.title);
        topic = (TextView) findViewById(R.id.topic);
        addTopic = (RelativeLayout) findViewById(R.id.add_topic);

        UIHelper.InitTextView(mContext, title, Typeface.NORMAL, 12.0f, cfg_Font.FontColor.OPERATE_TITLE, "");
        UIHelper.InitTextView(mContext, topic, Typeface.NORMAL, 15.5f, cfg_Font.FontColor.TOPIC, "");

        addTopic.setOnClickListener(new WrapperClickListener(
            new ClickCallback() {

                // Left empty; the click's work is in the no-argument callback below.
                public void onClick(View v) {

                }

                public void onClick() {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(cfg_key.KEY_TOPICID, topicId);
                    map.put(cfg_key.KEY_NAME, topicName);
                    AnimationHelper.addAvatarAnimation(addTopic.findViewById(R.id.icon), message_queue, DataHelper.getPageSwitchMsg(message_queue, 51, map));
                    markOperateContentRead();
                    Analyser.submitDataACCMULATEToUmeng(getContext(), cfg_key.UserAction.KEY_OPERATE_TOPIC_CLICK, cfg_key.UserAction.KEY_UA_USE_TOPIC_ADD_POST);
                }

            }
        ));
    }

    public void markOperateContentRead() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_MSGID, msgid);
        // Uses a literal type string here, where the web card and the text spans use constants
        // from cfg_key.UserAction.
        bundle.putString(cfg_key.KEY_TYPE, "OPERATE_TOPIC_CLICK");
        msg.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
        msg.obj = bundle;
        message_queue.sendMessage(msg);
    }

    public void setData(HashMap<String, Object> data) {
        msgid = (String) data.get(cfg_key.KEY_MSGID);
        // Fixed default title, used only when the data has no title key.
        String strtitle = "推荐话题";
        if (data.containsKey(cfg_key.KEY_TITLE)) {
            strtitle = (String) data.get(cfg_key.KEY_TITLE);
        }
        title.setText(strtitle);

        ArrayList<HashMap<String, Object>> arr = (ArrayList<HashMap<String, Object>>) data.get(cfg_key.KEY_TOPIC_LST);
        // Only the first topic is shown. A null or empty list leaves topicId, topicName and the
        // topic text as the previous bind set them.
        if (arr != null && arr.size() > 0) {
            HashMap<String, Object> topicData = arr.get(0);
            topicId = (String) topicData.get(cfg_key.KEY_TOPICID);
            topicName = (String) topicData.get(cfg_key.KEY_NAME);
            topic.setText("#" + topicName + "#");
        }
    }

}
