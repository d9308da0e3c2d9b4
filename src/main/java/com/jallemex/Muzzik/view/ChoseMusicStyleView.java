/*
 * Builds a wrapping row layout of tappable music-style labels from a JSON array, and keeps a
 * caller-supplied map of chosen items in step with the labels as they are tapped. register must
 * run before setData, because each label's colour is looked up in the shared map (id to name), and
 * taps add to and remove from that same map. onMeasure sizes the group by flowing children in
 * their given order. onLayout repacks the children into rows with reSetChildViews, filling gaps
 * with later children, and then positions each row with reLayoutChildViews.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfgVersion;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;

public class ChoseMusicStyleView extends ViewGroup {
	Handler message_queue;

	/**
	 * Stores the handler and the shared selection map. The map reference is kept as given and
	 * changed in place, so the caller sees every toggle.
	 */
	public void register(Handler msgQ, HashMap<String, Object> chosestate) {
		message_queue = msgQ;
		this.ChoseState = chosestate;
	}

	private int mGravity = Gravity.RIGHT | Gravity.TOP;

	final int FONT_CLOLR_NOT_CHOSE = Color.rgb(85, 85, 85);
	final int FONT_CLOLR_CHOSE = Color.rgb(236, 106, 62);

	HashMap<String, Object> ChoseState;

	/**
	 * Replaces all labels: existing children are removed first, then one label is added per
	 * element. An element that is not a JSONObject, or that fails to build, is skipped by its own
	 * catch, so the remaining elements still load.
	 */
	public void setData(JSONArray jsonArray) {
		try {
			ChoseMusicStyleView.this.removeAllViews();
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				try {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					this.setData(jsonObject);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one label for an item, reading the display name under a key chosen by
	 * cfgVersion.isLucVersion(). If the item lacks the id key, or no map was registered, the
	 * exception is thrown before addView and the item is left out.
	 */
	public void setData(JSONObject jsObject) {
		try {
			String musicStyleName = new String("");
			if (cfgVersion.isLucVersion()) {
				musicStyleName = jsObject.optString(cfg_key.LUC.name,
						cfg_key.LUC.empty_string);
			} else {
				musicStyleName = jsObject.optString(
						cfg_key.KEY_MUSIC_STYLE_NAME,
						cfg_key.LUC.empty_string);
			}

			RelativeLayout wrapper = new RelativeLayout(getContext());

			TextView textView = new TextView(getContext());
			textView.setPadding(DataHelper.dip2px(getContext(), 15),
					DataHelper.dip2px(getContext(), 4),
					DataHelper.dip2px(getContext(), 15),
					DataHelper.dip2px(getContext(), 0));
			textView.setTextSize(16.5f);
			textView.setText(musicStyleName);

			// 根据状态调整文字的颜色
			if (ChoseState.containsKey(jsObject.getString(cfg_key.KEY_ID))) {
				textView.setTextColor(FONT_CLOLR_CHOSE);
			} else {
				textView.setTextColor(FONT_CLOLR_NOT_CHOSE);
			}

			RelativeLayout.LayoutParams wrparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			wrparams.topMargin = DataHelper.dip2px(getContext(), 20);
			wrparams.leftMargin = DataHelper.dip2px(getContext(), 15);
			// The 30 dp height replaces the WRAP_CONTENT height passed to the constructor just
			// above.
			wrparams.height = DataHelper.dip2px(getContext(), 30);
			// The params must be MarginLayoutParams because onMeasure and reSetChildViews cast
			// every child's params to that type; any other type would throw ClassCastException
			// there.
			wrapper.setLayoutParams(new MarginLayoutParams(wrparams));
			wrapper.setBackgroundResource(R.drawable.bg_chose_music_style);

			wrapper.addView(textView);

			// The item is kept as the tag so the click handler can read its id and name from the
			// tapped view.
			wrapper.setTag(jsObject);

			ChoseMusicStyleView.this.addView(wrapper);

			wrapper.setOnClickListener(new WrapperClickListener(
					new ClickCallback() {

						@Override
						public void onClick() {
						}

						// Toggles the item. If its id is already in the map, the id is removed and
						// the grey colour restored; otherwise id to display name is stored and the
						// accent colour shown.
						@Override
						public void onClick(View view) {
							try {
								View chosedView = ((ViewGroup) view)
										.getChildAt(0);
								if ((null == chosedView)
										|| !(chosedView instanceof TextView)) {
									return;
								}

								JSONObject jObject = (JSONObject) view.getTag();
								// The Luc branch stores the name found under cfg_key.LUC.name. If
								// that key is missing, the else branch still handles the item when
								// it carries the style-name key.
								if (cfgVersion.isLucVersion()
										&& (null != jObject)
										&& jObject.has(cfg_key.KEY_ID)
										&& jObject.has(cfg_key.LUC.name)) {

									String ID = jObject
											.getString(cfg_key.KEY_ID) + "";
									if (ChoseState.containsKey(ID)) {
										((TextView) chosedView)
												.setTextColor(FONT_CLOLR_NOT_CHOSE);
										ChoseState.remove(ID);
									} else {
										((TextView) chosedView)
												.setTextColor(FONT_CLOLR_CHOSE);
										ChoseState.put(ID,
												jObject.getString(cfg_key.LUC.name));
									}

								} else if ((null != jObject)
										&& jObject.has(cfg_key.KEY_ID)
										&& jObject
												.has(cfg_key.KEY_MUSIC_STYLE_NAME)) {

									String ID = jObject
											.getString(cfg_key.KEY_ID) + "";
									if (ChoseState.containsKey(ID)) {
										((TextView) chosedView)
												.setTextColor(FONT_CLOLR_NOT_CHOSE);
										ChoseState.remove(ID);
									} else {
										((TextView) chosedView)
												.setTextColor(FONT_CLOLR_CHOSE);
										ChoseState.put(
												ID,
												jObject.getString(cfg_key.KEY_MUSIC_STYLE_NAME));
									}
								}

							} catch (Exception e) {
								if (lg.isDebug()) {
									e.printStackTrace();
								}
							}
						}
					}));

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Gives children inflated from XML margin-aware params, matching the casts in onMeasure and
	 * reSetChildViews.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	public ChoseMusicStyleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChoseMusicStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChoseMusicStyleView(Context context) {
		this(context, null);
	}

	/**
	 * 存储所有的View，按行记录
	 */
	private List<List<View>> mAllViews = new ArrayList<List<View>>();
	/**
	 * 记录每一行的最大高度
	 */
	private List<Integer> mLineHeight = new ArrayList<Integer>();

	/**
	 * Measures children in their given order as a simple flow: a child starts a new row when the
	 * current row width plus its own width (margins included) exceeds the available width.
	 * Example: with 300 px available and three children each 120 wide, the rows are 240 and 120,
	 * and the height is the sum of both row heights. An EXACTLY spec keeps the given size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		if (lg.isDebug()) {
		}

		// wrap_content
		int width = 0;
		int height = 0;

		// 记录每一行的宽度与高度
		int lineWidth = 0;
		int lineHeight = 0;

		int cCount = getChildCount();

		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			// 测量子View的宽和高
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// 得到LayoutParams
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();
			// 子View占据的宽度
			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			// 子View占据的高度
			int childHeight = child.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;

			// 换行
			if (lineWidth + childWidth > sizeWidth) {
				// 对比得到最大的宽度
				width = Math.max(lineWidth, childWidth);
				// 重新开启新行，开始记录
				lineWidth = childWidth;
				// 叠加当前高度，
				height += lineHeight;
				// 开启记录下一行的高度
				lineHeight = childHeight;
			} else {
				// 叠加当前行的宽度
				lineWidth += childWidth;
				// 得到该行的最大高度
				lineHeight = Math.max(lineHeight, childHeight);
			}
			// 若是最后一个控件的时候，得挨个比较
			if (i == cCount - 1) {
				// The last row never triggers a wrap, so its width and height are only counted
				// here.
				width = Math.max(width, lineWidth);
				height += lineHeight;
			}
		}

		setMeasuredDimension(//
				(modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,//
				(modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height//

		);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row lists are rebuilt on every layout pass, so they must be emptied before
		// repacking.
		mAllViews.clear();
		mLineHeight.clear();

		try {
			reSetChildViews();

			reLayoutChildViews();
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Packs children into rows stored in mAllViews and mLineHeight, reordering them when needed.
	 * If the next unused child does not fit, the first unused child from the start that does fit
	 * is taken instead. When nothing fits, the row is closed and scanning restarts at the first
	 * unused child. Example with width 300 and child widths 200, 150, 80: row one takes 200, skips
	 * 150 and takes 80 (total 280), and row two takes 150.
	 */
	private void reSetChildViews() {
		List<View> lineViews = new ArrayList<View>();
		int cCount = getChildCount();

		// Sizes and margins are copied once, so the repeated scans below read arrays instead of
		// querying views.
		int[] widths = new int[cCount];
		int[] heights = new int[cCount];

		int[] leftMargins = new int[cCount];
		int[] rightMargins = new int[cCount];
		int[] topMargins = new int[cCount];
		int[] bottomMargins = new int[cCount];
		boolean[] used = new boolean[cCount];

		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();
			widths[i] = child.getMeasuredWidth();
			heights[i] = child.getMeasuredHeight();

			leftMargins[i] = lp.leftMargin;
			rightMargins[i] = lp.rightMargin;
			topMargins[i] = lp.topMargin;
			bottomMargins[i] = lp.bottomMargin;

			used[i] = false;
		}

		// Uses getWidth(), the width assigned by the current layout pass.
		int width = getWidth();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < cCount; i++) {
			if (!used[i]) {
				int suspect = i;
				// 如果超出宽度进行检查，寻找其他能放入当前行的view
				if (widths[i] + leftMargins[i] + rightMargins[i] + lineWidth > width) {
					suspect = -1;
					// 寻找最顶部合适的摆放view
					for (int k = 0; k < cCount; k++) {
						if (!used[k]
								&& (widths[k] + leftMargins[k]
										+ rightMargins[k] + lineWidth <= width)) {
							suspect = k;
							break;
						}
					}
				}

				// 这里是必定添加
				if (suspect >= 0) {
					lineWidth += widths[suspect] + leftMargins[suspect]
							+ rightMargins[suspect];
					lineHeight = Math.max(lineHeight, heights[suspect]
							+ topMargins[suspect] + bottomMargins[suspect]);
					lineViews.add(getChildAt(suspect));
					// 标记该view已经使用
					used[suspect] = true;
					// 前3行中，放入最后一个view后回到第一个未使用的view继续尝试填充
					if (mAllViews.size() < 3 && suspect == cCount - 1) {
						for (int k = 0; k < cCount; k++) {
							if (!used[k]) {
								i = k - 1;
								break;
							}
						}
					}
				} else {
					// An empty row is never recorded here. A non-empty row is stored and lineWidth
					// reset, then scanning restarts at the first unused child.
					if (lineViews.size() > 0) {
						mLineHeight.add(lineHeight);
						mAllViews.add(lineViews);
						lineWidth = 0;
						lineViews = new ArrayList<View>();

						for (int k = 0; k < cCount; k++) {
							if (!used[k]) {
								i = k - 1;
								break;
							}
						}
					}
				}
			}
		}

		// The open row is always appended, so with no children one empty row of height 0 is
		// recorded.
		mLineHeight.add(lineHeight);
		mAllViews.add(lineViews);

	}

	/**
	 * 为View指定对应的坐标
	 */
	private void reLayoutChildViews() {
		// 设置子View的位置
		List<View> lineViews = new ArrayList<View>();
		int left = 0;
		int top = 0;
		// 得到总行数
		int lineNums = mAllViews.size();
		// Rows are stacked by their recorded heights, which include vertical margins. Each child
		// is placed at the running left offset plus its left margin, and a GONE child is skipped
		// without taking any width.
		for (int i = 0; i < lineNums; i++) {
			// 每一行的所有的views
			lineViews = mAllViews.get(i);
			// 当前行的最大高度
			int lineHeight = mLineHeight.get(i);

			// 遍历当前行所有的View
			for (int j = 0; j < lineViews.size(); j++) {
				View child = lineViews.get(j);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();

				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();

				child.layout(lc, tc, rc, bc);
				// Advances by the child's full margin box, so the next child starts after this
				// child's right margin.
				left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
			}
			// 开启新行，重置Left和Top
			left = 0;
			top += lineHeight;
		}
	}

	/**
	 * Runs only when the passed value differs from the stored one. A missing horizontal part is
	 * filled with the constant on API 14 and later, or Gravity.LEFT before that, and a missing
	 * vertical part is filled with TOP; then layout is requested.
	 */
	public void setGravity(int gravity) {
		if (mGravity != gravity) {
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity |= isIcs() ? 0x00800003 : Gravity.LEFT;
			}
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.TOP;
			}
			mGravity = gravity;

			requestLayout();
		}
	}

	public int getGravity() {
		return mGravity;
	}

	private static boolean isIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
