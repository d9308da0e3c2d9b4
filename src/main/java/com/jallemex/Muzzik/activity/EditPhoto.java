/*
 * Rotates a photo whose path is stored in the TO_WHIRL_PHOTO config. It decodes the image, shows
 * it in a square view sized to the screen width, and turns it 90 degrees counterclockwise on each
 * tap of the whirl button. The four orientations are kept as separate bitmaps, angle_0 to
 * angle_270, built lazily from the previous one with the shared matrix mtx, and currentAngle
 * records which one is on screen. Tapping done writes the shown orientation back over the source
 * file as PNG on a background thread, then returns an OK result; onDestroy releases all four
 * bitmaps.
 */
package com.jallemex.Muzzik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;

public class EditPhoto extends BaseActivity {
	/**
	 * Source image path, read from config in onCreate and overwritten when a rotation is saved.
	 */
	String filePath;
	int width;
	int height;

	final int ANGLE_ORGIN = 0;
	final int ANGLE_90 = 1;
	final int ANGLE_180 = 2;
	final int ANGLE_270 = 3;

	/**
	 * Index of the orientation on screen, cycling from ANGLE_ORGIN to ANGLE_270; after each tap it
	 * already names the bitmap just shown, which is what the done handler saves.
	 */
	int currentAngle = ANGLE_ORGIN;

	ImageView img_edit_photo;

	Bitmap angle_0 = null;
	Bitmap angle_90 = null;
	Bitmap angle_180 = null;
	Bitmap angle_270 = null;

	/**
	 * Applied once per step; four composed steps bring the image back to its original orientation.
	 */
	Matrix mtx = new Matrix();

