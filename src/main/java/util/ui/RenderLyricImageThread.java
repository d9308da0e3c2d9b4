/*
 * Renders the user's lyric onto a square background image on a background thread and records where
 * the result was saved. When there is no lyric, the chosen image path is copied into the lyric
 * image slot instead. Either way the thread ends by sending the same empty message to the supplied
 * handler. The receiver can then read the lyric image path from config. Drawing uses the device
 * width as the square's side, takes margins, font, size and color from the profile, and wraps the
 * text with a StaticLayout.
 */
package util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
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

public class RenderLyricImageThread extends Thread
{
	Context context;
	Bitmap drawPlace;
	Handler message_queue;
	int width_of_Select_Image = 0;
	int width_of_icon_margin = 0;
	int width_of_disc = 1036;
	int pixle_of_message = 120;
	Typeface lyricTypeface = null;

	public RenderLyricImageThread(Context context, Handler msgQ)
	{
		this.context = context;
		this.message_queue = msgQ;
		width_of_Select_Image = cfg_Device.getWidth(context);
		width_of_icon_margin = DataHelper.dip2px(context, 8);

	}

	@Override
	public void run()
	{
		if(!DataHelper.IsEmpty(UgcProfile.getLyric()))
		{
			DrawLyricImage();
			// Clears the typeface loaded during drawing so a later run loads it again from the
			// current profile.
			lyricTypeface = null;
		}else
		{
			String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,
					context, cfg_key.KEY_IMG_PATH);
			ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_LYRIC_IMG_PATH,
					imgPath);
			if (message_queue != null)
			{
				// tells the handler that the lyric image path is ready
				message_queue.sendEmptyMessage(12336);
			}
		}
	}

	private void DrawLyricImage()
	{
		try
		{
			// The canvas is a square whose side equals the device width in pixels.
			drawPlace = Bitmap.createBitmap(cfg_Device.getWidth(context),
					cfg_Device.getWidth(context), Bitmap.Config.ARGB_8888);
			if (drawPlace != null)
			{
				Canvas canvas = new Canvas(drawPlace);
				if(canvas != null)
				{
					Paint mPaint = new Paint();
					TextPaint txtPaint = new TextPaint();
					if(mPaint != null && txtPaint != null)
					{
						mPaint.setAntiAlias(true);
						mPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_OVER));
						txtPaint.setAntiAlias(true);
						Bitmap tmp;
						String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,context, cfg_key.KEY_IMG_PATH);
						// Falls back to the bundled paper texture when the chosen image is not in
						// use, its path is empty, or it fails to decode. The background is then
						// stretched to fill the whole square.
						if (!UgcProfile.IsUseChoseImage() || DataHelper.IsEmpty(imgPath)){
							tmp = MuzzikMemoCache.getBitmapFromResource(context,
									R.drawable.bg_compose_papertexture);
						}else{
							tmp = BitmapFactory.decodeFile(imgPath);
							if (tmp == null){
								tmp = MuzzikMemoCache.getBitmapFromResource(context,
										R.drawable.bg_compose_papertexture);
							}
						}
						canvas.drawBitmap(
								tmp,
								new Rect(0, 0, tmp.getWidth(), tmp.getHeight()),
								new Rect(0, 0, cfg_Device.getWidth(context),
										cfg_Device.getWidth(context)), mPaint);
						/* ##################----- 绘制文字信息 ----########### */
						canvas.save();
						// Shifts the origin by the profile's render margins so the text layout
						// draws relative to them; restore undoes this before saving.
						canvas.translate(UgcProfile.getLeftMarginForRender(context),UgcProfile.getTopMarginForRender(context));
						if (!DataHelper.IsEmpty(UgcProfile.getLyric()))
						{
							if(lyricTypeface == null)
							{
								lyricTypeface = FontHelper.getTypeface(context, UgcProfile.getFontName(),UgcProfile.getFontType() , UgcProfile.getFontHash());
							}
							txtPaint.setTypeface(lyricTypeface);
							// The size in sp is the base size plus half the scale progress, e.g. a
							// progress of 10 adds 5sp.
							setTxtPaintSize(txtPaint, (float)(UgcProfile.BASE_FONT_SIZE+UgcProfile.getFontScaleProgress()*5.0/10.0));
							txtPaint.setColor(UgcProfile.getColor());
							// The wrap width is the device width minus 22.5dp and minus the left
							// margin, which keeps lines about 22.5dp clear of the right edge.
							StaticLayout layout = new StaticLayout(UgcProfile.getLyric(),txtPaint,
									cfg_Device.getWidth(context)
											-DataHelper.dip2px(context,22.5f)
											-UgcProfile.getLeftMarginForRender(context)
											,Layout.Alignment.ALIGN_NORMAL,
									1.0f,
									0.0f,true);

							layout.draw(canvas);
						}

						canvas.restore();
						// Saving only happens when drawing got this far. After an out-of-memory
						// error the message below is still sent, but the lyric path in config is
						// not updated.
						SaveToFile(cfg_key.KEY_LYRIC_IMG_PATH);
					}
				}
			}
		} catch (OutOfMemoryError e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		} 
		if (message_queue != null)
		{
			message_queue.sendEmptyMessage(12336);
		}
	}
	/**
	 * Converts sp to pixels using the display metrics, e.g. 20sp at a scaled density of 3 becomes
	 * 60px.
	 */
	private void setTxtPaintSize(TextPaint mPaint,float size)
	{
		float realSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
		mPaint.setTextSize(realSize);
	}
	private void SaveToFile(String key)
	{
		// Config is updated before the file is written, and the .jpg suffix is added only in debug
		// mode although the content is PNG. The bitmap is released afterwards, so it cannot be
		// saved twice.
		String imgPath = UserProfile.getUploadDir()		+ System.currentTimeMillis();
		if (lg.isDebug())
		{
			imgPath += ".jpg";
		}
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context, key, imgPath);
		try
		{
			FileOutputStream out = new FileOutputStream(new File(imgPath));
			drawPlace.compress(Bitmap.CompressFormat.PNG, 100, out);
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
		GabageCollectionHelper.ReleaseBitmap(drawPlace);
		drawPlace = null;
	}
}
