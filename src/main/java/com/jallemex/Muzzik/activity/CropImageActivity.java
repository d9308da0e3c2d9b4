package com.jallemex.Muzzik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileOutputStream;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;

/**
 * Crops the image file given as the intent's data to its centre square. On done the square is
 * written back over that file (callers hand in a private copy), its path is stored under
 * TO_WHIRL_PHOTO's image path, where the callers read the result, and the screen ends with
 * RESULT_OK. A file that can't be decoded ends the screen at once, cancelled.
 */
public class CropImageActivity extends BaseActivity {
	String filePath;
	Bitmap cropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		setContentView(R.layout.activity_cropimage);

		filePath = getIntent().getData().getPath();
		Bitmap source = BitmapFactory.decodeFile(filePath);
		if (source == null) {
			finish();
			return;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		// The square is centred: 400x300 gives side 300, x offset 50, y offset 0.
		cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		// createBitmap can return the source itself, for example when it is already square. It is
		// then released in onDestroy as cropped.
		if (cropped != source) {
			GabageCollectionHelper.ReleaseBitmap(source);
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);

		findViewById(R.id.crop_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The input file is overwritten as JPEG at quality 100.
					FileOutputStream out = new FileOutputStream(new File(filePath));
					cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH, filePath);
					setResult(Activity.RESULT_OK);
				} catch (Exception e) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GabageCollectionHelper.ReleaseBitmap(cropped);
	}
}
