/*
 * Adapter for the invite contact list, drawing contact rows from the caller's list of maps, then
 * one row with the contact count, then sometimes a blank row. Each contact map carries a display
 * name, an optional photo drawable and a Boolean selected flag under KEY_IS_CHOSE. showNavigtor
 * and hideNavigtor switch the blank row on and off, and the caller refreshes the list after
 * calling them. Contact rows are tagged with the display name so the activity can find a visible
 * row by name.
 */
package com.jallemex.Muzzik.activity.invite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.ContactChoseIconView;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ui.ImgHelper;
import util.ui.UIHelper;

public class ContactLstAdapter extends SimpleAdapter {
	Handler message_queue;
	Context father;
	/**
	 * When true and the list is long enough, getCount adds one blank row after the count row.
	 */
	boolean isShowNavigtor = false;
	ArrayList<HashMap<String, Object>> list;
	/**
	 * Row kinds: contact rows come first, then the count row, then the blank row.
	 */
	final int VIEW_TYPE_CONTACT_ITEM = 0;
	final int VIEW_TYPE_CONTACT_SUM = 1;
	final int VIEW_TYPE_FADE_ITEM = 2;

	public ContactLstAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.father = context;
		// The caller must pass an ArrayList of HashMaps or this cast throws. The adapter keeps the
		// same list object, so rows the caller adds show after notifyDataSetChanged.
		list = (ArrayList<HashMap<String, Object>>) data;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 10 contacts: positions 0 to 9 are contacts, 10 is the count row, and 11
		// (only present with the navigator shown) is the blank row.
		if (position < this.list.size()) {
			return VIEW_TYPE_CONTACT_ITEM;
		} else if (position == this.list.size()) {
			return VIEW_TYPE_CONTACT_SUM;
		} else {
			return VIEW_TYPE_FADE_ITEM;
		}
	}

	/**
	 * One extra row for the count; an empty list shows nothing at all, not even the count. The
	 * blank row is added only when the navigator is shown and there are at least 7 contacts, so 6
	 * contacts give 7 rows either way and 10 give 12 with the navigator.
	 */
	public int getCount() {
		int sum = list.size() + 1;
		if (1 == sum) {
			sum = 0;
		} else if (this.isShowNavigtor && (sum > 7)) {
			sum++;
		}
		return sum;
	}

	public void setMessageQueue(Handler message_queue){
		this.message_queue = message_queue;
	}
	
	public void showNavigtor() {
		this.isShowNavigtor = true;
	}

	public void hideNavigtor() {
		this.isShowNavigtor = false;
	}

	public View getView(int position, View view, ViewGroup vg) {
		switch (getItemViewType(position)) {
		case VIEW_TYPE_CONTACT_ITEM: {
			if (view == null) {
				LayoutInflater li = (LayoutInflater) father
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.contacts_list_item, null);
			}
			ImageView iv = (ImageView) view
					.findViewById(R.id.contacts_list_avatar);
			if (((HashMap<String, Object>) getItem(position))
					.containsKey("ContactsContract.CommonDataKinds.Photo.PHOTO")) {
				Drawable drawable = ((Drawable) ((HashMap<String, Object>) getItem(position))
						.get("ContactsContract.CommonDataKinds.Photo.PHOTO"));
				iv.setBackgroundDrawable(ImgHelper
						.getRoundBitmapWithOutWhiteRound(drawable));
			} else {
				iv.setBackgroundResource(R.drawable.icon_default_avatar_orange);
			}
			// alternate row backgrounds, keeping the last row's shade fixed
			if ((list.size() & 1) == 0) {
				// The last contact row always gets the dark shade. With 4 contacts, rows 0 to 3 go
				// light, dark, light, dark. With 3 contacts, rows 0 to 2 go dark, light, dark.
				if ((position & 1) == 0) {
					view.setBackgroundResource(R.drawable.selector_contact_light_line);
				} else {
					view.setBackgroundResource(R.drawable.selector_contact_dark_line);
				}
			} else {
				if ((position & 1) == 0) {
					view.setBackgroundResource(R.drawable.selector_contact_dark_line);
				} else {
					view.setBackgroundResource(R.drawable.selector_contact_light_line);
				}
			}
			String name = ((String) ((HashMap<String, Object>) getItem(position))
					.get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME"));
			// Every map must hold a Boolean here, or the unboxing throws.
			boolean isChose = ((Boolean)((HashMap<String, Object>) getItem(position)).get(cfg_key.KEY_IS_CHOSE)).booleanValue();
			TextView tv = (TextView) view
					.findViewById(R.id.contacts_list_name);
			UIHelper.InitTextView(father, tv, 3,
					17f, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACTER, name);
			ContactChoseIconView state = (ContactChoseIconView)view.findViewById(R.id.contacts_btn);
			if(null != state){
				if(isChose){					
					state.showSelectState();
				}else{
					state.showAddState();
				}
			}
			// The tag lets the activity match a visible row to a display name when it clears a
			// selection.
			view.setTag(name);
			break;
		}
		case VIEW_TYPE_CONTACT_SUM: {
			if (view == null) {
				LayoutInflater li = (LayoutInflater) father
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.contact_sum, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.contact_sum);
			// The count text uses list.size(), so it counts only rows already loaded into the
			// list.
			UIHelper.InitTextView(father, tv, 3,
					10.25f, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_SUM, new StringBuilder().append(list.size()).append(" Contacts").toString());
			break;
		}
		case VIEW_TYPE_FADE_ITEM: {
			if (view == null) {
				LayoutInflater li = (LayoutInflater) father
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.empty_item_102dp, null);
			}
			break;
		}

		}
		return view;
	}

}
