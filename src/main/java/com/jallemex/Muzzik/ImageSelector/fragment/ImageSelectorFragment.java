/*
 * The grid's paths are read once, when the view is created, and the adapter and click handler
 * index into that list by position. select stores the chosen path in TO_WHIRL_PHOTO before setting
 * the result and finishing, so both ways of reading the choice hold it once the caller resumes.
 */
package com.jallemex.Muzzik.ImageSelector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.jallemex.Muzzik.ImageSelector.bean.SelectorParamContext;
import com.jallemex.Muzzik.ImageSelector.view.CheckedImageView;
import com.jallemex.Muzzik.R;

import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;

import util.data.ConfigHelper;

/**
 * Grid of the phone's pictures, newest first. Tapping one ends the selector with it: the caller
 * gets it both as a SelectorParamContext extra and under TO_WHIRL_PHOTO's image path, the two
 * ways the screens that open the selector read the choice.
 */
public class ImageSelectorFragment extends Fragment {

	/**
	 * The caller reads the SelectorParamContext back from the result intent under this extra key.
	 */
	public static final String KEY_SELECTOR_PARAM = "selector_param_context";

	ArrayList<String> paths = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = (GridView) inflater.inflate(R.layout.activity_image_selector, container, false);
		// The query runs on the main thread, before the adapter is set, so the grid starts full.
		readImages();
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused and rebound to the new path, so scrolling creates no
				// new views.
				CheckedImageView cell = convertView != null ? (CheckedImageView) convertView
						: new CheckedImageView(parent.getContext());
				cell.setView(paths.get(position));
				cell.loadImage();
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(paths.get(position));
			}
		});
		return grid;
	}

	void readImages() {
		// Only the DATA column is asked for, sorted by DATE_MODIFIED descending, which puts the
		// newest pictures first.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves paths empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is the DATA file path, the only column requested.
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	void select(String path) {
		Activity activity = getActivity();
		ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, activity, cfg_key.KEY_IMG_PATH, path);
		SelectorParamContext param = new SelectorParamContext();
		param.getSelectedFile().add(path);
		Intent data = new Intent();
		data.putExtra(KEY_SELECTOR_PARAM, param);
		// The result holds one path, since a single tap ends the selector.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
