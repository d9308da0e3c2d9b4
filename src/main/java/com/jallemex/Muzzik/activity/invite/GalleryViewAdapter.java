/*
 * Adapter that shows selected contacts as round 47 dp avatars. It draws from a list the caller
 * supplies through setDataSource. Each avatar view is built once and cached by display name; later
 * getView calls return the cached view whatever convertView is passed. remove drops a name's
 * cached view so the next draw builds a new one.
 */
package com.jallemex.Muzzik.activity.invite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.ContactChoseAvatar;

import config.cfg_Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.DataHelper;
import util.ui.ImgHelper;

public class GalleryViewAdapter extends BaseAdapter {
    private Context mContext;
    public List<HashMap<String, Object>> list;
    
    /**
     * Views are keyed by display name, so two contacts with the same name share one avatar view.
     */
    private HashMap<String, ContactChoseAvatar> mImages = new HashMap<String, ContactChoseAvatar>();

    public GalleryViewAdapter(Context c) {
        mContext = c;
        list = new ArrayList<HashMap<String, Object>>();
    }
    
    /**
     * The caller's list is kept as it is, not copied, so later changes to it show after a refresh.
     */
    public void setDataSource(ArrayList<HashMap<String, Object>> arr){
    	this.list = arr;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return mImages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears only the cached view; the caller must also take the row out of the data list.
     */
    public void remove(String name){
    	try {
			mImages.remove(name);
		} catch (Exception e) {
		}
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	ContactChoseAvatar  view = null;
    	// A null item in the list gives a null view.
    	HashMap<String, Object> item = list.get(position);
    	if (null != item) {
			if (item.containsKey("ContactsContract.CommonDataKinds.Photo.PHOTO")) {
				String uname = (String) item
						.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
				if(mImages.containsKey(uname)){
					view = mImages.get(uname);
				}else{
					Drawable drawable = (Drawable) item
							.get("ContactsContract.CommonDataKinds.Photo.PHOTO");
					// Photos are rounded before use; contacts without a photo get the default
					// orange avatar below.
					drawable = ImgHelper.getRoundBitmap(drawable);
					view = new ContactChoseAvatar(mContext);
					view.reset();
					view.setBackground(drawable);
					// The avatar is 47 dp square, in pixels through dip2px.
					view.setLayoutParams(new Gallery.LayoutParams(DataHelper.dip2px(mContext, 47),
							DataHelper.dip2px(mContext, 47)));
					view.setTag(uname); 
					mImages.put(uname, view);
				}
			} else {
				String uname = (String) item
						.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
				if(mImages.containsKey(uname)){
					view = mImages.get(uname);
				}else{
					view = new ContactChoseAvatar(mContext);
					view.reset();
					view.setBackgroundResource(R.drawable.icon_default_avatar_orange);
					view.setLayoutParams(new Gallery.LayoutParams(DataHelper.dip2px(mContext, 47),
							DataHelper.dip2px(mContext, 47)));
					view.setTag(uname);
					mImages.put(uname, view);
				}
			}
		}
        return view;
    }

	/**
	 * Halves for each step away from the centre: offset 0 gives 1, offset ±1 gives 0.5, offset ±2
	 * gives 0.25.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
