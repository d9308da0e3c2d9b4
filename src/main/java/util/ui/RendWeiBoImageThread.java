/*
 * Runs on a background thread and stamps a small icon onto the rendered lyric image. It reads the
 * lyric image path from config and decodes that file into a mutable bitmap. It then draws a
 * color-matched icon near the bottom-left corner and saves the result as a new file, whose path is
 * stored under the share-image key. Errors, including out-of-memory, end the thread silently.
 */
package util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import profile.UgcProfile;
import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;

public class RendWeiBoImageThread extends Thread
{
	Context context;
	Bitmap lyricBitmap = null;
	public RendWeiBoImageThread(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		try
		{
			String lyricFilePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,context,cfg_key.KEY_LYRIC_IMG_PATH);
			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_(), "lyricFilePath:"+lyricFilePath);
			}
			// Canvas needs a mutable bitmap, hence the copy. If decoding returns null, the copy
			// call throws and the generic catch ends the run.
			lyricBitmap = BitmapFactory.decodeFile(lyricFilePath).copy(Bitmap.Config.ARGB_8888, true);
			if(lyricBitmap != null)
			{
				Canvas canvas = new Canvas(lyricBitmap);
				Paint paint = new Paint();
				if(canvas != null && paint != null)
				{
					paint.setAntiAlias(true);
					int resId = R.drawable.icon_draw_muzzik_white_1080;
					// A black font color selects the black icon; any other color keeps the white
					// one.
					if (cfg_Font.FontColor.BLACK == UgcProfile.getColor())
					{
						resId = R.drawable.icon_draw_muzzik_black_1080;
					}
					Bitmap icon = MuzzikMemoCache.getBitmapFromResource(context, resId);
					if(icon != null)
					{
						// Places the icon 10dp from the left and bottom edges. E.g. with 10dp =
						// 30px, a 1080px-high image and a 200x100 icon, the target rect is left
						// 30, top 950, right 230, bottom 1050.
						int left = DataHelper.dip2px(context, 10);
						int right = left + icon.getWidth();
						int bottom = lyricBitmap.getHeight() - left;
						int top = bottom - icon.getHeight();
						canvas.drawBitmap(icon, new Rect(0,0,icon.getWidth(), icon.getHeight()), new Rect(DataHelper.dip2px(context, 10),top,right,bottom), paint);
						SaveToFile(cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
					}
				}
			}
		} catch (OutOfMemoryError e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}catch(Exception e)
		{
			if(lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		return;
	}

	private void SaveToFile(String key)
	{
		// The config entry is written before the file, so it holds the new path even if writing
		// fails. The name gets a .jpg suffix only in debug mode, and the content is PNG either
		// way.
		String imgPath = UserProfile.getUploadDir()	+ System.currentTimeMillis();
		if (lg.isDebug())
		{
			imgPath += ".jpg";
		}
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, key, imgPath);
		try
		{
			FileOutputStream out = new FileOutputStream(new File(imgPath));
			lyricBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			try
			{
				out.flush();
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (OutOfMemoryError e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		// Releases and nulls the bitmap, so each rendered bitmap can be saved only once.
		GabageCollectionHelper.ReleaseBitmap(lyricBitmap);
		lyricBitmap = null;
	}
}
