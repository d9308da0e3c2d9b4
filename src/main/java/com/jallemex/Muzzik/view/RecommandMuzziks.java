/*
 * Builds a titled, horizontally paged strip of recommended songs and fills it from a JSON list.
 * Five RecommandMuzzik views are reused for every page: page n is drawn by view n % 5. Data is
 * bound only to the selected page and its two neighbours, either after setData or when a scroll
 * comes to rest. register, recycle and the update methods pass calls on to the five views, or only
 * to the one showing the current page. Exceptions are swallowed and printed only when lg reports
 * debug mode.
 */
package com.jallemex.Muzzik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.ViewPagerAdapter;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class RecommandMuzziks extends RelativeLayout {
	Handler message_queue;
	InsideViewPager container;
	ViewPagerAdapter adapter;
	/**
	 * The five reusable page views; a page index is mapped onto this list with % 5, so pages 0, 5
	 * and 10 all share the first view.
	 */
	ArrayList<RecommandMuzzik> pagerView;
	/**
	 * Created lazily by getData; setData clears and refills this same list object that was handed
	 * to the adapter.
	 */
	ArrayList<HashMap<String, Object>> data;
	TextView tv_title;
	ViewPager.OnPageChangeListener pageChangeListener;
	String tag = "";
	/**
	 * Index of the last page reported by onPageSelected; the views that show it and its neighbours
	 * are chosen from this value.
	 */
	int CurrentPage = 0;
	String title = "";

	public RecommandMuzziks(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void register(Handler msgQ, String tag) {
		this.message_queue = msgQ;
		this.tag = tag;
		try {
			int len = pagerView.size();
			for (int i = 0; i < len; i++) {
				pagerView.get(i).register(message_queue, tag);
			}
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.recommand_muzziks,
				this);

		tv_title = (TextView) findViewById(R.id.recommand_title);
		tv_title.setTextColor(Color.rgb(0x77, 0x77, 0x77));
		tv_title.setTextSize(15);

		container = (InsideViewPager) findViewById(R.id.container);

		initViewPager();
	}

	@SuppressLint("ResourceAsColor")
	public void initViewPager() {
		// A negative margin of 25dp pulls neighbouring pages 25dp into the current one so that
		// they overlap at the edges.
		container.setPageMargin(-DataHelper.dip2px(getContext(), 25));
		try {
			pagerView = new ArrayList<RecommandMuzzik>();
			pagerView.add(new RecommandMuzzik(getContext()));
			pagerView.add(new RecommandMuzzik(getContext()));
			pagerView.add(new RecommandMuzzik(getContext()));
			pagerView.add(new RecommandMuzzik(getContext()));
			pagerView.add(new RecommandMuzzik(getContext()));
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}

		adapter = new ViewPagerAdapter(getData(), pagerView);
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				CurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Binding waits until the pager is idle, so dragging does not rebind views; after
				// settling on page 7, view 2 gets data[7], then view 1 gets data[6] and view 3
				// gets data[8].
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					try {
						pagerView.get(CurrentPage % 5).setData(
								getData().get(CurrentPage));
						PreInitNeighbour(CurrentPage);
					} catch (Exception e) {
						if (lg.isDebug()) {

							e.printStackTrace();
						}
					}
				}

			}
		};
		container.setAdapter(adapter);
		container.setOnPageChangeListener(pageChangeListener);
	}

	// 预加载周围的View
	public void PreInitNeighbour(int CurrentPage) {
		try {
			// The previous page is bound first, so on the last page it is already drawn when the
			// lookup of the next page runs past the end of data and is caught; on page 0 only page
			// 1 is bound.
			if (CurrentPage > 0) {
				RecommandMuzzik extraMuzzik = pagerView.get((CurrentPage - 1)
						% 5);
				extraMuzzik.setData(getData().get(CurrentPage - 1));
			}
			if (CurrentPage >= 0) {
				RecommandMuzzik extraMuzzik = pagerView.get((CurrentPage + 1)
						% 5);
				extraMuzzik.setData(getData().get(CurrentPage + 1));
			}
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	public void setTitle(String title2) {
		// An empty title falls back to the default text and also stores it, so getTitle returns
		// what is shown.
		if (DataHelper.IsEmpty(title2)) {
			tv_title.setText("优质内容");
			title = "优质内容";
		} else {
			tv_title.setText(title2);
			title = title2;
		}
	}

	public String getTitle() {
		return title;
	}

	private ArrayList<HashMap<String, Object>> getData() {
		if (data == null)
			data = new ArrayList<HashMap<String, Object>>();
		return data;
	}

	// 逐项解析乐曲数据
	public void setData(JSONObject muzzikList) {
		JSONArray array = null;
		try {
			// The list is read from LUC.list when the response carries the isLucVersion key,
			// otherwise from KEY_MUZZIK_LST; if neither array exists, the whole update is skipped
			// before data is cleared.
			if (muzzikList.has(cfg_key.LUC.isLucVersion)) {
				array = muzzikList.getJSONArray(cfg_key.LUC.list);
			} else {
				array = muzzikList.getJSONArray(cfg_key.KEY_MUZZIK_LST);
			}

			getData().clear();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				// Each entry is parsed in its own try, so a bad entry, or one for which GetData
				// returns null, is dropped without stopping the rest.
				try {
					JSONObject jo = array.getJSONObject(i);
					TwListAckData Data = new TwListAckData();
					if (Data.GetData(jo) != null) {

						DataHelper
								.appendElemIntoHashMapWithoutCheckRepeat(
										getData(), Data.GetMetaData());
					}
				} catch (Exception e) {
				}
			}
			// After refilling, the adapter is told about the new list and the pager jumps to page
			// 0 before the current page and its neighbours are bound; on an empty list the get
			// fails, is caught, and no neighbours are bound.
			adapter.notifyDataSetChanged();
			container.setCurrentItem(0);
			pagerView.get(CurrentPage % 5).setData(getData().get(CurrentPage));
			PreInitNeighbour(0);// 预加载临近页
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses all five page views, not only the visible one.
	 */
	public void recycle() {
		try {
			int len = pagerView.size();
			for (int i = 0; i < len; i++) {
				pagerView.get(i).onPause();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	// 检查当前加载的图片是否还在/或者重绘
	public void CheckImage() {
		try {
			// Only the view for the current page is checked, because the other views may hold
			// pages that are off screen.
			pagerView.get(CurrentPage % 5).updateImage();
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike CheckImage, this refreshes avatars in all five views, including the neighbours bound
	 * in advance.
	 */
	public void updateAvatars() {
		try {
			int len = pagerView.size();
			for (int i = 0; i < len; i++) {
				pagerView.get(i).updateAvatars();
			}
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	public void updateLikeState() {
		try {
			pagerView.get(CurrentPage % 5).updateLikeState();
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}

	public void updatePlayState() {
		try {
			pagerView.get(CurrentPage % 5).updatePlayState();
		} catch (Exception e) {
			if (lg.isDebug()) {

				e.printStackTrace();
			}
		}
	}
}
