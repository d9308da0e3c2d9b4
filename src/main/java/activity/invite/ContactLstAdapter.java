/*
 * Feeds the invite contact list: each contact map becomes a row with avatar, name and a chosen/add
 * icon. After the contacts come one row with the contact count and, while the bottom navigator is
 * shown and there are at least seven contacts, one empty spacer row. The kind of each row depends
 * only on its position relative to the size of the shared list. getCount, getItemViewType and
 * getViewTypeCount must agree on these three kinds. Callers switch the spacer with showNavigtor or
 * hideNavigtor and then call notifyDataSetChanged.
 */
package activity.invite;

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

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ui.ImgHelper;
import util.ui.UIHelper;

import view.ContactChoseIconView;

public class ContactLstAdapter extends SimpleAdapter {
	Context father;
	/**
	 * This is the same object as the constructor's data, so contacts the activity appends appear
	 * after notifyDataSetChanged; the cast means callers must pass an ArrayList of HashMaps.
	 */
	ArrayList<HashMap<String, Object>> list;
	/**
	 * Read only by getCount; it stays false until showNavigtor is called.
	 */
	boolean isShowNavigtor = false;
	
	final int VIEW_TYPE_CONTACT_ITEM = 0;
	final int VIEW_TYPE_CONTACT_SUM = 1;
	final int VIEW_TYPE_FADE_ITEM = 2;
	
	Handler message_queue;
	public void setMessageQueue(Handler handler) {
		message_queue = handler;
	}
	

	/**
	 * There are three row kinds (contact, count line, spacer), and view recycling relies on this
	 * count matching the values getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}


	public ContactLstAdapter(Context context, List<? extends Map<String, ?>> data, final int resource,
	                         String[] from, final int[] to) {
		super(context, data, resource, from, to);
		father = context;
		list = (ArrayList<HashMap<String, Object>>) data;
	}
	
	public void showNavigtor() {
		isShowNavigtor = true;
	}
	
	public void hideNavigtor() {
		isShowNavigtor = false;
	}
	
	/**
	 * Example with 10 contacts: positions 0-9 are contacts and 10 is the count line; 11 is the
	 * spacer and exists only when getCount adds it.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < list.size()) {
			return VIEW_TYPE_CONTACT_ITEM;
		} else if (position == list.size()) {
			return VIEW_TYPE_CONTACT_SUM;
		} else {
			return VIEW_TYPE_FADE_ITEM;
		}
	}
	
	@Override
	public int getCount() {
		// contacts plus the sum line, and one empty item under the navigator when it is shown
		int ret = list.size()+1;
		// An empty list shows no rows at all, not even a "0 Contacts" line. The spacer needs ret >
		// 7, so 6 contacts with the navigator shown still give only 7 rows.
		if (1 == ret) {
			ret = 0;
		} else if (isShowNavigtor && ret > 7) {
			ret++;
		}
		return ret;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case VIEW_TYPE_CONTACT_ITEM:
			if (null == convertView) {
				LayoutInflater layoutInflater = (LayoutInflater)father.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.contacts_list_item, null);
			}
			ImageView userPhoto = (ImageView) convertView.findViewById(R.id.contacts_list_avatar);
			// getItem reads from the same list. A map without a photo entry, as built for a
			// contact with no photo, falls back to the default head image.
			if (((HashMap<String, Object>)getItem(position)).containsKey("ContactsContract.CommonDataKinds.Photo.PHOTO")) {
				Drawable photo = (Drawable) ((HashMap<String, Object>)getItem(position)).get("ContactsContract.CommonDataKinds.Photo.PHOTO");
				Drawable recover_img = ImgHelper.getRoundBitmapWithOutWhiteRound(photo);
				userPhoto.setBackgroundDrawable(recover_img);
			} else {
				userPhoto.setBackgroundResource(R.drawable.head);
			}
			
			// The striping is anchored to the end of the list: with 4 contacts position 3 is dark,
			// and with 5 contacts position 4 is dark, so the last contact row is always dark.
			if (0 == (list.size() & 1)) {
//				如果数据总数为偶数，那么偶数位为浅色背景
				if (0 == (position & 1)) {
					convertView.setBackgroundResource(R.drawable.selector_contact_light_line);
				} else {
					convertView.setBackgroundResource(R.drawable.selector_contact_dark_line);
				}
			} else {
//				如果数据总数为奇数，那么奇数位为浅色背景
				if (0 == (position & 1)) {
					convertView.setBackgroundResource(R.drawable.selector_contact_dark_line);
				} else {
					convertView.setBackgroundResource(R.drawable.selector_contact_light_line);
				}
			}
			
			String name = (String) ((HashMap<String, Object>)getItem(position)).get("ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME");
			// Unboxing throws if a map lacks the chosen flag, so every map put into the list needs
			// it set.
			boolean isChose = (Boolean) ((HashMap<String, Object>)getItem(position)).get(cfg_key.KEY_IS_CHOSE);
			TextView contacterName = (TextView) convertView.findViewById(R.id.contacts_list_name);
			UIHelper.InitTextView(father, contacterName, 4, 17.0f, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACTER, name);
			ContactChoseIconView state = (ContactChoseIconView) convertView.findViewById(R.id.contacts_btn);
			if (null != state) {
				if (isChose) {
					state.showSelectState();
				} else {
					state.showAddState();
				}
			}
			// The activity's removal handler uses this name tag to find the visible row and reset
			// its icon.
			convertView.setTag(name);
			break;
		case VIEW_TYPE_CONTACT_SUM:
			if (null == convertView) {
				LayoutInflater layoutInflater = (LayoutInflater)father.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.contact_sum, null);
			}
			TextView view = (TextView) convertView.findViewById(R.id.contact_sum);
			// Counts only the contacts already moved into list, not every contact read so far.
			UIHelper.InitTextView(father, view, 2, 10.25f, cfg_Font.FontColor.Contact.FONT_COLOR_CONTACT_SUM, list.size()+" Contacts");
			break;
		case VIEW_TYPE_FADE_ITEM:
			if (null == convertView) {
				LayoutInflater layoutInflater = (LayoutInflater)father.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.empty_item_102dp, null);
			}
			break;
		default:
			break;
		}

		
		return convertView;
	}
}
