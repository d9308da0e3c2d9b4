/*
 * Backs a list of topic search results in which topic rows are mixed with prompt rows, a not-found
 * notice and a load-more footer. The row count, the type of each row and the mapping from a row to
 * a list index all come from shared flags and the keyword. setKeyword resets these flags. Tapping
 * the search prompt sets hasClickToSearch and sends a message to the Handler. searchTopicSuccess
 * and the footer methods change the layout on the next refresh. getCount, getItemViewType and
 * getTopicPosition must agree on which rows are prompts, because getView reads topics through
 * getTopicPosition.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.StartSearchView;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.NoticeRequestFinishHelper;
import util.data.lg;

public class SearchTopicAdapter extends BaseAdapter {

	/*----构造方法所用的各项参数----*/
	private Context father;// 上级视图

	/**
	 * One map per topic, with its name under cfg_key.KEY_NAME. The constructor keeps the caller's
	 * list reference, so the caller's edits show after a notify.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/* 消息队列管理句柄 */
	private Handler message_queue;

	int contactCount = 0;
	/**
	 * These flags and the keyword together decide the row count and every row type. isSearchState
	 * follows whether the keyword is empty, hasClickToSearch is set by tapping the search prompt,
	 * and topicIsExist is set by searchTopicSuccess. setKeyword clears the last two.
	 */
	boolean isSearchState = false;
	boolean hasClickToSearch = false;
	boolean topicIsExist = false;

	String keyword = "";

	// 字体颜色
	int fontColorNormal = Color.rgb(94, 109, 129);
	int fontColorChosen = Color.rgb(102, 160, 209);
	int fontColorTitle = Color.rgb(159, 167, 183);

	/**
	 * 话题搜索适配器的构造方法
	 * 
	 * @param context
	 *            所属的上级视图
	 * @param msg_q
	 *            消息队列
	 * @param list
	 *            话题列表
	 */
	public SearchTopicAdapter(Context context, Handler msg_q,
			ArrayList<HashMap<String, Object>> list) {
		father = context;
		this.list = list;
		message_queue = msg_q;
	}

	/*------------对ItemView界面进行分类---------------*/
	final int VIEW_TYPE_TOPIC_ITEM = 0;// 显示搜索的条目
	final int VIEW_TYPE_NOTICE_ADD_TOPIC_ITEM = 1;// 提示增加话题
	final int VIEW_TYPE_NOTICE_SEARCH_ITEM = 2;// 提示点击进行搜索
	final int VIEW_TYPE_FOOTER = 3;// 底部加载更多
	final int VIEW_TYPE_NOTICE_NOT_EXIST = 4; // 提示话题并不存在

	// 控制刷新
	public boolean needfooterRefresh = false;

	/**
	 * Only sets the flag and does not call notifyDataSetChanged, so the new layout appears on the
	 * next refresh.
	 */
	public void searchTopicSuccess() {
		topicIsExist = true;
	}

	public boolean isTopicExist() {
		return topicIsExist;
	}

	/**
	 * 获取适配器视图的Item数量，其数量为话题数量加上提示条目数量。
	 * 
	 */
	@Override
	public int getCount() {
		int temp_count = 0;

		// A search was run, nothing was found and no footer is pending, so there are exactly two
		// rows: the add-topic prompt and the not-found notice. With the footer pending, the else
		// branch counts instead. An empty list with the topic missing then gives 0 + 1 + 1 = 2
		// rows.
		if (isSearchState && hasClickToSearch && !needfooterRefresh
				&& list.size() == 0) { // 在显示底部“加载更多”的时候不显示“话题不存在”
			temp_count = 2;
		} else {
			temp_count = list.size();
			// Adds one row: the tap-to-search prompt before the tap, or the footer after it. For
			// example, a keyword with n topics and no tap gives n + 1.
			if (isSearchState && !DataHelper.IsEmpty(keyword)) {
				temp_count++;
			}
			// Adds a second row for the add-topic prompt at row 0 when the topic is missing. The n
			// topics then fill rows 1 to n and the footer takes row n + 1.
			if (isSearchState && hasClickToSearch && !topicIsExist)
				temp_count++;
		}

		return temp_count;
	}

	/*
	 * 如果用户点击了搜索且话题不存在，第一项为“添加话题”提示，话题位置要减去一个
	 */
	public int getTopicPosition(int position) {
		// The add-topic prompt, or before the search is run the tap-to-search prompt, takes row 0
		// in these states, so row 1 maps to list index 0.
		if (isSearchState && (hasClickToSearch ? !topicIsExist : !DataHelper.IsEmpty(keyword))) {
			return position - 1;
		} else {
			return position;
		}
	}

	/**
	 * 获取Item的View类型：0为话题条目，1为添加话题提示，2为点击搜索提示，3为底部加载，4为话题不存在提示
	 * 
	 */
	@Override
	public int getItemViewType(int position) {
		int type = VIEW_TYPE_TOPIC_ITEM;

		if (!isSearchState || DataHelper.IsEmpty(keyword)) {
			type = VIEW_TYPE_TOPIC_ITEM;
		} else {
			if (isSearchState && hasClickToSearch && !needfooterRefresh
					&& list.size() == 0) {

				if (position == 0) {
					type = VIEW_TYPE_NOTICE_ADD_TOPIC_ITEM;
				} else {
					type = VIEW_TYPE_NOTICE_NOT_EXIST;
				}
			} else if (isSearchState) {
				if (hasClickToSearch) {
					// 存在的条目
					if (topicIsExist) {
						// Topic found: rows 0 to n-1 are topics and row n is the footer.
						if (list.size() == position) {
							if (hasClickToSearch) {
								type = VIEW_TYPE_FOOTER;
							} else {
								type = VIEW_TYPE_NOTICE_SEARCH_ITEM;
							}
						}
					} else {
						// Topic missing: with n = 3 the rows are types 1, 0, 0, 0, 3.
						if (position == 0) {
							type = VIEW_TYPE_NOTICE_ADD_TOPIC_ITEM;
						} else if (list.size() + 1 == position) {
							if (hasClickToSearch) {
								type = VIEW_TYPE_FOOTER;
							} else {
								type = VIEW_TYPE_NOTICE_SEARCH_ITEM;
							}
						}

					}
				} else {
					if (position == 0) {
						type = VIEW_TYPE_NOTICE_SEARCH_ITEM;
					}
				}
			}
		}

		return type;
	}

	/**
	 * 获取Item的View类型总的数量
	 * 
	 */
	@Override
	public int getViewTypeCount() {
		// Must exceed every type getItemViewType returns (0 to 4). ListView keys its recycled
		// views by type and gives getView only a convertView of the same type.
		return 5;// 当前有5个视图类型
	}

	/**
	 * 获取指定位置的话题信息
	 * 
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获取指定Item的ID
	 * 
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 对列表进入搜索状态
	 * 
	 */
	public void startSearch() {
		isSearchState = true;
	}

	public void stopSearch() {
		isSearchState = false;
	}

	/**
	 * 设置搜索关键词，关键词不为空时进入搜索状态
	 * 
	 */
	public void setKeyword(String kw) {
		// Clearing both flags drops any earlier result layout, so a new nonempty keyword starts
		// with the search prompt at row 0.
		hasClickToSearch = false;
		topicIsExist = false;
		keyword = kw;
		if (!DataHelper.IsEmpty(kw)) {
			startSearch();
		} else {
			stopSearch();
		}

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "setKeyword", "keyword = "
					+ keyword);
		}

		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "setKeyword", "keyword = "
					+ keyword);
		}

	}

	/**
	 * 获取指定Item的View对象，同类型的Item可以采用不同的布局，不同布局必须制定不同的类型否则显示会出错
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case VIEW_TYPE_TOPIC_ITEM:// 显示查找到的话题列表
			try {
				// Maps the row to a list index, e.g. row 1 to index 0 when a prompt holds row 0.
				// Any failure, such as an index outside the list, is caught and the view is
				// returned as it is.
				HashMap<String, Object> item = (HashMap<String, Object>) list
						.get(getTopicPosition(position));
				// 创建视图
				if (convertView == null) {
					convertView = (View) LayoutInflater.from(father).inflate(
							R.layout.search_topic_item, null);
				}
				// 将话题名称填充进去
				if (item != null && item.containsKey(cfg_key.KEY_NAME)) {
					TextView topic = (TextView) convertView
							.findViewById(R.id.topic_name);
					topic.setText((String) item.get(cfg_key.KEY_NAME));

					topic.setTextColor(cfg_Font.FontColor.Topic.SEARCH_TOPIC_RESULT);
				}
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			break;
		case VIEW_TYPE_NOTICE_ADD_TOPIC_ITEM:
			// 提示添加话题的视图
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(father).inflate(
						R.layout.notice_add_topic, null);
			}

			if (convertView != null) {
				try {
					TextView notice_add_a_topic = (TextView) convertView
							.findViewById(R.id.notice_add_a_topic);
					// 给提示内容添加颜色
					String str = "添加一个话题#" + keyword + "#";
					SpannableString spannableString = new SpannableString(str);

					// 灰色
					ForegroundColorSpan span_gray = new ForegroundColorSpan(
							cfg_Font.FontColor.Topic.NOTICE_ADD_A_TOPIC_GREY);
					spannableString
							.setSpan(span_gray, 0, str.length(),
									android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 橘色
					ForegroundColorSpan span_orange = new ForegroundColorSpan(
							cfg_Font.FontColor.Topic.NOTICE_ADD_A_TOPIC_ORANGE);
					spannableString
							.setSpan(
									span_orange,
									"添加一个话题".length(),
									str.length(),
									android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					notice_add_a_topic.setText(spannableString);

					// 设置动作
					convertView
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (message_queue != null) {
										// 添加一个页面跳转信息
										message_queue
												.sendMessage(DataHelper
														.getPageSwitchMsg(
																message_queue,
																51,
																null));
									}
								}
							});

				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			break;
		case VIEW_TYPE_NOTICE_SEARCH_ITEM:
			// 显示点击进行搜索的视图
			if (convertView == null) {
				// The title and listener are set only when the view is created. setNoticeWord runs
				// on every bind, so a reused prompt shows the current keyword.
				convertView = new StartSearchView(father);
				((StartSearchView) convertView).setTitle("搜索相关话题: ");
				convertView
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// No notify is issued here, so the count and the row types change
								// on the next refresh.
								hasClickToSearch = true;

								if (message_queue != null) {
									// 告知上级视图重新加载
									message_queue
											.sendEmptyMessage(OperateType.REQUEST_SEARCH_TOPIC_BY_KEYWORD);
								}
							}
						});
			}
			((StartSearchView) convertView).setNoticeWord(keyword);

			break;

		case VIEW_TYPE_NOTICE_NOT_EXIST:
			// 提示话题不存在的视图
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(father).inflate(
						R.layout.notice_topic_not_found, null);
			}

			if (convertView != null) {
				TextView notice_add_a_topic = (TextView) convertView
						.findViewById(R.id.notice_topic_not_found);
				// 给提示内容添加颜色
				String str = "没有搜索到同#" + keyword + "#相关的话题";
				SpannableString spannableString = new SpannableString(str);

				// 灰色
				ForegroundColorSpan span_gray = new ForegroundColorSpan(
						cfg_Font.FontColor.Topic.NOTICE_ADD_A_TOPIC_GREY);
				spannableString.setSpan(span_gray, 0, str.length(),
						android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 橘色
				ForegroundColorSpan span_orange = new ForegroundColorSpan(
						cfg_Font.FontColor.Topic.NOTICE_ADD_A_TOPIC_ORANGE);
				spannableString
						.setSpan(
								span_orange,
								"没有搜索到同".length(),
								(String.format("没有搜索到同#%s#", keyword))
										.length(),
								android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				notice_add_a_topic.setText(spannableString);

			}
			break;
		case VIEW_TYPE_FOOTER:
			footerViewHolder holderFooter = null;

			if (convertView == null) {
				holderFooter = new footerViewHolder();
				convertView = LayoutInflater.from(father).inflate(
						R.layout.request_more_footer, null);
				getfooterView(convertView, holderFooter);
			} else if (convertView.getTag() instanceof footerViewHolder) {
				holderFooter = (footerViewHolder) convertView.getTag();
				holderFooter.hide();
			}

			if (holderFooter != null) {
				if (needfooterRefresh)
					holderFooter.show();
				else
					holderFooter.hide();
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Stores the looked-up views in the holder and attaches it with setTag, so later binds read it
	 * back instead of searching again.
	 */
	public View getfooterView(View convertView, footerViewHolder holder) {
		holder.progress = (LoadingView) convertView
				.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView
				.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}

	public void addFooterRefresh(String from) {
		if (lg.isDebug()) {
			lg.i(lg.fromHere(), from, "");
		}
		// The flag is set before notifying, so getCount skips the two-row not-found layout and the
		// footer row can appear. The handler and code 8207 then go to
		// DelayNoticeRequestMoreFinish.
		needfooterRefresh = true;
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		NoticeRequestFinishHelper.DelayNoticeRequestMoreFinish(message_queue,
				8207);
	}

	public void cancelFooterRefresh() {
		// Hides the footer. After an empty searched result, it also brings back the add-topic and
		// not-found rows.
		needfooterRefresh = false;
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

}
