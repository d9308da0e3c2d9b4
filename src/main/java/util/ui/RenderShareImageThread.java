/*
 * Renders a shareable picture on a background thread: a white canvas with a vinyl disc graphic,
 * the user's avatar, a square photo or paper texture with the lyric on top, and a text column
 * beside the disc holding song title, artist, message, user name and date. run sizes the canvas
 * from the device width and then calls the Draw methods in a fixed order, so later layers cover
 * earlier ones. It then saves the bitmap to a file and sends a broadcast. Most per-size positions
 * and resources come from getScreenWidth, which snaps the device width to 480, 540, 720, 800 or
 * 1080 and stores the result in UgcProfile. Several layers remove their resource bitmaps from
 * MuzzikMemoCache once drawn, and SaveToFile releases drawPlace at the end.
 */
package util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import profile.UgcProfile;
import profile.UserProfile;

import util.DataHelper;
import util.FileHelper;
import util.brocast.BrocastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;

/**
 * Each instance renders one image; run releases drawPlace and clears lyricTypeface when it
 * finishes.
 */
public class RenderShareImageThread extends Thread
{
	/**
	 * Device width in pixels; it is the side of the square photo area and, with two margins added,
	 * the canvas height.
	 */
	int 			width_of_Select_Image	= 0;
	/**
	 * Inset in pixels, converted from 8dp, between the photo's bottom-left corner and the logo
	 * icon.
	 */
	int 			width_of_icon_margin	= 0;
	/**
	 * Pixel width of the text column to the right of the disc, converted from pixle_of_message dp.
	 */
	int 			width_of_muzzik 		= 0;
	/**
	 * Canvas width without margins: disc width plus text column. The constructor sets it from the
	 * placeholder disc width, and run recomputes it once the real disc width is known.
	 */
	int 			width_650_px 			= 0;
	/**
	 * Border in pixels kept on all four sides of the canvas; every layer position adds it.
	 */
	int 			Margin 					= 15;
	/**
	 * Placeholder disc width; run replaces it with the value for the snapped screen width.
	 */
	int 			width_of_disc 			= 1036;
	/**
	 * Column width in dp; the text layouts use it directly, or reduced by 10 or by 30.
	 */
	int				pixle_of_message		= 120;
	/**
	 * Output bitmap; run creates it, the Draw methods paint on it, and SaveToFile releases it and
	 * sets it to null.
	 */
	Bitmap 			drawPlace;
	/**
	 * Lyric font; DrawLyric loads it on first use and run clears it at the end.
	 */
	Typeface 		lyricTypeface 			= null;
	Context			context;
	Handler			message_queue;
	/**
	 * Only measures sizes here; nothing is drawn until the thread is started. width_650_px starts
	 * as 1036 plus the column width.
	 */
	public RenderShareImageThread(Context con , Handler msgQ)
	{
		context = con;
		message_queue = msgQ;
		
		width_of_Select_Image = cfg_Device.getWidth(con);
		width_of_muzzik 	  = DataHelper.dip2px(con, pixle_of_message);
		width_650_px  		  = width_of_disc + width_of_muzzik;
		width_of_icon_margin = DataHelper.dip2px(con, 8);
		Margin 				  = 15;
	}

