/*
 * Shows one cell of an image picker grid. The cell's image area is sized to a third of the screen
 * width less 16dp. setView shows a placeholder, or a bitmap already held in ImageLoadUtil's
 * LruCache. loadImage then asks the shared loader to fetch the stored path into the same
 * ImageView.
 */
package com.jallemex.Muzzik.ImageSelector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallemex.Muzzik.ImageSelector.util.ImageLoadUtil;
import com.jallemex.Muzzik.ImageSelector.util.Util;
import com.jallemex.Muzzik.R;

import config.cfg_Device;

import util.DataHelper;
import util.data.lg;

public class CheckedImageView extends FrameLayout {

	public static final String TAG = "CheckedImageView:";

	private ImageView imageView;
	private boolean isChecked;
	private String path;

	public CheckedImageView(Context context) {
		super(context);
		initialize();
	}

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.image_selector_select_image_item, this);
		imageView = (ImageView) findViewById(R.id.image_view);
		try {
			FrameLayout layout = (FrameLayout) CheckedImageView.this.findViewById(R.id.image);
			// For a 1080px-wide screen where dip2px returns 48, the height is (1080 - 48) / 3 =
			// 344px; any exception here is swallowed and the layout keeps its own height.
			int screenWidth = cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(), 16);
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height = screenWidth / 3;
		} catch (Exception e) {
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
	}

	public void setView(String path) {
		// The placeholder goes in first so a reused cell never keeps its old picture when the new
		// one is not cached; a blank path stops after this and leaves the stored path and tag
		// unchanged.
		imageView.setImageResource(R.drawable.icon_select_image_not_load_success);
		if (!Util.isNullOrWhiteSpace(path)) {
			this.path = path;
			this.setTag(TAG + path);
			Bitmap bitmap = ImageLoadUtil.getInstance().getBitmapFromLruCache(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		imageView.setColorFilter(0);

	}

	/**
	 * Relies on the path stored by setView, so setView must run first; with no stored path nothing
	 * is loaded.
	 */
	public void loadImage() {
		if (!Util.isNullOrWhiteSpace(path)) {
			this.path = path;
			ImageLoadUtil.getInstance(3, ImageLoadUtil.Type.LIFO).loadImage(path, imageView);
		}
	}

	public String getPath() {
		return path;
	}

	public boolean isChecked() {
		return isChecked;
	}

}
