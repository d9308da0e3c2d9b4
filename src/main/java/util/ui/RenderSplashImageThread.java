/*
 * Composes a full-screen share image on a background thread and saves it to a file. run stretches
 * the cached splash over a device-sized ARGB_8888 bitmap, puts the qqcode drawable in the
 * bottom-right corner inside a 20dp margin and places the slogan at a fixed dp offset. SaveToFile
 * then stores a new file path in config, writes the bitmap there and frees it. drawPlace is shared
 * between the two, so SaveToFile must run only after drawing, and the handler gets message 12336
 * after the file step.
 */
package util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.TimeCalculator;
import util.data.lg;

public class RenderSplashImageThread extends Thread{

	Context context;
	Handler message_queue;
	/**
	 * Set by run, then released and set to null by SaveToFile.
	 */
	Bitmap drawPlace;
	
	
	public RenderSplashImageThread(Context context,Handler msgQ){
		this.context = context;
		this.message_queue = msgQ;
	}
	
	@Override
	public void run(){
		TimeCalculator t = new TimeCalculator();
		t.start();
		try{
			try{
				Bitmap cache = MuzzikMemoCache.getSplashCache();
				// without a splash image the thread ends here, before the timer is stopped
				if(cache==null || cache.isRecycled()){
					return;
				}
				// At 4 bytes per pixel a 1080x1920 canvas takes about 8 MB, which is why
				// OutOfMemoryError has its own catch.
				drawPlace = Bitmap.createBitmap(cfg_Device.getWidth(context), cfg_Device.getHeight(context), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(drawPlace);
				Paint mPaint = new Paint();
				mPaint.setAntiAlias(true);
				// The destination rect is the whole canvas, so the splash is stretched to fill it
				// whatever its aspect ratio.
				canvas.drawBitmap(cache, new Rect(0,0,cache.getWidth(),cache.getHeight()), new Rect(0,0,drawPlace.getWidth(),drawPlace.getHeight()), mPaint);
				
				cache = MuzzikMemoCache.decodeResource(context.getResources(), R.drawable.qqcode);
				if(lg.isDebug()) lg.i(lg.fromHere(),"DrawSplash",cache.getWidth()+" - "+cache.getHeight());
				int margin =  DataHelper.dip2px(context, 20);
				// Example: on a 1080x1920 canvas with a 40px margin, right is 1040 and bottom is
				// 1880, so a 200x200 image covers 840,1680 to 1040,1880.
				int right = drawPlace.getWidth()-margin;
				int bottom = drawPlace.getHeight()-margin;
				if(lg.isDebug()) lg.i(lg.fromHere(),"DrawSplash",(right-cache.getWidth())+" - "+right);
				if(lg.isDebug()) lg.i(lg.fromHere(),"DrawSplash",(bottom-cache.getHeight())+" - "+bottom);
				canvas.drawBitmap(cache, new Rect(0,0,cache.getWidth(),cache.getHeight()),
								  new Rect(right-cache.getWidth(),bottom-cache.getHeight(),right,bottom), mPaint);
				// Its pixels are already on drawPlace, so the decoded bitmap can be released.
				GabageCollectionHelper.ReleaseBitmap(cache);
				
				int left = DataHelper.dip2px(context, 32.5f);
				int top = DataHelper.dip2px(context, 47.5f);
				cache = MuzzikMemoCache.getSlogenCache();
				canvas.drawBitmap(cache, new Rect(0,0,cache.getWidth(),cache.getHeight()),new Rect(left,top,left+cache.getWidth(),top+cache.getHeight()),mPaint);
				SaveToFile(cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
				
				if(message_queue!=null){
					message_queue.sendEmptyMessage(12336);
				}
				
			}catch(Exception e){
				if(lg.isDebug()) e.printStackTrace();
			}
		}catch(OutOfMemoryError e){
			if(lg.isDebug()) e.printStackTrace();
		}
		t.end();
	}
	
	/**
	 * The path goes into config before the write, and drawPlace is released whether or not the
	 * write succeeds.
	 */
	private void SaveToFile(String key){
		String imgPath = UserProfile.getUploadDir()+System.currentTimeMillis();
		if(lg.isDebug()) imgPath += ".jpg";
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, key,imgPath);
		try{
			FileOutputStream out = new FileOutputStream(new File(imgPath));
			drawPlace.compress(Bitmap.CompressFormat.PNG, 100, out);
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			if(lg.isDebug()) e.printStackTrace();
		}
		GabageCollectionHelper.ReleaseBitmap(drawPlace);
		drawPlace = null;
	}
}
