/*
 * Runs the second step of composing a post, where the user picks an image, has it copied and
 * cropped, and sees it as the background of an image area whose height is set to the device width,
 * before moving on to ComposeStepThree. Tapping the image area or the change notice opens
 * SelectImage. Its result is copied to a new file under the upload directory and sent to
 * CropImageActivity, and the crop result is loaded by RefreshImage. RefreshImage saves the chosen
 * path under the ChoseMusic config key and marks UgcProfile as using a chosen image, which
 * onResume reads to redraw the same picture when the screen returns. A second route goes through
 * the platform crop intent and EditPhoto, linked by the originalUri field and the TO_WHIRL_PHOTO
 * config key, and the decoded bitmap in imageDrawable is released a short time after the screen
 * pauses.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.ImageSelector.activity.SelectImage;
import com.jallemex.Muzzik.ImageSelector.bean.SelectorParamContext;
import com.jallemex.Muzzik.ImageSelector.util.ImageLoadUtil;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Set;

import profile.UgcProfile;
import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class ComposeStepTwo extends BaseActivity{
	IconButton back;
	RelativeLayout image_area;
	RelativeLayout next;
	RelativeLayout notice_add_image;
	ImageView notice_change_image;
	
	/**
	 * Created in onCreate with no looper argument, so it posts to the main thread; onPause uses it
	 * to delay releasing the bitmap.
	 */
	Handler message_queue;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these and on the
	 * literal 1100 that WhirlImage uses for EditPhoto.
	 */
	final int CHOSE_IMAGE = 1;
	final int SCOP_IMAGE = 2;
	final int SCOP_IMAGE_AND_ROTE = 3;
	
	/**
	 * Bitmap shown as image_area's background; each reload releases it before decoding a new one,
	 * and the delayed task from onPause may release and null it, so it can be null after any
	 * pause.
	 */
	Bitmap imageDrawable;
	
	String imageHashCode = "";
	/**
	 * Set by startPhotoZoom(Uri, ...) and by the fallback in startPhotoZoom(Intent); WhirlImage
	 * decodes it later, so it must be set before a SCOP_IMAGE result arrives or WhirlImage does
	 * nothing.
	 */
	Uri originalUri = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        Tag = DataHelper.GetFileNameFromFilePath( "/" +  lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_compose_step_two);
        // The handler is created before the panel is built, so it exists for any pause that
        // follows.
        InitMessageQueue();
    	initPannel();
    }
	

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// The release waits 2000 ms and is skipped if NeedTimer is true when it fires; a released
		// image is drawn again by onResume from the saved path when a chosen image is in use.
		if(message_queue != null)
		{
			message_queue.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(NeedTimer == false)
					{
						GabageCollectionHelper.ReleaseBitmap(imageDrawable);
						imageDrawable = null;
						image_area.setBackgroundResource(0);
					}
				}
			}, 2000);
			
		}
	}
	
	@Override 
	public void onDestroy()
	{
		super.onDestroy();
		
		// Drops from MuzzikMemoCache the five drawables that this screen sets on its views through
		// UIHelper.setImageViewResource.
		MuzzikMemoCache.removeResource(R.drawable.icon_compose_next);
		MuzzikMemoCache.removeResource(R.drawable.title_compose_step_two);
		MuzzikMemoCache.removeResource(R.drawable.icon_register_add_avatar);
		MuzzikMemoCache.removeResource(R.drawable.title_compose_step_two_change_image);
		MuzzikMemoCache.removeResource(R.drawable.title_compose_step_two_notice_add_image_action);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Once the compose flow has finished or a share is pending, this screen closes at once
		// instead of redrawing, so coming back to it after the later steps skips past it.
		if(UgcProfile.isJustUgcFinish() == true
				|| UgcProfile.isNeedShareToMoment()||UgcProfile.isNeedShareToQzone() ||
				UgcProfile.isNeedShareToWeibo())
		{
			finish();
			return;
		}

		// The image branch needs both the UgcProfile flag and a non-empty saved path; with the
		// flag set but an empty path, the notices and background are left as they were.
		if(UgcProfile.IsUseChoseImage() == true)
		{
			String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH);
			if(!DataHelper.IsEmpty(filePath))
			{
				try
				{
					notice_change_image.setVisibility(View.VISIBLE);
					notice_add_image.setVisibility(View.GONE);
					// The old bitmap is recycled before the new decode, which lowers peak memory.
					// The background is cleared first, so if the decode runs out of memory the
					// area shows no image.
					image_area.setBackgroundResource(0);
					GabageCollectionHelper.ReleaseBitmap(imageDrawable);
					imageDrawable = null; 
					imageDrawable = BitmapFactory.decodeFile(filePath);
					image_area.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
				}
				catch (OutOfMemoryError e) 
				{
					if(lg.isDebug()) {	e.printStackTrace();		}
				}
				
			}
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.icon_next), R.drawable.icon_compose_next);
		}

		else
		{
			// With no chosen image, the add notice is shown again and any leftover background is
			// cleared.
			notice_change_image.setVisibility(View.GONE);
			notice_add_image.setVisibility(View.VISIBLE);
			
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.default_avatar), R.drawable.icon_register_add_avatar);
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.notice_add_image_title), R.drawable.title_compose_step_two_notice_add_image_action);
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.notice_change_image), R.drawable.title_compose_step_two_change_image);
			image_area.setBackgroundResource(0);
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.icon_next), R.drawable.icon_compose_next);
		}

	}
	
		
	@SuppressWarnings("deprecation")
	public void initPannel()
	{
		back = (IconButton) findViewById(R.id.back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		});
		
		image_area = (RelativeLayout) findViewById(R.id.image_area);
		next = (RelativeLayout) findViewById(R.id.next);
		
		notice_add_image = (RelativeLayout) findViewById(R.id.notice_add_image);
		notice_change_image = (ImageView) findViewById(R.id.notice_change_image);

		// The params object is changed in place while onCreate runs, before the first layout pass,
		// so the new height applies without a setLayoutParams call.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_area.getLayoutParams();  
		params.height = cfg_Device.getWidth(getApplicationContext());
		
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_NEXT);
				// Plays the tap animation and starts the next step in the same call; this activity
				// is not finished and stays on the back stack.
				AnimationHelper.addAvatarAnimation(v, null, null);
				nextPage();
			}
		});
		
		image_area.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_ADD_IMAGE);
				try
				{
					Intent intent = new Intent();
					intent.setClass(ComposeStepTwo.this, SelectImage.class);
					// Both image_area and notice_change_image start SelectImage with CHOSE_IMAGE,
					// so either tap ends in the same onActivityResult branch; a failure to start
					// is only printed in debug builds.
					startActivityForResult(intent, CHOSE_IMAGE);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch (Exception e)
				{
					if(lg.isDebug()) {	e.printStackTrace();		}
				}
			
			}
		});
		
		notice_change_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CHANGE_IMAGE);
				try
				{
					Intent intent = new Intent();
					intent.setClass(ComposeStepTwo.this, SelectImage.class);
					startActivityForResult(intent, CHOSE_IMAGE);
					overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
				}
				catch (Exception e)
				{
					if(lg.isDebug()) {	e.printStackTrace();		}
				}
			}
		});
		
		if(UgcProfile.IsUseChoseImage() == true)
		{
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.icon_next), R.drawable.icon_compose_next);
		}
		else
		{
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.icon_next), R.drawable.icon_compose_next);
		}
		UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.title_img), R.drawable.title_compose_step_two);
		UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.default_avatar), R.drawable.icon_register_add_avatar);
		UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.notice_add_image_title), R.drawable.title_compose_step_two_notice_add_image_action);
		UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.notice_change_image), R.drawable.title_compose_step_two_change_image);
	}
	
	public void nextPage()
	{
		// ComposeStepThree is started with no extras; nothing about the image is passed in the
		// intent.
		Intent i = new Intent();
		i.setClass(this, ComposeStepThree.class);
		startActivity(i);
	}
	
	
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue()
	{
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				int what = msg.what;
				
				DispatchMessage(msg);
			}
		};
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// -1 is Activity.RESULT_OK; any other result, such as a cancelled picker, only logs the
    	// code and releases the shared ImageLoadUtil instance.
    	if (resultCode != -1)
        {
        	if (lg.isDebug())
            {
        		lg.i(lg.fromHere(), "resultCode", "resultCode = " + resultCode); 
            }
        	
            ImageLoadUtil.getInstance(3, ImageLoadUtil.Type.LIFO).release();
        	
        }	
    	else 
        {
        	switch (requestCode)
            {
                case CHOSE_IMAGE:
                {
                	try 
                    {
                    	// The picked path is found by scanning every extra for a
                    	// SelectorParamContext, so its key does not matter; a null intent or an
                    	// empty selection throws here and is caught below.
                    	Bundle bundle = data.getExtras();
                        Set<String> keySet = bundle.keySet();
                        for (String key : keySet){
                            Object object = bundle.get(key);
                            if (object instanceof SelectorParamContext){
                				String orgImagePath=((SelectorParamContext) object).getSelectedFile().get(0);
                				
                				// The copy gets a fresh name made of the upload directory plus the
                				// current time in milliseconds; the .jpg suffix is added only when
                				// debug logging is on.
                				String imgPath = UserProfile.getUploadDir();
                            	imgPath += System.currentTimeMillis();
                            	if(lg.isDebug())
                            	{
                            		imgPath += ".jpg";
                            		lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
                            	}
                            	// CropImageActivity is given the copy, never the picked file
                            	// itself.
                            	DataHelper.copyFileEx(orgImagePath,imgPath);
                            	Intent intent = new Intent(this, CropImageActivity.class);
                            	intent.setData(Uri.fromFile(new File(imgPath)));
                            	startActivityForResult(intent, SCOP_IMAGE_AND_ROTE);
                            }
                        }
                        // Runs after the extras loop; an exception inside the loop jumps to the
                        // catch and skips this release.
                        ImageLoadUtil.getInstance(3, ImageLoadUtil.Type.LIFO).release();
                        
                	}
                	catch (Exception e) 
                	{
                		if(lg.isDebug()) {	e.printStackTrace();		}
                	}
                	break;
                }
                // WhirlImage works from the originalUri field, which startPhotoZoom sets before
                // launching a crop.
                case SCOP_IMAGE:
                    try
                    {
                    	WhirlImage();
                    }
                    catch (Exception e) 
                    {
                    	if(lg.isDebug()) {	e.printStackTrace();		}
                    }
                    break;
                case SCOP_IMAGE_AND_ROTE:
                    try
                    {
                    	RefreshImage();
                    }
                    catch (Exception e) 
                    {
                    	if(lg.isDebug()) {	e.printStackTrace();		}
                    }
                    break;
                // 1100 is the request code WhirlImage uses for EditPhoto; its result is shown the
                // same way as a crop result.
                case 1100:
                {
                	try
                    {
                    	RefreshImage();
                    }
                    catch (Exception e) 
                    {
                    	if(lg.isDebug()) {	e.printStackTrace();		}
                    }
                    break;
            
                }
                default:
                    break;
            }
        }
    }
    
	public void RefreshImage()
    {
    	// Reads the path under TO_WHIRL_PHOTO, the key WhirlImage writes, and copies it to the
    	// ChoseMusic key that onResume reads; the copy is written before decoding, so it is kept
    	// even if the decode runs out of memory.
    	String filePath = ConfigHelper.ReadConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH);
    	ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getBaseContext(), cfg_key.KEY_IMG_PATH, filePath);
    	try
		{
			notice_change_image.setVisibility(View.VISIBLE);
			notice_add_image.setVisibility(View.GONE);
			image_area.setBackgroundResource(0);
			GabageCollectionHelper.ReleaseBitmap(imageDrawable);
			imageDrawable = null; 
			imageDrawable = BitmapFactory.decodeFile(filePath);
			image_area.setBackgroundDrawable(new BitmapDrawable(imageDrawable));

			// Marks the flow as using a chosen image so onResume takes its image branch; an
			// OutOfMemoryError in the decode skips this mark and the icon update.
			UgcProfile.useChoseImage();
			
			UIHelper.setImageViewResource(getApplicationContext(), (ImageView) findViewById(R.id.icon_next), R.drawable.icon_compose_next);
		}
		catch (OutOfMemoryError e) 
		{
			if(lg.isDebug()) {	e.printStackTrace();		}
		}
    }
	
	
	

 // 裁剪图片的方法
     public void startPhotoZoom(Intent data) {
    	 
    	// Gets an image file for cropping from a picker result in one of two ways. First it reads
    	// the MediaStore DATA column for the URI and copies that file. Only if any step of that
    	// throws does it load the full bitmap through the ContentResolver and write it out as JPEG
    	// at quality 100. Either way the new file under the upload directory goes to
    	// CropImageActivity with SCOP_IMAGE_AND_ROTE.
    	boolean getChoseImagePathSuccess = false;
    	try
    	{
    		// This local originalUri hides the field, so the first route leaves the field
    		// unchanged; only the fallback below stores it.
    		Uri originalUri = data.getData();
         	String[] proj = { MediaStore.Images.Media.DATA }; 
         	// A null cursor, a missing column or an empty result makes this route throw, which
         	// sends control to the fallback.
         	Cursor cursor = managedQuery(originalUri, proj, null, null, null);
         	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         	cursor.moveToFirst();
         	String orgImagePath = cursor.getString(column_index);

         	String imgPath = UserProfile.getUploadDir();
         	imgPath += System.currentTimeMillis();
         	if(lg.isDebug())
         	{
         		imgPath += ".jpg";
         		lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
         	}
         	
         	DataHelper.copyFileEx(orgImagePath,imgPath);
         	
         	Intent intent = new Intent(this, CropImageActivity.class); 
        	intent.setData(Uri.fromFile(new File(imgPath)));
        	startActivityForResult(intent, SCOP_IMAGE_AND_ROTE);
        	
        	getChoseImagePathSuccess = true;
    		
    	}
    	catch (Exception e) 
    	{
    		if(lg.isDebug()) {	e.printStackTrace();		}
    	}
    	
    	if(getChoseImagePathSuccess == false)
    	{

             try {
                 originalUri = data.getData();
                 ContentResolver resolver =  getContentResolver();
                 // The whole image is decoded into memory here, unlike the first route, which
                 // copies the file as it is.
                 Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                 if (bm != null) {
                	 	String imgPath = UserProfile.getUploadDir();
                     	imgPath += System.currentTimeMillis();
                     	if(lg.isDebug())
                     	{
                     		imgPath += ".jpg";
                     		lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
                     	}
                     	FileOutputStream out = new FileOutputStream(new File(imgPath));
                     	bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                     	// The bitmap is only needed to write the file, so it is recycled right
                     	// after compressing.
                     	if(bm != null && !bm.isRecycled())
                     	{
                     		bm.recycle();
                     	}
                     	Intent intent = new Intent(this, CropImageActivity.class); 
                     	intent.setData(Uri.fromFile(new File(imgPath)));
                     	if(lg.isDebug())
                     	{
                     		lg.i(lg.fromHere(), lg._FUNC_(), "" + imgPath);
                     	}
                     	startActivityForResult(intent, SCOP_IMAGE_AND_ROTE);
                 }
             } 
             catch (Exception e) 
             {
            	if(lg.isDebug())
            	{
            		 e.printStackTrace();
            		 // The toast is only sent in debug builds; in release builds a failure here is
            		 // silent and no crop starts.
            		 ToastHelper.SendToastMessage(BackgroundService.message_queue, "Before Crop Image Error");
            	}
             }
        	}
 }
     
     /**
      * Decodes the image at originalUri and writes it as PNG at quality 100 to a new upload file
      * with no extension. It then saves that path under TO_WHIRL_PHOTO and opens EditPhoto with
      * request code 1100, whose result goes to RefreshImage, which reads the same key. If
      * originalUri is null or the decode yields null, nothing happens.
      */
     public void WhirlImage() {
    	 try
    	 {
    	 try
     	{
    		 if(originalUri != null)
             {
    			 Bitmap bitmap = decodeUriAsBitmap(originalUri);
                 if(bitmap != null)
                 {

                	 	String imgPath = UserProfile.getUploadDir();
                     	imgPath += System.currentTimeMillis();
                     	FileOutputStream out = new FileOutputStream(new File(imgPath));
                     	bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                     	if(bitmap != null && !bitmap.isRecycled())
                     	{
                     		bitmap.recycle();
                     	}
                     	
                     	ConfigHelper.WriteConfig(cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), cfg_key.KEY_IMG_PATH, imgPath);
                     	
                     	Intent i = new Intent();
                     	i.setClass(this, EditPhoto.class);
                     	startActivityForResult(i, 1100);
                 }
             }
     	}
     	catch (Exception e) 
     	{
    		if(lg.isDebug()) {	e.printStackTrace();		}
     	}
    	 }
    	 catch (OutOfMemoryError e)
    	 {
    		if(lg.isDebug()) {	e.printStackTrace();		}
    	 }
         
     }
     
     
     /**
      * Get the bitmap of specified image uri.
      * @param uri
      */
     private Bitmap decodeUriAsBitmap(Uri uri) {
         // Returns null when the URI cannot be opened, and BitmapFactory.decodeStream also returns
         // null for data it cannot decode, so callers must check for null.
         Bitmap bitmap = null;
         try {
             bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
         } catch (FileNotFoundException e) {
        	if(lg.isDebug()) {	e.printStackTrace();		}
             bitmap = null;
         }
         return bitmap;
     }
     
     
     /**
      * Starts the platform crop action on uri with a width:height aspect ratio, for example 1 and
      * 1 for a square, and remembers uri in originalUri for WhirlImage.
      */
     public void startPhotoZoom(Uri uri, int width, int height, int requestCode) {
    	 if (lg.isDebug()) {
             lg.i(lg.fromHere(), Tag, "width = " + width + " height = " + height);
         }
         Intent intent = new Intent("com.android.camera.action.CROP");
         originalUri = uri;
         intent.setDataAndType(uri, "image/*");
         // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
         intent.putExtra("crop", true);
         // aspectX aspectY 是宽高的比例
         intent.putExtra("aspectX", width);
         intent.putExtra("aspectY", height);
         // With return-data false and EXTRA_OUTPUT set to the same uri, the crop app is asked to
         // write the result back over the source rather than return it in the intent, which is why
         // WhirlImage re-reads originalUri.
         intent.putExtra("return-data", false);
         intent.putExtra("scale", true);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
         intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
         startActivityForResult(intent, requestCode);
     }
}