	/**
	 * Looks up the disc drawing width for a snapped screen width; any other width gives 0.
	 */
	private int getDiscWidth(int width)
	{
		int ret = 0;
		switch (width) 
		{
		case 480:
			ret =731;
			break;
		case 540:
			ret =817;
			break;
		case 720:
			ret =1076;
			break;
		case 800:
			ret =1191;
			break;
		case 1080:
			ret =1594;
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * Disc heights for the same widths as getDiscWidth; any other width gives 0.
	 */
	private int getDiscHeight(int width)
	{
		int ret = 0;
		switch (width) 
		{
		case 480:
			ret =508;
			break;
		case 540:
			ret =568;
			break;
		case 720:
			ret =748;
			break;
		case 800:
			ret =828;
			break;
		case 1080:
			ret =1108;
			break;
			
		default:
			break;
		}

		return ret;
	}
	
	/**
	 * Returns the width used to pick every size-specific resource. A positive width already stored
	 * in UgcProfile is returned even if it differs from this device's width. Otherwise the device
	 * width is snapped and the result is stored there, so later calls skip the search.
	 */
	private int getScreenWidth() 
	{
		int ret = 0;

		if (UgcProfile.iScreenWidth() > 0) 
		{
			ret = UgcProfile.iScreenWidth();
		} 
		else 
			{
				switch (width_of_Select_Image) 
				{
					case 480:
						ret = 480;
						break;
					case 540:
						ret = 540;
						break;
					case 720:
						ret = 720;
						break;
					case 800:
						ret = 800;
						break;
					case 1080:
						ret = 1080;
						break;
					default:
					{
						// pick the nearest supported screen width
						int dis[] 		= new int[5];
						// Example: a 600 px device gives distances 120, 60, 120, 200 and 480, so
						// 540 is chosen. On equal distances the earlier, smaller width wins,
						// because the test is strictly less than.
						int screes[] 	= new int[] { 480, 540, 720, 800, 1080 };
						int i;
						for(i = 0 ; i< 5 ; i++)
						{
							dis[i] = Math.abs(width_of_Select_Image - screes[i]);
						}
						// Starting at 1080 means that a width whose distance to every entry is
						// 1080 or more leaves ret at 0.
						int min = 1080;
						for(i = 0 ; i < 5 ; i++)
						{
							if(dis[i]<min)
							{
								ret = screes[i];
								min = dis[i];
							}
						}
					}
					break;
				}
			

			// The result is stored even when it is 0; since 0 is not positive, the next call
			// searches again.
			UgcProfile.setScreenWidth(ret);
		}
		
		return ret;
	}

	/**
	 * The draw order matters: background, disc, avatar, then the photo, which is painted over the
	 * left part of the disc area, then the text column, the lyric over the photo, the frame
	 * strips, and the logo last. SaveToFile must come after all drawing because it releases
	 * drawPlace.
	 */
	public void run()
	{
		try 
		{
			// This disc bitmap is used only to confirm that the resource loads before the canvas
			// is allocated; DrawDisc fetches it again.
			Bitmap disc = null;
			
			// Devices 1080 px or wider take the 1080 disc here, whatever width getScreenWidth has
			// stored.
			if(width_of_Select_Image>=1080)
				disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow_1080);
			else
				switch (getScreenWidth()) 
				{
					case 480:
						disc = MuzzikMemoCache
								.getBitmapFromResource(context, R.drawable.vinyl_shadow_480);
						break;
					case 540:
						disc = MuzzikMemoCache
								.getBitmapFromResource(context, R.drawable.vinyl_shadow_540);
						break;
					case 720:
						disc = MuzzikMemoCache
								.getBitmapFromResource(context, R.drawable.vinyl_shadow_720);
						break;
					case 800:
						disc = MuzzikMemoCache
								.getBitmapFromResource(context, R.drawable.vinyl_shadow_800);
						break;
					case 1080:
						disc = MuzzikMemoCache
								.getBitmapFromResource(context, R.drawable.vinyl_shadow_1080);
						break;
					default:
						disc = MuzzikMemoCache
								.getBitmapFromResource(context, R.drawable.vinyl_shadow);
						break;
				}
			if (disc != null) 
			{
				if(!disc.isRecycled())
				{
					// Example: a 1080 px device gets 1080 + 438 + 64 = 1582 as disc width; a 720
					// px device takes 1076 from getDiscWidth.
					if(width_of_Select_Image>=1080)
						width_of_disc = width_of_Select_Image + 438+64;
					else
						width_of_disc = getDiscWidth(getScreenWidth());
					
					width_650_px = width_of_disc + width_of_muzzik;
					
					// The canvas is disc plus column wide and photo square high, each with a 15 px
					// margin on both sides; on a 720 px device that is 1076 + column + 30 wide and
					// 750 high.
					drawPlace = (Bitmap.createBitmap(width_650_px + Margin
							+ Margin, width_of_Select_Image + Margin + Margin, Bitmap.Config.ARGB_8888));
				}
			}
			
			// If the disc could not be loaded or was recycled, drawPlace stays null, and nothing
			// is drawn, saved or broadcast.
			if (drawPlace != null) 
			{
				Canvas canvas = new Canvas(drawPlace);
				if (canvas != null) 
				{
					Paint mPaint = new Paint();
					TextPaint txtPaint = new TextPaint();
					if(mPaint != null && txtPaint != null)
					{
						mPaint.setAntiAlias(true); 
						// SRC_OVER alpha-blends each layer over the ones drawn before it.
						mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
						txtPaint.setAntiAlias(true);
						
						DrawBackground(canvas,mPaint);
						DrawDisc(canvas,mPaint); 
						DrawAvatar(canvas,mPaint);
						
						DrawSelectImage(canvas, mPaint);
						
						DrawMuzzikInfo(canvas, mPaint, txtPaint);
						DrawLyric(canvas,txtPaint);
						DrawImageLines(canvas, mPaint);
						
						DrawMuzzikIcon(canvas, mPaint);
						
						// Writes the file and stores its path in config under this key.
						SaveToFile(cfg_key.KEY_SHARE_TO_WECHAT_IMG_PATH);
						
						// This line is reached only when every draw step has returned; an
						// OutOfMemoryError anywhere above skips both the save and the broadcast.
						BrocastHelper.SendShareImageDrawSuccessBrocast(context);
					}
					
				}
			}
		} 
		catch (OutOfMemoryError e) 
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		
		
		// Cleared whether or not rendering succeeded, which drops this thread's reference to the
		// font.
		lyricTypeface = null;
	}
	
	/**
	 * Fills the whole canvas, margins included, with white, so any area no layer covers is not
	 * transparent.
	 */
	private void DrawBackground(Canvas canvas , Paint mPaint)
	{
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width_650_px + Margin+Margin, width_of_Select_Image+Margin+Margin, mPaint);
	}
	
