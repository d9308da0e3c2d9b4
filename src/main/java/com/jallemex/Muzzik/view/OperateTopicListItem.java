/*
 * Shows up to five topic labels in one row, each inside its own wrapper, and hides trailing
 * wrappers that would overflow the row. init fills the labels from a list of topic maps, starting
 * at an offset, and returns the offset after the last item it used. Each label's resize callback
 * re-measures its wrapper and re-runs the width check. A click sends a page-switch message with
 * the topic id and name to the handler given to register, plus a read-record message when a
 * message id is set. Clicks do nothing until register has been called.
 */
package com.jallemex.Muzzik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.ArrayList;
import java.util.HashMap;

import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class OperateTopicListItem extends FrameLayout {
	AutoCountSizeTextView topic1, topic2, topic3, topic4, topic5;
	Context mContext;
	Handler message_queue;
	/**
	 * Row width available to the wrappers in pixels: the device width minus 37.5dp, fixed once in
	 * the constructor.
	 */
	int max_width = 0;

	/**
	 * Set by init; while it is empty, a click sends no read-record message.
	 */
	String operate_msgid = "";
	
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Integer> widths = new HashMap<Integer, Integer>();
	/**
	 * Label view id to topic id, filled by AssignmentItem and read by the click handler.
	 */
	HashMap<Integer, String> mapTopics = new HashMap<Integer, String>();
	/**
	 * Label ids in display order; CheckVisability walks this order, so earlier labels keep their
	 * space first.
	 */
	ArrayList<Integer> id_list = new ArrayList<Integer>();

	public OperateTopicListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.recommand_topic_list_item, this);
		topic1 = (AutoCountSizeTextView) findViewById(R.id.topic_1);
		topic2 = (AutoCountSizeTextView) findViewById(R.id.topic_2);
		topic3 = (AutoCountSizeTextView) findViewById(R.id.topic_3);
		topic4 = (AutoCountSizeTextView) findViewById(R.id.topic_4);
		topic5 = (AutoCountSizeTextView) findViewById(R.id.topic_5);

		setCallBack(topic1);
		setCallBack(topic2);
		setCallBack(topic3);
		setCallBack(topic4);
		setCallBack(topic5);

		id_list.add(topic1.getId());
		id_list.add(topic2.getId());
		id_list.add(topic3.getId());
		id_list.add(topic4.getId());
		id_list.add(topic5.getId());

		UIHelper.InitTextView(mContext, topic1, 0, 13.5f, cfg_Font.FontColor.TOPIC, "");
		UIHelper.InitTextView(mContext, topic2, 0, 13.5f, cfg_Font.FontColor.TOPIC, "");
		UIHelper.InitTextView(mContext, topic3, 0, 13.5f, cfg_Font.FontColor.TOPIC, "");
		UIHelper.InitTextView(mContext, topic4, 0, 13.5f, cfg_Font.FontColor.TOPIC, "");
		UIHelper.InitTextView(mContext, topic5, 0, 13.5f, cfg_Font.FontColor.TOPIC, "");

		max_width = cfg_Device.getWidth(mContext);
		max_width = max_width - DataHelper.dip2px(mContext, 37.5f);
	}

	public void setCallBack(AutoCountSizeTextView instance) {
		instance.setCallback(new AutoCountSizeTextView.reSizeCallBack() {
			@Override
			public void onResize(int id, int width) {
				// getInstanceById returns topic5 for an unknown id. The check runs only once the
				// label has a non-zero width, because before layout the wrapper's measured width
				// would be zero.
				AutoCountSizeTextView instance = getInstanceById(id);
				instance.setVisibility(View.VISIBLE);
				if (instance.getWidth() != 0) {
					CheckVisability(id);
				}
			}
		});

		instance.setOnClickListener(new WrapperClickListener(new ClickCallback() {
			@Override
			public void onClick() {

			}

			@Override
			public void onClick(View view) {
				if (lg.isDebug()) {
					lg.i(lg.fromHere(), lg._FUNC_(), mapTopics.get(view.getId()) + " " + view.getTag());
				}
				// The tag is set only by AssignmentItem, so a label that was never filled does not
				// navigate when clicked.
				if (message_queue != null && mapTopics != null && mapTopics.containsKey(view.getId()) && view.getTag() != null) {
					// 点击推荐话题标签跳转到话题页面
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(cfg_key.KEY_TOPICID, mapTopics.get(view.getId()));
					params.put(cfg_key.KEY_NAME, view.getTag());
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 52, params));
					
					if(!DataHelper.IsEmpty(operate_msgid)){
						Message msg=new Message();
						Bundle bundle=new Bundle();
						bundle.putString(cfg_key.KEY_MSGID, operate_msgid);
						bundle.putString(cfg_key.KEY_TYPE, "OPERATE_TOPIC_CLICK");
						msg.what=cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
						msg.obj=bundle;
						message_queue.sendMessage(msg);
					}
				}
			}
		}));
	}

	/**
	 * Stores the wrapper width for the resized label, then adds up the widths plus left margins of
	 * all visible measured wrappers, starting from a 57.5dp base. When the running total reaches
	 * max_width, that wrapper and every later one are hidden and its width is taken back off.
	 * Example: max_width 1000, base 150, widths 300 with margins 20: the totals are 470 and 790,
	 * then 1110, so wrapper 3 onward is hidden and the total returns to 790.
	 */
	public void CheckVisability(int idx) {
		int id = getWrapperId(idx);
		RelativeLayout wrapper = (RelativeLayout) findViewById(id);
		Rect rect = new Rect();
		wrapper.getDrawingRect(rect);
		widths.put(idx, rect.right);

		int len = id_list.size();
		int tot_width = DataHelper.dip2px(mContext, 57.5f);
		for (int i = 0; i < len; i++) {
			int omit_id = id_list.get(i);
			if (widths.containsKey(omit_id)) {
				int width = widths.get(omit_id);

				id = getWrapperId(omit_id);
				wrapper = (RelativeLayout) findViewById(id);
				if (wrapper.getVisibility() == View.VISIBLE) {
					// The cast assumes each wrapper's parent is a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
					tot_width = tot_width + width;
					tot_width = tot_width + params.leftMargin;
					if (tot_width >= max_width) {
						// hide has no case for wrapper 1, so the first wrapper is never hidden
						// here, even when it alone is too wide.
						hide(id);
						tot_width = tot_width - width;
						tot_width = tot_width - params.leftMargin;
					}
				}
			}
		}
	}

	public void hide(int idx) {
		// falls through: hides the given wrapper and every wrapper after it
		switch (idx) {
		case R.id.topic_wrapper_2:
			findViewById(R.id.topic_wrapper_2).setVisibility(View.GONE);
		case R.id.topic_wrapper_3:
			findViewById(R.id.topic_wrapper_3).setVisibility(View.GONE);
		case R.id.topic_wrapper_4:
			findViewById(R.id.topic_wrapper_4).setVisibility(View.GONE);
		case R.id.topic_wrapper_5:
			findViewById(R.id.topic_wrapper_5).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a label id to the id of its wrapper. Any other id comes back unchanged.
	 */
	public int getWrapperId(int idx) {
		switch (idx) {
		case R.id.topic_1:
			idx = R.id.topic_wrapper_1;
			break;
		case R.id.topic_2:
			idx = R.id.topic_wrapper_2;
			break;
		case R.id.topic_3:
			idx = R.id.topic_wrapper_3;
			break;
		case R.id.topic_4:
			idx = R.id.topic_wrapper_4;
			break;
		case R.id.topic_5:
			idx = R.id.topic_wrapper_5;
			break;
		default:
			break;
		}
		return idx;
	}

	/**
	 * Picks a label by position modulo 5, so position 7 gives topic3 and remainder 4 gives topic5.
	 */
	public AutoCountSizeTextView getInstance(int idx) {
		AutoCountSizeTextView instance = topic5;
		switch (idx % 5) {
		case 0:
			instance = topic1;
			break;
		case 1:
			instance = topic2;
			break;
		case 2:
			instance = topic3;
			break;
		case 3:
			instance = topic4;
			break;
		default:
			break;
		}
		return instance;
	}

	/**
	 * Same modulo-5 mapping as getInstance, but it returns the wrapper layout instead of the
	 * label.
	 */
	public RelativeLayout getWrapper(int idx) {
		RelativeLayout instance = (RelativeLayout) findViewById(R.id.topic_wrapper_5);
		switch (idx % 5) {
		case 0:
			instance = (RelativeLayout) findViewById(R.id.topic_wrapper_1);
			break;
		case 1:
			instance = (RelativeLayout) findViewById(R.id.topic_wrapper_2);
			break;
		case 2:
			instance = (RelativeLayout) findViewById(R.id.topic_wrapper_3);
			break;
		case 3:
			instance = (RelativeLayout) findViewById(R.id.topic_wrapper_4);
			break;
		default:
			break;
		}
		return instance;
	}

	/**
	 * Any id that does not match topic1 to topic4 resolves to topic5.
	 */
	public AutoCountSizeTextView getInstanceById(int id) {
		AutoCountSizeTextView instance = topic5;
		if (topic1.getId() == id) {
			instance = topic1;
		} else if (topic2.getId() == id) {
			instance = topic2;
		} else if (topic3.getId() == id) {
			instance = topic3;
		} else if (topic4.getId() == id) {
			instance = topic4;
		}
		return instance;
	}

	public void register(Handler msgQ) {
		message_queue = msgQ;
	}

	/**
	 * Fills at most five labels from topicArr, beginning at index start, using slot start + useSum
	 * modulo 5. An item that throws is logged and not counted, so the next item reuses its slot.
	 * Example: start 3 with 10 items fills topic4, topic5, topic1, topic2 and topic3 from items 3
	 * to 7, and returns 8.
	 */
	public int init(String msgid, ArrayList<HashMap<String, Object>> topicArr, int start) {
		operate_msgid=msgid;
		int useSum = 0;
		int len = topicArr.size();
			for (int i = start; i < len && useSum < 5; i++) {
				try {
					HashMap<String, Object> item = topicArr.get(i);
						boolean is_used = AssignmentItem(start + useSum, item);
						if (is_used) {
							useSum++;
						} else {
							break;
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return start + useSum;
	}

	/**
	 * Shows the name wrapped in '#' and keeps the bare name in the tag for the click handler. A
	 * non-String value throws ClassCastException, which init catches.
	 */
	public boolean AssignmentItem(int idx, HashMap<String, Object> item) {
		boolean is_used = true;
		String topicName = (String) item.get(cfg_key.KEY_NAME);
		AutoCountSizeTextView instance = getInstance(idx);
		instance.setText("#" + topicName + "#");
		instance.setTag(topicName);
		mapTopics.put(instance.getId(), (String) item.get(cfg_key.KEY_TOPICID));
		return is_used;
	}
}