	boolean hasFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(), this.Tag);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.edit_photo);

		LayoutParams layoutParam = new LayoutParams(
				cfg_Device.getWidth(getApplicationContext()),
				cfg_Device.getWidth(getApplicationContext()));
		// Centers the square view vertically; a 1080x1920 screen gives a 1080x1080 view with
		// topMargin (1920-1080)/2 = 420.
		layoutParam.topMargin = (cfg_Device
				.getHeight(getApplicationContext()) - cfg_Device
				.getWidth(getApplicationContext())) / 2;

		filePath = ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO,
				getBaseContext(), cfg_key.KEY_IMG_PATH);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only reads bounds, filling outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		width = options.outWidth;
		height = options.outHeight;

		mtx.postRotate(-90);

		img_edit_photo = (ImageView) findViewById(R.id.img_edit_photo);

		img_edit_photo.setLayoutParams(layoutParam);
		try {
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;

			File file = new File(filePath);
			// Sample size grows with file size so large photos decode smaller. A 5 MB file gets
			// inSampleSize 4 and decodes at a quarter of the width and height; files of 2 MB or
			// less decode at full size.
			if (file.length() > 8 * 1024 * 1024) {
				options.inSampleSize = 8;
			} else if (file.length() > 4 * 1024 * 1024) {
				options.inSampleSize = 4;
			} else if (file.length() > 2 * 1024 * 1024) {
				options.inSampleSize = 2;
			}

			if (lg.isDebug()) {
				lg.e(lg.fromHere(), lg._FUNC_(),
						"length = " + file.length()
								+ " options.inSampleSize = "
								+ options.inSampleSize);
			}
			angle_0 = BitmapFactory.decodeFile(filePath, options);
			img_edit_photo.setBackgroundDrawable(new MuzzikBitmapDrawable(
					angle_0));
		} catch (OutOfMemoryError e) {
		    if (lg.isDebug()) {e.printStackTrace();}
			// On out-of-memory the view falls back to a drawable read straight from the file, and
			// angle_0 stays null, so the first whirl tap tries the decode again.
			img_edit_photo.setBackgroundDrawable(Drawable
					.createFromPath(filePath));
		}

		ImageView whirl = (ImageView) findViewById(R.id.edit_photo_whirl_photo);
		whirl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Each case builds the next orientation from the one on screen and caches it,
					// so later cycles reuse it instead of rotating again.
					switch (currentAngle) {
					case ANGLE_ORGIN:
						if (angle_90 == null) {
							// angle_0 can still be null after the out-of-memory fallback in
							// onCreate, so it is decoded again with the same size rules.
							if (angle_0 == null) {
								try {
								    	File file = new File(filePath);
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds =false;
										options.inSampleSize = 1;
										
										if(file.length()>8*1024*1024){
											options.inSampleSize = 8;
										}
										else if(file.length()>4*1024*1024){
											options.inSampleSize = 4;
										}
										else if(file.length()>2*1024*1024){
											options.inSampleSize = 2;
										}
										
										if(lg.isDebug()){lg.e(lg.fromHere(),lg._FUNC_(),"length = "+file.length()+" options.inSampleSize = "+options.inSampleSize);}
										angle_0 = BitmapFactory.decodeFile(filePath, options);
								} catch (Exception e) {if (lg.isDebug()){e.printStackTrace();}}

								// If the decode above failed, angle_0 is still null and no
								// rotation is made.
								if (angle_0 != null) {
									angle_90 = Bitmap.createBitmap(angle_0, 0, 0,
											angle_0.getWidth(),
											angle_0.getHeight(), mtx, true);
								}
							} else {
								angle_90 = Bitmap.createBitmap(angle_0, 0, 0,
										angle_0.getWidth(),
										angle_0.getHeight(), mtx, true);
							}
						}
						if (angle_90 != null) {
							img_edit_photo.setBackgroundDrawable(new MuzzikBitmapDrawable(angle_90));
						}
						break;
					case ANGLE_90:
						if (angle_180 == null) {
							if (angle_90 != null) {
								angle_180 = Bitmap.createBitmap(angle_90, 0, 0,
										angle_90.getWidth(),
										angle_90.getHeight(), mtx, true);
							}
						}
						if (angle_180 != null) {
							img_edit_photo.setBackgroundDrawable(new MuzzikBitmapDrawable(
									angle_180));
						}
						break;
					case ANGLE_180:
						if (angle_270 == null) {
							if (angle_180 != null) {
								angle_270 = Bitmap.createBitmap(angle_180, 0, 0,
										angle_180.getWidth(),
										angle_180.getHeight(), mtx, true);
							}
						}
						if (angle_270 != null) {
							img_edit_photo.setBackgroundDrawable(new MuzzikBitmapDrawable(angle_270));
						}
						break;
					case ANGLE_270:
						// Returning to the original needs only angle_0, decoded again if it is
						// missing.
						if (angle_0 == null) {
							try {
								  	File file = new File(filePath);
			                    	 BitmapFactory.Options options = new BitmapFactory.Options();
			                    	 options.inJustDecodeBounds =false;
			                    	 options.inSampleSize = 1;
			                    	 
			                    	 if(file.length()>8*1024*1024){
			                    		 options.inSampleSize = 8;
			                    	 }
			                    	 else if(file.length()>4*1024*1024){
			                    		 options.inSampleSize = 4;
			                    	 }
			                    	 else if(file.length()>2*1024*1024){
			                    		 options.inSampleSize = 2;
			                    	 }
			                    	 
			                    	 if(lg.isDebug()){lg.e(lg.fromHere(),lg._FUNC_(),"length = "+file.length()+" options.inSampleSize = "+options.inSampleSize);}
			                    	 angle_0 = BitmapFactory.decodeFile(filePath, options);
							} catch (Exception e) {if (lg.isDebug()){e.printStackTrace();}}
						}

						if (angle_0 != null) {
							img_edit_photo.setBackgroundDrawable(new MuzzikBitmapDrawable(angle_0));
						}
						break;
					default:
						break;
					}

					// Advancing after the switch keeps currentAngle on the bitmap just shown; an
					// OutOfMemoryError skips this step, so the next tap retries the same rotation.
					currentAngle++;

					if (currentAngle > ANGLE_270) {
						currentAngle = ANGLE_ORGIN;
					}
				}catch(OutOfMemoryError e){if (lg.isDebug()) {e.printStackTrace();}}
			}
		});

		ImageView done = (ImageView) findViewById(R.id.edit_photo_done);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hasFinish = true;
				new Thread() {
					public void run() {
						// At ANGLE_ORGIN the file already holds the unrotated image, so only the
						// result is sent.
						if (currentAngle != ANGLE_ORGIN) {
							FileOutputStream out;
							try {
								// Opening the stream truncates the source file, which the rotated
								// bitmap then replaces as lossless PNG; the quality argument has
								// no effect for PNG.
								out = new FileOutputStream(new File(filePath));

								switch (currentAngle) {
								case ANGLE_90:
									angle_90.compress(
											Bitmap.CompressFormat.PNG, 100, out);
									break;
								case ANGLE_180:
									angle_180.compress(
											Bitmap.CompressFormat.PNG, 100, out);
									break;
								case ANGLE_270:
									angle_270.compress(
											Bitmap.CompressFormat.PNG, 100, out);
									break;

								default:
									break;
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								hasFinish = false;
							}

							Intent i = new Intent();
							i.putExtra("result", 1100);
							// The same result value 1100 is returned whether or not the image was
							// rotated.
							setResult(Activity.RESULT_OK, i);
							EditPhoto.this.finish();
						} else {
							Intent i = new Intent();
							i.putExtra("result", 1100);
							setResult(Activity.RESULT_OK, i);
							EditPhoto.this.finish();
						}
					}
				}.start();
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each cached orientation is handed to the helper for release when the screen is
		// destroyed.
		GabageCollectionHelper.ReleaseBitmap(angle_0);
		GabageCollectionHelper.ReleaseBitmap(angle_90);
		GabageCollectionHelper.ReleaseBitmap(angle_180);
		GabageCollectionHelper.ReleaseBitmap(angle_270);
		mtx = null;
		if (lg.isDebug()) {lg.e(lg.fromHere(),"[EditPhoto]","[onDestroy]");}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
