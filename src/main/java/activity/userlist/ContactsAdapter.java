/*
 * Binds a list of contact maps to list rows, each showing an avatar, a name colored by whether the
 * contact is chosen, and an optional section header. The first contactCount rows form a
 * recent-contacts block that is titled once at row 0. The remaining rows are grouped by the first
 * letter of the name's first-spell form, with a header only where that letter changes.
 * contactCount defaults to zero, so until setContactCount is called every row is grouped by
 * letter.
 */
package activity.userlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.UserProfile;

import util.data.lg;
import util.ui.UIHelper;

public class ContactsAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list;
	private Context father;
	/**
	 * Number of leading rows treated as recent contacts; rows at this index or later are grouped
	 * by letter.
	 */
	int contactCount = 0;
	int fontColorNormal = Color.rgb(94, 109, 129);
	int fontColorChosen = Color.rgb(102, 160, 209);
	int fontColorTitle  = Color.rgb(159, 167, 183);
	public ContactsAdapter(Context context, ArrayList<HashMap<String, Object>> outerList) {
		father = context;
		list = outerList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		if(list == null)
			return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setContactCount(int count){
		this.contactCount = count;
		lg.e(lg.fromHere(), "setContactCount", "contactCount = " + count);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		HashMap<String, Object> personData = list.get(position);
		// Each inflated row keeps its ViewHolder in the view tag, so findViewById runs once per
		// inflated row and recycled rows reuse the cached views.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(father).inflate(R.layout.at_list_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.contacts_list_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_list_name);
			holder.catalog = (RelativeLayout) convertView.findViewById(R.id.catalog);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets header visibility explicitly, because a recycled row may still carry a
		// visible header from its earlier position.
		if(position < contactCount){
			if(position == 0){
				//显示标题
				holder.catalog.setVisibility(View.VISIBLE);
				UIHelper.InitTextView(father,(TextView) holder.catalog.findViewById(R.id.title),
						6, 14.0F,
						fontColorTitle,
						(UserProfile.isChinese())?"最近联系人":"Recent Contacts");
			}else{
				//不显示
				holder.catalog.setVisibility(View.GONE);
			}
		}else{
			// The header letter is the first character of the name's first-spell form. An empty
			// result gives an empty letter.
			String catalog = firstLetter(PinyinUtils.converterToFirstSpell("" + list.get(position).get(cfg_key.KEY_NAME)));

			// The first letter-grouped row always gets a header; for example, with contactCount 3,
			// row 3 shows one even if its letter matches row 2.
			if(contactCount == position){
				holder.catalog.setVisibility(View.VISIBLE);
			}else{
				String lastCatalog = firstLetter(PinyinUtils.converterToFirstSpell("" + list.get(position -1).get(cfg_key.KEY_NAME)));
				if (catalog.equals(lastCatalog)) {
					holder.catalog.setVisibility(View.GONE);
				} else {
					holder.catalog.setVisibility(View.VISIBLE);
				}
			}
			UIHelper.InitTextView(father,(TextView) holder.catalog.findViewById(R.id.title),
					6, 14.0F,
					fontColorTitle,
					catalog);
		}

		UIHelper.IninAvatar(holder.avatar,
				(String)personData.get(cfg_key.KEY_ID),
				(String)personData.get(cfg_key.KEY_AVATAR));
		
		UIHelper.InitTextView(father,holder.name,
				4, 17.0F,
				(((Boolean)personData.get(cfg_key.KEY_IS_CHOSE)) == true)?fontColorChosen:fontColorNormal,
						(String)personData.get(cfg_key.KEY_NAME) + "  ");

		//动态调整每个Item的背景
		if(((list.size()) &1) == 0){
			// List-size parity flips the pattern so the last row is always dark: with 4 rows, row
			// 3 is odd and gets dark; with 5 rows, row 4 is even and gets dark.
			if((position &1) == 0){
				holder.layout.setBackgroundResource(R.drawable.selector_contact_light_line);
			}else{
				holder.layout.setBackgroundResource(R.drawable.selector_contact_dark_line);
			}
		}else{
			if((position &1) == 0){
				holder.layout.setBackgroundResource(R.drawable.selector_contact_dark_line);
			}else{
				holder.layout.setBackgroundResource(R.drawable.selector_contact_light_line);
			}
		}
		
		return convertView;
	}
	
	/**
	 * An empty spelling yields an empty letter, so consecutive empty names share one header.
	 */
	private static String firstLetter(String spell) {
		return spell.isEmpty() ? "" : spell.substring(0, 1);
	}

	public final class ViewHolder{  
        public RelativeLayout layout;
        public RelativeLayout catalog;
        public ImageView avatar;  
        public TextView name;

    }  
}