	/**
	 * Draws the disc resource scaled to the getDiscWidth by getDiscHeight box. Below 1080 px the
	 * disc sits at the canvas's top-left corner; otherwise it is placed by the formula below.
	 */
	private void DrawDisc(Canvas canvas, Paint mPaint) 
	{

		try 
		{
			Bitmap disc = null;
			switch (getScreenWidth()) 
			{
				case 480:
					disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow_480);
					break;
				case 540:
					disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow_540);
					break;
				case 720:
					disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow_720);
					break;
				case 800:
					disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow_800);
					break;
				case 1080:
					disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow_1080);
					break;
				default:
					disc = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.vinyl_shadow);
					break;
			}

			if(lg.isDebug())
			{
				lg.i(lg.fromHere(), lg._FUNC_(), "bmp.getWidth():"	+ getDiscWidth(getScreenWidth()) 
										  + " bmp.getHeight():" + getDiscHeight(getScreenWidth()));
				lg.i(lg.fromHere(), lg._FUNC_(), "bmp.getWidth():"	+ disc.getWidth() 
										  + " bmp.getHeight():" + disc.getHeight());
			}
			
			if(width_of_Select_Image>=1080)
			{
				// Example for a 1080 px device snapped to 1080: left = 1080 + 15 - (1594 - 438 -
				// 64) = 3 and top = 1080 + 30 - 1108 = 2, so the disc's bottom edge meets the
				// canvas bottom. On wider devices left grows with the photo width, so the disc
				// moves right.
				int left = width_of_Select_Image+Margin-(getDiscWidth(getScreenWidth())-438-64);
				int top = width_of_Select_Image+Margin+Margin - getDiscHeight(getScreenWidth()); 
				
				canvas.drawBitmap(disc, new Rect(0, 0, disc.getWidth(),disc.getHeight()),
						new Rect(left , top ,  getDiscWidth(getScreenWidth())+left,
									 getDiscHeight(getScreenWidth())+top), mPaint);
			}
			else
				canvas.drawBitmap(disc, new Rect(0, 0, disc.getWidth(),disc.getHeight()),
						new Rect(0 , 0 ,  getDiscWidth(getScreenWidth()),
									 getDiscHeight(getScreenWidth())), mPaint);
			
			// Removes every disc size from MuzzikMemoCache, not only the one that was drawn.
			MuzzikMemoCache.removeResource(R.drawable.vinyl_shadow_480);
			MuzzikMemoCache.removeResource(R.drawable.vinyl_shadow_540);
			MuzzikMemoCache.removeResource(R.drawable.vinyl_shadow_720);
			MuzzikMemoCache.removeResource(R.drawable.vinyl_shadow_800);
			MuzzikMemoCache.removeResource(R.drawable.vinyl_shadow_1080);
		} 
		catch (OutOfMemoryError e) 
		{
			// A failed disc draw is skipped, and rendering continues with the next layer.
			if(lg.isDebug())
				e.printStackTrace();
		}
	}
	
	/**
	 * Finds the user's avatar by falling back through several sources and draws it as a square
	 * over the disc. If no source yields a bitmap, the avatar layer is skipped.
	 */
	private void DrawAvatar(Canvas canvas,Paint mPaint) 
	{
		if(lg.isDebug())
			lg.i(lg.fromHere(), lg._FUNC_(), "avatar:"+UserProfile.getAvatar());
		
		Bitmap avatar = null;
		String cachDir = UserProfile.getAvatarDir()+UserProfile.getAvatar()+cfg_key.KEY_LARGE_AVATAR;
		String myDir = UserProfile.getMyDir()+UserProfile.getAvatar()+cfg_key.KEY_LARGE_AVATAR;
		boolean isCacheDirExist = FileHelper.isFileExist(cachDir);
		boolean isMyDirExist = FileHelper.isFileExist(myDir);
		// When one of the two large-avatar copies exists, the missing one is created by copying,
		// so both locations hold the file before it is loaded.
		if(isCacheDirExist||isMyDirExist)
		{
			if(!isMyDirExist)
				DataHelper.copyFile(cachDir, myDir);
			if(!isCacheDirExist)
				DataHelper.copyFile(myDir, cachDir);
			try 
			{
				// Loaded at half the device width on each side and then cropped round; the
				// intermediate bitmap is released once the round copy exists.
				Bitmap tmp = model.ImageStore.loader.loadLargeAvatar(UserProfile.getId(), UserProfile.getAvatar(), width_of_Select_Image/2, width_of_Select_Image/2);
				if(tmp != null)
				{
					avatar = ImgHelper.getRoundBitmapWithOutWhiteRound(UserProfile.getAvatar(),tmp, false);
					GabageCollectionHelper.ReleaseBitmap(tmp);
				}
			} 
			catch (OutOfMemoryError e) 
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		}
		
			// First fallback: a round avatar already held in MuzzikMemoCache.
			if(avatar == null)
			{
				avatar = MuzzikMemoCache.getAvatarChacheBitmap(UserProfile.getAvatar());	
			}
			
			if(avatar == null)
			{
				try 
				{
					if(lg.isDebug())
						lg.i(lg.fromHere(), lg._FUNC_(), "avatar:"+UserProfile.getAvatar());
					// Second fallback: a round avatar loaded from local storage, which is then
					// added to the memory cache.
					avatar = model.ImageStore.loader.tryToLoadRoundAvatarleFromLocal(UserProfile.getAvatar());
					if(avatar != null)
						MuzzikMemoCache.addAvatar(UserProfile.getAvatar(), avatar );
					else
					{
						if(lg.isDebug())
							lg.i(lg.fromHere(), lg._FUNC_(), "F**K, avatar:"+UserProfile.getAvatar()+" has Not Cache !");
						// Third fallback: the raw avatar file decoded at 50dp square, made round
						// and cached.
						Bitmap cache = model.ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir()+UserProfile.getAvatar(), DataHelper.dip2px(context, 50), DataHelper.dip2px(context, 50));
						if(cache != null)
						{
							try 
							{
								avatar = ImgHelper.getRoundBitmapWithOutWhiteRound(UserProfile.getAvatar(),cache, true );
								MuzzikMemoCache.addAvatar(UserProfile.getAvatar(), avatar );
								GabageCollectionHelper.ReleaseBitmap(cache);
							} 
							catch (OutOfMemoryError e) 
							{
								if(lg.isDebug())
									e.printStackTrace();
							}
						}
						else
							if(lg.isDebug())
								lg.i(lg.fromHere(), lg._FUNC_(), "F**K, avatar:"+UserProfile.getAvatar()+" has Not Orginal !");
					}
				} 
				catch (OutOfMemoryError e) 
				{
					if(lg.isDebug())
						e.printStackTrace();
				}
			}
			else
				if(lg.isDebug())
					lg.i(lg.fromHere(), lg._FUNC_(), "Good, avatar:"+UserProfile.getAvatar()+" load from Cache Success");
		
		if (avatar == null) 
		{
			if(lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "F**K, avatar:"+UserProfile.getAvatar()+" is Not Exist!");
			return;
		} 
		else 
			{
				// Avatar side in pixels for each snapped width; for any other width it stays 0,
				// and the avatar is drawn into an empty rectangle.
				int iAvatarWidth = 0;
				switch (getScreenWidth()) 
				{
					case 480:
						iAvatarWidth = 158;
						break;
					case 540:
						iAvatarWidth = 175;
						break;
					case 720:
						iAvatarWidth = 232;
						break;
					case 800:
						iAvatarWidth = 258;
						break;
					case 1080:
						iAvatarWidth = 344;
						break;
					default:
						break;
				}

				// Example for a 720 px device: 15 + 1076 - 232 = 859, and the switch below
				// subtracts 280 to give 579. Top is 15 + (720 - 232) / 2 = 259, which centres the
				// avatar vertically on the photo.
				int marginleft = Margin + width_of_disc - iAvatarWidth;
				int marginTop  = Margin + (width_of_Select_Image - iAvatarWidth)/ 2; 
				
				// At 1080 the avatar's bottom edge is instead placed 377 px above the canvas
				// bottom. Example: 30 + 1080 - 344 - 377 = 389.
				if(1080 == getScreenWidth())
				{
					int marginBottom = 377;
					marginTop = Margin + Margin + width_of_Select_Image - iAvatarWidth - marginBottom;
				}
				
				switch (getScreenWidth()) 
				{
					case 480:
						marginleft-= 190;
						break;
					case 540:
						marginleft-= 212;
						break;
					case 720:
						marginleft-= 280;
						break;
					case 800:
						marginleft-= 310;
						break;
					case 1080:
						marginleft-= 414;
					default:
						break;
				}
				
				// The whole avatar bitmap is scaled into an iAvatarWidth square, whatever size it
				// was loaded at.
				canvas.drawBitmap(avatar, new Rect(0, 0, avatar.getWidth(),avatar.getHeight()), new Rect(marginleft,marginTop,marginleft+iAvatarWidth,marginTop+iAvatarWidth),mPaint);
			}
		
		
	}
	
	/**
	 * Draws a shadow strip along the right edge of the photo area. It then fills the photo square
	 * with the user's chosen picture, or otherwise with the paper texture, each with rounded
	 * corners.
	 */
	private void DrawSelectImage(Canvas canvas, Paint mPaint) 
	{

		try 
		{
			try 
			{
				Bitmap shadowLine = null;
				switch (getScreenWidth()) 
				{
					case 480:
						shadowLine = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.between_disc_and_image_shadow_480);	
						break;
					case 540:
						shadowLine = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.between_disc_and_image_shadow_540);	
						break;
					case 720:
						shadowLine = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.between_disc_and_image_shadow_720);	
						break;
					case 800:
						shadowLine = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.between_disc_and_image_shadow_800);	
						break;
					case 1080:
						shadowLine = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.between_disc_and_image_shadow_1080);	
						break;
					default:
						break;
				}
				// The strip starts 3 px inside the photo's right edge and spans the photo's
				// height; its width is the bitmap's own width.
				if(shadowLine!=null)
					canvas.drawBitmap(shadowLine, new Rect(0, 0, shadowLine.getWidth(),shadowLine.getHeight()), new Rect(Margin+ width_of_Select_Image -3 ,Margin, Margin + width_of_Select_Image + shadowLine.getWidth()-3, width_of_Select_Image + Margin), mPaint);
			} 
			catch (OutOfMemoryError e) 
			{
				if(lg.isDebug())
					e.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			if(lg.isDebug())
				e.printStackTrace();
		}

		// The strip bitmaps are removed after drawing, even when loading failed.
		MuzzikMemoCache.removeResource(R.drawable.between_disc_and_image_shadow_480);
		MuzzikMemoCache.removeResource(R.drawable.between_disc_and_image_shadow_540);
		MuzzikMemoCache.removeResource(R.drawable.between_disc_and_image_shadow_720);
		MuzzikMemoCache.removeResource(R.drawable.between_disc_and_image_shadow_800);
		MuzzikMemoCache.removeResource(R.drawable.between_disc_and_image_shadow_1080);
		
		String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, context,
				cfg_key.KEY_IMG_PATH);
		
		// The chosen picture is used only when the profile enables it and a path is configured. A
		// file that cannot be decoded leaves the square showing whatever was drawn before.
		if ( UgcProfile.IsUseChoseImage() && !DataHelper.IsEmpty(imgPath) )
		{
			// Decoded at full size and scaled into the square, so a non-square picture is
			// stretched. An OutOfMemoryError here reaches run's catch, which ends the whole
			// render.
			Bitmap tmp = BitmapFactory.decodeFile(imgPath);
			Bitmap tmp2 = null;
			if(tmp!=null)
			{
				// Rounded with radius 8; the decoded original is released once the rounded copy
				// exists.
				tmp2 = ImgHelper.getRoundedCornerBitmapBase(tmp, 8);
				GabageCollectionHelper.ReleaseBitmap(tmp);
			}
			
			if(tmp2!=null)
				canvas.drawBitmap(tmp2, new Rect(0, 0, tmp2.getWidth(), tmp2.getHeight()), 
						new Rect(Margin, Margin, width_of_Select_Image+Margin,width_of_Select_Image+Margin), mPaint);
		} 
		else 
		{			
			// This branch runs only when the chosen picture is not in use; a picture that fails to
			// decode does not fall back to it.
			Bitmap papertexture = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.bg_compose_papertexture);
			if( null != papertexture)
			{
				Bitmap tmp2 = ImgHelper.getRoundedCornerBitmapBase( papertexture ,8);
				canvas.drawBitmap(tmp2, new Rect(0, 0, tmp2.getWidth(), tmp2.getHeight()), 
						new Rect(Margin, Margin, width_of_Select_Image+Margin,width_of_Select_Image+Margin), mPaint);
				// Only the rounded copy is released; the texture itself is left to
				// MuzzikMemoCache.
				GabageCollectionHelper.ReleaseBitmap(tmp2);
			}
		}

	}

	/**
	 * Lays out the lyric with StaticLayout and draws it over the photo, at the offset stored in
	 * UgcProfile. The canvas is translated so the layout draws from its own origin, then restored
	 * so later layers use canvas coordinates.
	 */
	private void DrawLyric(Canvas canvas , TextPaint txtPaint)
	{
		canvas.save();
		canvas.translate(Margin+UgcProfile.getLeftMarginForRender(context), Margin+UgcProfile.getTopMarginForRender(context));
		if(lyricTypeface == null)
			lyricTypeface = FontHelper.getTypeface(context, 
					UgcProfile.getFontName(), UgcProfile.getFontType() , UgcProfile.getFontHash() );
		
		txtPaint.setTypeface(lyricTypeface);
		txtPaint.setAntiAlias(true);
		txtPaint.setFilterBitmap(true);
		txtPaint.setColor(UgcProfile.getColor());
		// The shadow uses the text colour, offset 1 px right and 1 px down, with a blur radius of
		// 1.3.
		txtPaint.setShadowLayer(1.3f, 1.0f, 1.0f, UgcProfile.getColor());
		
		// Size in sp is the base size plus half the scale progress; for example, a progress of 10
		// adds 5 sp.
		setTxtPaintSize(txtPaint,(float) (UgcProfile.BASE_FONT_SIZE + 
						UgcProfile.getFontScaleProgress() * 5.0 / 10.0 ) );
		
		// Wrap width is the photo width less 22.5dp; a spacing multiplier of 1 and extra spacing
		// of 0 keep the font's own line height.
		StaticLayout layout = new StaticLayout(UgcProfile.getLyric(), txtPaint, width_of_Select_Image-DataHelper.dip2px(context,22.5f),  
				Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, true);		
		
		if(lg.isDebug())
		{
			lg.i(lg.fromHere(), lg._FUNC_(), " lines Count:"+layout.getLineCount());
			lg.i(lg.fromHere(), lg._FUNC_(), " lines Hight:"+layout.getHeight());
		}
		
		layout.draw( canvas);

		canvas.restore();
	}
	
	/**
	 * Treats size as sp and converts it to pixels with the display metrics, so the text follows
	 * the device density and the user's font scale.
	 */
	private void setTxtPaintSize( TextPaint mPaint , float size )
	{
		float realSize = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
		mPaint.setTextSize(realSize);
	}
	
	/**
	 * Fills the column to the right of the disc. A bottom band 67.5dp tall holds the play icon,
	 * title and artist below an orange bar; the message sits above the bar, the user name above
	 * the message, and the date at the top. The nested loops each shorten one string until its
	 * layout fits on one line, or on eight lines for the message.
	 */
	private void DrawMuzzikInfo(Canvas canvas , Paint mPaint , TextPaint txtPaint)
	{
		int width = 0;
		int height = 0;
		int resId = 0;
		
		switch (getScreenWidth()) {
		case 480:
			resId = R.drawable.icon_draw_play_480;
			width = 14;
			height = 17;
			break;
		case 540:
			resId = R.drawable.icon_draw_play_540;
			width = 16;
			height = 19;
			break;
		case 720:
			resId = R.drawable.icon_draw_play_720;
			width = 22;
			height = 24;
			break;
		case 800:
			resId = R.drawable.icon_draw_play_800;
			width = 23;
			height = 27;
			break;
		case 1080:
			resId = R.drawable.icon_draw_play_1080;
			width = 30;
			height = 35;
			break;
			
		default:
			break;
		}
		
		Bitmap bmp = MuzzikMemoCache.getBitmapFromResource(context, resId);
		
		// Left edge of the column, just right of the disc.
		final int allLeft = width_of_disc + Margin;
		// Top of the bottom band: the canvas height minus 67.5dp.
		final int bottom_dev_line = width_of_Select_Image + Margin + Margin - DataHelper.dip2px(context, 67.5f);//135xhdpi
		
		if(bmp != null)
		{
			int right = width_650_px  + Margin;
			int left = right - bmp.getWidth();
			int top = bottom_dev_line + (DataHelper.dip2px(context, 67.5f) - bmp.getHeight())/2;
			int bottom = top +bmp.getHeight();
			
			// Copies only the top-left width by height pixels of the icon, scaled into a box the
			// size of the whole bitmap, right-aligned to the column and centred in the band. For
			// an unsupported width the source box is empty.
			canvas.drawBitmap(bmp, new Rect(0, 0, width,height), new Rect(left,top,right,bottom), mPaint);
		}
		
		mPaint.setColor(Color.rgb(242,106,61));
		// Orange bar, 6 px tall, spanning the column and ending at the top of the bottom band.
		canvas.drawRect(allLeft, bottom_dev_line - 6, width_650_px  + Margin, bottom_dev_line, mPaint);
		
		final Typeface superFontTypeface = FontHelper.getTypeface_HYQuanTangShiF(context);
		String musicName 	= ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MUSICNAME);
		// Title and artist are first cut to 12 characters before any layout is tried.
		int maxLen 			= 12;
		
		canvas.save();
	
		txtPaint.setTypeface(superFontTypeface);
		setTxtPaintSize( txtPaint , 15);
		txtPaint.setColor(Color.rgb(242,106,61));
		
		// shorten the music name until it fits on a single line
		while(true)
		{
			// A shorter name sets maxLen to its own length, so the layout range never runs past
			// the end of the string.
			if(musicName.length()<maxLen)
				maxLen = musicName.length();
			else
				if(musicName.length()>maxLen)
					musicName = musicName.substring(0, maxLen);
			// Lines wrap at pixle_of_message - 10 dp; the last argument is the ellipsis width,
			// pixle_of_message - 30 dp.
			StaticLayout layout = new StaticLayout(musicName, 0, maxLen,txtPaint, DataHelper.dip2px(context, pixle_of_message - 10),  
										Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, true, TextUtils.TruncateAt.END, DataHelper.dip2px(context, pixle_of_message - 30));		
			
			if(lg.isDebug())
				lg.i(lg.fromHere(), lg._FUNC_(), "lineCount:"+layout.getLineCount()+" "+musicName);

			// Only a single-line title is drawn; otherwise the else branch shortens the title and
			// the loop lays it out again.
			if(1==layout.getLineCount())
			{
				// Title height plus 1, used to place the artist line below the title.
				int tmpHight = layout.getHeight()+1;
				// The title's top sits 11dp plus 1 px below the bar.
				canvas.translate(allLeft, bottom_dev_line + DataHelper.dip2px(context, 11)+1);

				layout.draw(canvas);
				// Pairs with the save made before the loop; each later block makes its own save
				// and restore, so translations do not add up.
				canvas.restore();
				
				String musicArtist 	= ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, context, cfg_key.KEY_MUSICARTIST);
				canvas.save();

				setTxtPaintSize( txtPaint , 13);
				
				while(true)
				{
					// maxLen is reset on each pass, so an artist name that has been shortened to
					// under 12 characters is laid out whole.
					maxLen = 12;
					if(musicArtist.length()<maxLen)
						maxLen = musicArtist.length();
					else
						if(musicArtist.length()>maxLen)
							musicArtist = musicArtist.substring(0, maxLen);
					
					StaticLayout layout1 = new StaticLayout(musicArtist, 0, maxLen,txtPaint, DataHelper.dip2px(context, pixle_of_message - 10),  
												Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, true, TextUtils.TruncateAt.END, DataHelper.dip2px(context, pixle_of_message - 30));		
					if(1==layout1.getLineCount())
					{
						// The artist line sits 20dp below the bar plus the title height.
						canvas.translate(allLeft, bottom_dev_line + DataHelper.dip2px(context, 20 ) + tmpHight );
						layout1.draw(canvas);
						canvas.restore();
						
						canvas.save();
						
						txtPaint.setTypeface(superFontTypeface);
						txtPaint.setColor(Color.rgb(119,119,119));
						setTxtPaintSize( txtPaint , 15);
						
						// The message is capped at 140 characters: longer text keeps 138
						// characters and gains six dots, 144 in all.
						maxLen = 140;
						String speakwords = UgcProfile.getSpeakWords();
						if(speakwords.length()<maxLen)
							maxLen = UgcProfile.getSpeakWords().length();
						else
						{
							speakwords = speakwords.substring(0, 138);
							speakwords +="......";
						}
						float line_space = 15;
						// The message may wrap to at most eight lines.
						int textlimit = 8;
						int tmpLen = maxLen;
						StaticLayout layout2 = null;
								
						// shorten the speak words until they fit in the line limit
						while(true)
						{
							tmpLen = speakwords.length();
							layout2 = new StaticLayout(speakwords, 0,tmpLen ,txtPaint, DataHelper.dip2px(context, pixle_of_message),  
									Layout.Alignment.ALIGN_NORMAL, 1f, line_space, true, TextUtils.TruncateAt.END, DataHelper.dip2px(context, pixle_of_message));		
							// Uses the same shrink pattern as the title: characters are removed
							// from the end until the result is shorter than before, and the text
							// is then laid out again.
							if(layout2.getLineCount()>textlimit)
							{
								tmpLen = speakwords.length();
								speakwords = speakwords.substring(0, tmpLen - 2);
								speakwords +="...";
								int unit = 3;
								while(speakwords.length()>=tmpLen)
								{
									speakwords = speakwords.substring(0, tmpLen - unit) ;
									speakwords +="...";
									unit++;
								}
							}
							else
								break;
						}
						int tmpH = 0;
						{
							
							tmpH = layout2.getHeight();
							
							// The message's bottom sits 11dp above the orange bar, so its top
							// depends on how many lines it wraps to.
							int startMsgY  =  bottom_dev_line - DataHelper.dip2px(context, 11) - tmpH ;
							canvas.translate(allLeft, startMsgY);
							layout2.draw(canvas);
							canvas.restore();
							
							canvas.save();
							txtPaint.setTypeface(superFontTypeface);
							txtPaint.setColor(Color.rgb(85,85,85));
							// Fake bold is turned on for the name and off again before the date,
							// because all text shares one paint.
							txtPaint.setFakeBoldText(true);
							setTxtPaintSize( txtPaint , 18);
							line_space = 8;
							StaticLayout layout3 = new StaticLayout(UserProfile.getName(),0,UserProfile.getName().length(), txtPaint, DataHelper.dip2px(context, pixle_of_message),  
									Layout.Alignment.ALIGN_NORMAL, 1f, line_space, true, TextUtils.TruncateAt.END, DataHelper.dip2px(context, pixle_of_message) );							
							
							int tmpTh2 =  layout3.getHeight();
							
							// The name goes 11dp above the message, so it moves up as the message
							// grows.
							canvas.translate(allLeft, startMsgY - tmpTh2 - DataHelper.dip2px(context, 11));
							
							layout3.draw(canvas );
							canvas.restore();
							
							canvas.save();
							
							txtPaint.setTypeface(superFontTypeface);
							txtPaint.setColor(Color.rgb(85,85,85));
							setTxtPaintSize( txtPaint , 12);
							txtPaint.setFakeBoldText(false);
							// Today's date as year.month.day; Calendar months start at 0, hence
							// the +1, and no zero padding is added.
							Calendar c = Calendar.getInstance();
							String currentTime = String.valueOf(c.get(Calendar.YEAR)) + "." +
									       			( (c.get(Calendar.MONTH)+1)) + "." +
									       			(c.get(Calendar.DAY_OF_MONTH));
							StaticLayout layout4 = new StaticLayout(currentTime, 0,currentTime.length() , txtPaint, DataHelper.dip2px(context, pixle_of_message ),  
									Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, true, TextUtils.TruncateAt.END, DataHelper.dip2px(context, pixle_of_message ));		
							
							// The date is drawn near the top of the column, 2 px below the top
							// margin.
							canvas.translate(allLeft, Margin+2);
							layout4.draw(canvas);
							canvas.restore();
						}
						
						MuzzikMemoCache.removeResource(R.drawable.icon_compose_setp_four_play);
						
						// This return is the only way out of the outer loop.
						return;
					}
					else
					{
						int len = musicArtist.length();
						musicArtist = musicArtist.substring(0, len - 2);
						musicArtist +="...";
						int unit = 3;
						while(musicArtist.length()>=len)
						{
							musicArtist = musicArtist.substring(0, len - unit) ;
							musicArtist +="...";
							unit++;
						}
					}
				}
			}
			else
			{
				// Example: a 12-character title that wraps is cut to 10 plus "..." (13 characters,
				// not shorter), then to 9 plus "..." (12), then to 8 plus "..." (11), which ends
				// the inner loop; the next pass lays out those 11 characters.
				int len = musicName.length();
				musicName = musicName.substring(0, len - 2);
				musicName +="...";
				int unit = 3;
				while(musicName.length()>=len)
				{
					musicName = musicName.substring(0, len - unit) ;
					musicName +="...";
					unit++;
				}
			}
		}
			
	}
	
	
	/**
	 * Draws the four frame strips of the photo square in the order right, left, top, bottom; each
	 * strip is drawn only when the default image is in use.
	 */
	private void DrawImageLines( Canvas canvas , Paint mPaint)
	{
		DrawImageRightLine(canvas,mPaint);
		DrawImageLeftLine(canvas,mPaint);
		DrawImageTopLine(canvas,mPaint);
		DrawImageBottomLine(canvas,mPaint);
	}
	/**
	 * Left strip: 7 px wide at the photo's left edge, full photo height. The resource is removed
	 * from the cache after drawing and the local bitmap released.
	 */
	private void DrawImageLeftLine(Canvas canvas , Paint mPaint)
	{
			Bitmap bmp = null;
			switch (getScreenWidth()) 
			{
				case 480:
					if(UgcProfile.IsUseDefaultImage())
						bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_left_line_480);
					break;
				case 540:
					if(UgcProfile.IsUseDefaultImage())
						bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_left_line_540);
					break;
				case 720:
					if(UgcProfile.IsUseDefaultImage())
						bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_left_line_720);
					break;
				case 800:
					if(UgcProfile.IsUseDefaultImage())
						bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_left_line_800);
					break;
				case 1080:
					if(UgcProfile.IsUseDefaultImage())
						bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_left_line_1080);
					break;
				
				default:
					break;
			}
			if(bmp != null)
				canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(),bmp.getHeight()), new Rect(Margin, Margin , Margin + 7 , Margin + width_of_Select_Image ), mPaint);
			switch (getScreenWidth()) 
			{
				case 480:
					if(UgcProfile.IsUseDefaultImage())
						MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_left_line_480);
					break;
				case 540:
					if(UgcProfile.IsUseDefaultImage())
						MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_left_line_540);
					break;
				case 720:
					if(UgcProfile.IsUseDefaultImage())
						MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_left_line_720);
					break;
				case 800:
					if(UgcProfile.IsUseDefaultImage())
						MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_left_line_800);
					break;
				case 1080:
					if(UgcProfile.IsUseDefaultImage())
						MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_left_line_1080);
					break;
				
				default:
					break;
			}
			GabageCollectionHelper.ReleaseBitmap(bmp);
	}
	/**
	 * Right strip: covers the last 7 px of the photo width, full photo height.
	 */
	private void DrawImageRightLine(Canvas canvas , Paint mPaint)
	{
		Bitmap bmp = null;
		switch (getScreenWidth()) 
		{
			case 480:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_right_line_480);
				break;
			case 540:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_right_line_540);
				break;
			case 720:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_right_line_720);
				break;
			case 800:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_right_line_800);
				break;
			case 1080:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_right_line_1080);
				break;
				
			default:
				break;
		}
		if(bmp != null)
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(),bmp.getHeight()), new Rect(Margin + width_of_Select_Image - 7 , Margin, Margin + width_of_Select_Image + 0 , Margin + width_of_Select_Image ), mPaint);

		switch (getScreenWidth()) 
		{
			case 480:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_right_line_480);
				break;
			case 540:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_right_line_540);
				break;
			case 720:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_right_line_720);
				break;
			case 800:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_right_line_800);
				break;
			case 1080:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_right_line_1080);
				break;
				
			default:
				break;
		}
		GabageCollectionHelper.ReleaseBitmap(bmp);
}
	/**
	 * Top strip: covers the first 7 px of the photo height, full photo width.
	 */
	private void DrawImageTopLine(Canvas canvas , Paint mPaint)
	{
		Bitmap bmp = null;
		switch (getScreenWidth()) 
		{
			case 480:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_top_line_480);
				break;
			case 540:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_top_line_540);
				break;
			case 720:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_top_line_720);
				break;
			case 800:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_top_line_800);
				break;
			case 1080:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_top_line_1080);
				break;
				
			default:
				break;
		}
		if(bmp != null)
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(),bmp.getHeight()), new Rect(Margin, Margin , Margin + width_of_Select_Image , Margin + 7 ), mPaint);
		
		switch (getScreenWidth()) 
		{
			case 480:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_top_line_480);
				break;
			case 540:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_top_line_540);
				break;
			case 720:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_top_line_720);
				break;
			case 800:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_top_line_800);
				break;
			case 1080:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_top_line_1080);
				break;
				
			default:
				break;
		}
		GabageCollectionHelper.ReleaseBitmap(bmp);
}
	/**
	 * Bottom strip: covers the last 7 px of the photo height, full photo width.
	 */
	private void DrawImageBottomLine(Canvas canvas , Paint mPaint)
	{
		Bitmap bmp = null;
		switch (getScreenWidth()) 
		{
			case 480:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_bottom_line_480);
				break;
			case 540:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_bottom_line_540);
				break;
			case 720:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_bottom_line_720);
				break;
				
			case 800:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_bottom_line_800);
				break;
			case 1080:
				if(UgcProfile.IsUseDefaultImage())
					bmp = MuzzikMemoCache.getBitmapFromResource(context, R.drawable.icon_draw_muzzik_bottom_line_1080);
				break;
				
			default:
				break;
		}
		if(bmp != null)
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(),bmp.getHeight()), new Rect(Margin, Margin + width_of_Select_Image - 7 , Margin + width_of_Select_Image , Margin + width_of_Select_Image ), mPaint);
		
		switch (getScreenWidth()) 
		{
			case 480:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_bottom_line_480);
				break;
			case 540:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_bottom_line_540);
				break;
			case 720:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_bottom_line_720);
				break;
				
			case 800:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_bottom_line_800);
				break;
			case 1080:
				if(UgcProfile.IsUseDefaultImage())
					MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_bottom_line_1080);
				break;
				
			default:
				break;
		}
		GabageCollectionHelper.ReleaseBitmap(bmp);
	}
	/**
	 * Draws the logo at the photo's bottom-left corner, choosing the black variant when the text
	 * colour equals the black font colour and the white variant otherwise.
	 */
	private void DrawMuzzikIcon(Canvas canvas , Paint mPaint)
	{
		int width = 0;
		int height = 0;
		int resId = 0;
		switch (getScreenWidth()) {
		case 480:
			resId = R.drawable.icon_draw_muzzik_white_480;
			if(cfg_Font.FontColor.BLACK == UgcProfile.getColor())
				resId = R.drawable.icon_draw_muzzik_black_480;
			
			width = 69;
			height = 17;
			break;
		case 540:
			resId = R.drawable.icon_draw_muzzik_white_540;
			if(cfg_Font.FontColor.BLACK == UgcProfile.getColor())
				resId = R.drawable.icon_draw_muzzik_black_540;
			width = 78;
			height = 19;
			break;
		case 720:
			resId = R.drawable.icon_draw_muzzik_white_720;
			if(cfg_Font.FontColor.BLACK == UgcProfile.getColor())
				resId = R.drawable.icon_draw_muzzik_black_720;
			width = 102;
			height = 24;
			break;
		case 800:
			resId = R.drawable.icon_draw_muzzik_white_800;
			if(cfg_Font.FontColor.BLACK == UgcProfile.getColor())
				resId = R.drawable.icon_draw_muzzik_black_800;
			width = 113;
			height = 27;
			break;
		case 1080:
			resId = R.drawable.icon_draw_muzzik_white_1080;
			if(cfg_Font.FontColor.BLACK == UgcProfile.getColor())
				resId = R.drawable.icon_draw_muzzik_black_1080;
			width = 150;
			height = 35;
			break;
			
		default:
			break;
		}
		Bitmap bmp = MuzzikMemoCache.getBitmapFromResource(context, resId);
		
		if(bmp != null)
		{
			// Inset by width_of_icon_margin from the photo's left and bottom edges. Example on a
			// 720 px device: left is 15 plus the inset, bottom is 735 minus the inset, and the box
			// is 102 by 24.
			int left = Margin + width_of_icon_margin;
			int right = left + width;
			int bottom = width_of_Select_Image + Margin - width_of_icon_margin;
			int top = bottom - height;
			
			// The source box uses the fixed per-size width and height, not the bitmap's own size.
			canvas.drawBitmap(bmp, new Rect(0, 0, width,height), new Rect(left,top,right,bottom), mPaint);
		}
		
		
		// All ten variants are removed, whichever one was drawn.
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_white_480);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_black_480);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_white_540);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_black_540);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_white_720);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_black_720);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_white_800);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_black_800);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_white_1080);
		MuzzikMemoCache.removeResource(R.drawable.icon_draw_muzzik_black_1080);
	}

	
	/**
	 * Writes drawPlace to a new file in the upload dir, named by the current time in milliseconds,
	 * and records that path in config under key. It then releases the bitmap. The path is recorded
	 * before the write, so it is stored even when the file cannot be opened.
	 */
	private void SaveToFile( String key )
	{
		String imgPath = UserProfile.getUploadDir()+System.currentTimeMillis()+".jpg";
		ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, context,
				key, imgPath);
		
		try 
		{
			try 
			{
				FileOutputStream out = new FileOutputStream(new File(imgPath));
				// Encoded as PNG at quality 100 into the stream opened above.
				drawPlace.compress(Bitmap.CompressFormat.PNG, 100, out);
				try 
				{
					out.flush();
					out.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
		} 
		catch (OutOfMemoryError e) 
		{
			if(lg.isDebug())
				e.printStackTrace();
		}
		
		// Released whatever happened above; drawPlace is null afterwards, so nothing may draw
		// after this call.
		GabageCollectionHelper.ReleaseBitmap(drawPlace);
		drawPlace = null;
		
		
	}
}
