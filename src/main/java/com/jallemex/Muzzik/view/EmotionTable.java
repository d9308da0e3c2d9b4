/*
 * Builds a fixed grid of 20 emotion cells inflated from emotion_table and reports taps through a
 * Handler. The backing list holds 20 empty maps that only fix the cell count. The inner
 * EmotionAdapter picks one of three cell layouts by position and sets each cell's image from
 * cfg_emotions.emotions at the same index. Each cell gets an emotionListner built with the Handler
 * current at bind time, so register or setMessageQueue should come before the grid is shown.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.jallemex.Muzzik.R;

import config.cfg_emotions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ClickListener.emotionListner;
import util.data.lg;

public class EmotionTable extends RelativeLayout {
	
    ArrayList<HashMap<String, Object>> lstImageItem;//图片资源数组
    GridView gridview;//网格视图
    EmotionAdapter saImageItems;//EmotionAdapter的实例引用
    private LayoutInflater inflater;//布局管理器

    public EmotionTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (lg.isDebug()) {
			lg.e(lg.fromHere(), "EmotionTable", " I am creat");
		}
		
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.emotion_table, this);//加载布局
		gridview = (GridView) findViewById(R.id.gridview);
		
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// The maps stay empty; only the count of 20 matters, and getView indexes
		// cfg_emotions.emotions by the same positions 0 to 19.
		for(int i = 0; i < 20; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();//定义一个Hashmap，存储网格的每一个项
            lstImageItem.add(map);
        }
		
		saImageItems = new EmotionAdapter(context, 
				lstImageItem, 
				R.layout.emotion_item,  
				new String[] { }, 
				new int[] { });

		gridview.setAdapter(saImageItems);
		// A fully transparent selector hides the grid's default press highlight.
		ColorDrawable color = new ColorDrawable(0x00000000);  
		gridview.setSelector(color);  
          
    }
    private Handler message_queue;
    public void setMessageQueue(Handler msg_q) {
    	message_queue = msg_q;
    }
    
    /**
     * Same effect as setMessageQueue.
     */
    public void register(Handler msg_q) {
    	message_queue = msg_q;
    }
    
    public class EmotionAdapter extends SimpleAdapter {

		ArrayList<HashMap<String, Object>> list;
		
		final int VIEW_TYPE_FIRST_LINE = 0;
		final int VIEW_TYPE_NOT_FIRST_LINE = 1;
		final int VIEW_TYPE_HEART = 2;
		
		public EmotionAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Kept so getCount can report the list size; the cast requires the caller to pass an
			// ArrayList.
			list = (ArrayList<HashMap<String, Object>>) data;
		}
		@Override
		public int getCount() {     
		      int sum = list.size();
		      return sum;
		}
		@Override 
		public int getViewTypeCount() { 
		     return 3;			 
		} 
		@Override 
		public int getItemViewType(int position) { 
			// Positions 0 to 4 get the first-row layout, position 19 the heart layout, the rest
			// the plain one; e.g. position 7 gives type 1.
			return position < 5 ? VIEW_TYPE_FIRST_LINE : (19 == position ? VIEW_TYPE_HEART : VIEW_TYPE_NOT_FIRST_LINE);
		}
		
		public View getView(int position, View convertView, ViewGroup vg) {
			// Views are inflated only when not recycled; with three view types declared, a
			// recycled view already has the layout for its type.
			if(convertView == null) {
				switch(getItemViewType(position)) {
				case 0:
					convertView = inflater.inflate(R.layout.emotion_item_first_line, null);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.emotion_item, null);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.emotion_heart, null);
					break;
					default:
						convertView = inflater.inflate(R.layout.emotion_item, null);
						break;
				}
			} 
			
	        ImageView img = (ImageView) convertView.findViewById(R.id.img);
	        // Layouts without an img view keep no image.
	        if(img != null) {
	        	img.setImageResource(cfg_emotions.emotions[position]);
	        }
		        
	      //添加点击事件
	        convertView.setOnClickListener(new emotionListner(message_queue, position));

			return convertView;
		}
	}
    
}
