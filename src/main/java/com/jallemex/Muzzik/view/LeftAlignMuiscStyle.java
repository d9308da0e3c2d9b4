/*
 * Lays out music-style tags in wrapped rows, each tag being a RelativeLayout that holds a
 * TextView. onMeasure sizes the group by wrapping children in index order. onLayout rebuilds the
 * rows with a first-fit pass in reSetChildViews, which may pull a later, narrower child forward to
 * fill a gap, and then places them row by row in reLayoutChildViews. The row lists mAllViews and
 * mLineHeight pass data between these two steps and are cleared at each layout.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

public class LeftAlignMuiscStyle extends ViewGroup
{
	String Tag = "LeftAlignMuiscStyle";
	private int mGravity = Gravity.TOP | Gravity.RIGHT;
	/**
	 * Rows built by reSetChildViews for reLayoutChildViews: row k holds its views in placement
	 * order, and mLineHeight at index k holds that row's tallest child plus its vertical margins.
	 */
	private List<List<View>> mAllViews = new ArrayList<List<View>>();
	private List<Integer> mLineHeight = new ArrayList<Integer>();

	public LeftAlignMuiscStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeftAlignMuiscStyle(Context context) {
		this(context, null);
	}

	public LeftAlignMuiscStyle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Replaces all children with one tag per array element, read from the cfg_key.LUC.name string
	 * of each JSONObject. An element that is not an object or lacks that key is skipped by the
	 * inner catch, and later elements are still added.
	 */
	public void setData(JSONArray jsonArray)
	{
		try
		{
			this.removeAllViews();
			int len = jsonArray.length();
			for(int i=0; i < len; i++)
			{
				try
				{
					JSONObject item = (JSONObject)jsonArray.get(i);
					String temp = item.getString(cfg_key.LUC.name);
					setItemData(temp);
				}catch(Exception ex)
				{
					if(lg.isDebug())
					{
						ex.printStackTrace();
					}
				}
			}
		}catch(Exception ex)
		{
			if(lg.isDebug())
			{
				ex.printStackTrace();
			}
		}
	}

	public void setItemData(String musicStyleName)
	{
		try
		{
			if(lg.isDebug())
				lg.e(lg.fromHere(), lg._FUNC_(), "" + musicStyleName);
			RelativeLayout wrapper = new RelativeLayout(this.getContext());
			TextView textView = new TextView(this.getContext());
			textView.setPadding(
					DataHelper.dip2px(this.getContext(), 10), 
					DataHelper.dip2px(this.getContext(), 1.5f + 4), 
					DataHelper.dip2px(this.getContext(), 10), 
					DataHelper.dip2px(this.getContext(), 0));
			
			RelativeLayout.LayoutParams wrparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,  
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			wrparams.topMargin = DataHelper.dip2px(this.getContext(), 8);
			wrparams.leftMargin = DataHelper.dip2px(this.getContext(), 9.5f);
			wrparams.height = DataHelper.dip2px(this.getContext(), 25);
			// Wrapping the params as MarginLayoutParams keeps the margins and the 25dp height and
			// gives the type that the measure and layout code casts to.
			wrapper.setLayoutParams(new ViewGroup.MarginLayoutParams(wrparams));
			wrapper.addView(textView);
			UIHelper.InitTextView(this.getContext(), textView, 0, 13.5f, Color.rgb(0x55, 0x55, 0x55), musicStyleName);
			wrapper.setBackgroundResource(R.drawable.bg_edit_userinfo_interest_music_style);
			this.addView(wrapper);
		}catch(Exception ex)
		{
			if(lg.isDebug())
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 负责设置子控件的测量模式和大小 根据所有子控件设置自己的宽和高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获得它的父容器为它设置的测量模式和大小
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		lg.isDebug();
		
		// 如果是wrap_content设置为我们计算的值
		// 否则：直接设置为父容器计算的值
		int width = 0;
		int height = 0;
		// 记录每一行的宽度，width不断取最大宽度
		int lineWidth = 0;
		// 每一行的高度，累加至height
		int lineHeight = 0;

		// Rows here wrap in index order. With sizeWidth 300 and child widths (margins included) of
		// 200, 150 and 80, the rows are [200] and [150, 80]. Width then becomes max(200, 230) =
		// 230, and height is the sum of the two row heights.
		int cCount = getChildCount();

		// 遍历每个子元素
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			// 测量每一个child的宽和高
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// 得到child的lp
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// 当前子空间实际占据的宽度
			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			// 当前子空间实际占据的高度
			int childHeight = child.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;
			/**
			 * 如果加入当前child，则超出最大宽度，则的到目前最大宽度给width，累加height 然后开启新行
			 */
			if (lineWidth + childWidth > sizeWidth) {
				// This keeps the running maximum over the closed rows and the new child.
				width = Math.max(width, Math.max(lineWidth, childWidth));// 取最大的
				lineWidth = childWidth; // 重新开启新行，开始记录
				// 叠加当前高度
				height += lineHeight;
				// 开启记录下一行的高度
				lineHeight = childHeight;
			} else
			// 否则累加值lineWidth,lineHeight取最大高度
			{
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			// 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
			if (i == cCount - 1) {		
				
				width = Math.max(width, lineWidth);
				height += lineHeight;
			}
		}

		// An EXACTLY spec keeps the parent's size; any other mode uses the computed wrap size,
		// which is 0 by 0 when there are no children.
		setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth
				: width,
				(modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// reSetChildViews only appends, so the lists must be emptied first or rows from earlier
		// layouts would be placed again. An exception in either step is swallowed.
		mAllViews.clear();
		mLineHeight.clear();
		try
		{
			/* 调整view的位置 */
			reSetChildViews();
			/* 重设子view的位置 */
			reLayoutChildViews();
		}catch(Exception ex)
		{
			if(lg.isDebug())
			{
				ex.printStackTrace();
			}
		}

	}

	/* 调整view的位置 */
	private void reSetChildViews()
	{
		// Fills rows first-fit against getWidth(). With width 300 and widths 200, 150, 80: child 0
		// opens a row at 200, and child 1 would reach 350, so the scan picks child 2 (280). No
		// unused child then fits, so row [0, 2] closes and child 1 starts the next row.
		List<View> lineViews = new ArrayList<View>();

		int cCount = getChildCount();
		int[]widths = new int[cCount];
		int[]heights = new int[cCount];
		int[]leftMargins = new int[cCount];
		int[]rightMargins = new int[cCount];
		int[]topMargins = new int[cCount];
		int[]bottomMargins = new int[cCount];
		
		boolean[] used = new boolean[cCount];
		for(int i = 0; i < cCount; i++)
		{
			View child = this.getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
			
			widths[i] = child.getMeasuredWidth();
			heights[i] = child.getMeasuredHeight();
			leftMargins[i] = lp.leftMargin;
			rightMargins[i] = lp.rightMargin;
			topMargins[i] = lp.topMargin;
			bottomMargins[i] = lp.bottomMargin;
			used[i] = false;
		}
		// 每行累加宽度（子view+margin）
		int lineWidth = 0;
		// 行的最大高度（子view+margin）
		int lineHeight = 0;
		// ViewGroup宽度
		int width = getWidth();
		
		for(int i = 0; i < cCount; i++)
		{
			// 如果这个view已经被放置过了，不重复用
			if(used[i] == true)
			{
				continue;
			}

			// The current index is tried first; only when it overflows does the scan look for the
			// lowest-index unused child that still fits, and -1 means the row is full.
			int suspect_index = i;	
			if((widths[suspect_index] + leftMargins[suspect_index] + rightMargins[suspect_index] + lineWidth) > width)
			{
				// 当前view放不下，找第一个还放得下的未放置view
				suspect_index = -1;
				for(int j = 0; j < cCount; j++)
				{
					
					if(used[j] == false)
					{
						if((widths[j] + leftMargins[j] + rightMargins[j] + lineWidth) <= width)
						{
							suspect_index = j;
							break;
						}
					}
				}
			}
			
			if(suspect_index >= 0)
			{
				lineWidth += widths[suspect_index] + leftMargins[suspect_index] + rightMargins[suspect_index];
				lineHeight = Math.max(lineHeight, heights[suspect_index] + topMargins[suspect_index] + bottomMargins[suspect_index]);
				// 如果子view本身不超过viewgroup宽度，追加子view到行view中
				lineViews.add(getChildAt(suspect_index));
				used[suspect_index] = true;
				
				if(lg.isDebug())
					lg.e(lg.fromHere(), Tag, "" + mAllViews.size() + " <-- " + suspect_index);
				
				// 如果放置的是最后一个view，则从第一个未放置的view继续
				if(suspect_index == cCount - 1){
					for(int j = 0; j < cCount; j++){
						if(used[j] == false){
							i = j - 1;
							break;
						}
					}
				}
			}else
			{
				// 说明已经处理完这一行了
				if(lineViews.size() > 0)
				{
					// A row closes only when it holds at least one view, and the next row starts
					// from the first unused child.
					mLineHeight.add(lineHeight);
					mAllViews.add(lineViews);
					
					lineWidth = 0;
					lineViews = new ArrayList<View>();
					for(int j = 0; j < cCount; j++)
					{
						if(used[j] == false){
							i = j - 1; // 从第一个未放置的view开始下一行
							break;
						}
					}
				}
			}	
		}
		// The open row is always appended, so with no children one empty row of height 0 is
		// recorded and nothing is placed.
		mLineHeight.add(lineHeight);
		mAllViews.add(lineViews);	
	}

	private void reLayoutChildViews()
	{
		// Rows start at the top-left corner, ignoring padding. Each child goes right of the
		// previous one plus both margins, GONE children take no space, and top grows by each row's
		// recorded height.
		int left = 0;
		int top = 0;
		// 行视图
		List<View> lineViews = new ArrayList<View>();
		
		// 行数
		int lineNums = mAllViews.size();
		for(int i = 0; i < lineNums; i++)
		{
			// 当前行view
			lineViews = mAllViews.get(i);
			
			// view最大高度
			int lineHeight = mLineHeight.get(i);	
			
			for(int j = 0; j < lineViews.size(); j++)
			{
				View child = lineViews.get(j);
				if(child.getVisibility() == View.GONE)
				{
					continue;
				}
				
				MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
				
				// 计算子view 的当前位置
				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();
				
				child.layout(lc, tc, rc, bc);
				left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
			}
			// 换行处理
			left = 0;
			top += lineHeight;
		}
	}

	/**
	 * 设置该ViewGroup的gravity
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		if (this.mGravity != gravity) {
			// A gravity with no horizontal bits gets a left/start default (a fixed value on SDK 14
			// and up, Gravity.LEFT below), and one with no vertical bits gets TOP. A value equal
			// to the current one is ignored.
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0)
				gravity |= (isIcs() ? 0x00800003 : Gravity.LEFT);
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
				gravity |= Gravity.TOP;
			this.mGravity = gravity;
			requestLayout();
		}
	}

	/**
	 * 获取该ViewGroup的Gravity属性
	 * 
	 * @return int
	 */
	public int getGravity() {
		return this.mGravity;
	}

	/**
	 * 重写生成自定义的LayoutParams
	 * 
	 * @return MarginLayoutParams
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		// Children inflated from XML get MarginLayoutParams, so the casts in measure and layout
		// succeed and margin attributes are kept.
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	/**
	 * 检测版本
	 * @return boolean
	 */
	private static boolean isIcs() {
		return Build.VERSION.SDK_INT >= 14;
	}
}
