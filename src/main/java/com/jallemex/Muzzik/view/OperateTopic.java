/*
 * Shows a titled block of recommended topics split across two list views that draw from one shared
 * topic array. register hands the handler to both lists. setData sets the title, falling back to a
 * fixed default, then passes the message id and array to the lists in order.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class OperateTopic extends RelativeLayout
{
    Handler message_queue;

    TextView title;

    /**
     * Inflated from the layout in init; register and setTopicData both assume they exist.
     */
    OperateTopicListItem list1, list2;

    Context mContext;

    public OperateTopic(Context context)
    {
        this(context, null);
    }

    public OperateTopic(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void register(Handler msgQ)
    {
        message_queue = msgQ;
        list1.register(msgQ);
        list2.register(msgQ);
    }

    public void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.operate_topics, this);

        title = (TextView) findViewById(R.id.title);

        list1 = (OperateTopicListItem) findViewById(R.id.operate_topic_list_1);
        list2 = (OperateTopicListItem) findViewById(R.id.operate_topic_list_2);

        UIHelper.InitTextView(mContext, title, Typeface.NORMAL, 12.0f, cfg_Font.FontColor.OPERATE_TITLE, "");
    }

    public void setData(HashMap<String, Object> data)
    {
        String strtitle = "推荐话题";
        if (data.containsKey(cfg_key.KEY_TITLE))
        {
            strtitle = (String) data.get(cfg_key.KEY_TITLE);
        }
        title.setText(strtitle);
        // A missing topic list reaches both lists as null.
        setTopicData((String) data.get(cfg_key.KEY_MSGID), (ArrayList<HashMap<String, Object>>) data.get(cfg_key.KEY_TOPIC_LST));
    }

    /**
     * Both lists get the same array and message id; only use_sum differs, 0 for the first and the
     * next unused index returned by the first for the second.
     */
    private void setTopicData(String msgid, ArrayList<HashMap<String, Object>> topicArr)
    {
        int use_sum = 0;

        try
        {
            // If this throws, use_sum stays 0 and the second list starts from the first entry too.
            use_sum = list1.init(msgid, topicArr, use_sum);
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }

        // Guarded on its own, so a failure in the first list does not stop the second.
        try
        {
            list2.init(msgid, topicArr, use_sum);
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
