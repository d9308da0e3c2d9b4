/*
 * Renders a two-sided progress bar into a caller-supplied bitmap: a rounded dark track with tick
 * marks, a bar for the target growing rightward from the left end, a bar for the local user
 * growing leftward from the right end, and a percentage label near the centre. DrawProgress builds
 * one Canvas and one Paint and passes them through the private helpers in a fixed order,
 * background first so later shapes land on top. The helpers share that Paint and set its colour
 * before drawing, and DrawBaseTarget draws with whatever colour its caller left, so the order
 * matters. Each helper except the text one catches its own exceptions, so one failed step still
 * lets the following steps run.
 */
package com.jallemex.Muzzik.IM.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import config.cfg_key;

import java.text.DecimalFormat;

import util.DataHelper;
import util.data.lg;
import util.ui.FontHelper;

public class IMProgressDrawer {
	
	static final int COLOR_BACKGROUND = Color.rgb(50, 52, 68);
	static final int COLOR_TARGET_OFFLINE = Color.rgb(84, 89, 105);
	static final int COLOR_TARGET_ONLINE = Color.rgb(48, 191, 167);
	static final int COLOR_MY_PROGRESS = Color.rgb(246, 105, 48);
	static final int COLOR_TEXT_PROGRESS = Color.rgb(102, 108, 128);
	/**
	 * Process-wide flag: only the first draw after class load fills the canvas with the solid dark
	 * colour; later draws, onto any bitmap, skip that fill and paint the track over the existing
	 * pixels.
	 */
	static boolean hasInit = false;
	
	private static void DrawBackground(Context context,Canvas canvas, Paint mPaint,Bitmap bmp){
		try{
			if(!hasInit){
				canvas.drawARGB(255, 32, 31, 42);
				hasInit = true;	
			}
			mPaint.setColor(COLOR_BACKGROUND);
			/*
			 * //draw the two rounded ends
			 */
			canvas.drawCircle(DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), mPaint);
			// The two 10dp-radius circles centred 10dp in from each side, joined by the 10dp-tall
			// rect spanning y 5dp..15dp, make one track with rounded ends.
			canvas.drawCircle(bmp.getWidth()-DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), mPaint);
			/*
			 * //draw back ground line
			 */
			canvas.drawRect(new Rect(DataHelper.dip2px(context, 10),
					DataHelper.dip2px(context, 5),
					bmp.getWidth()-DataHelper.dip2px(context, 10),
					DataHelper.dip2px(context, 15)), mPaint);
			/*
			 * //draw short line
			 */
			mPaint.setColor(COLOR_TARGET_OFFLINE);
			int start = bmp.getWidth()/2;
			// Tick spacing is a twelfth of the width less 40dp, e.g. width 400px at 1px per dp
			// gives dis = 360/12 = 30 with start = 200.
			int dis = (bmp.getWidth()-DataHelper.dip2px(context, 40))/12;
			int top = DataHelper.dip2px(context, 10)-DataHelper.dip2px(context, 1.5f);
			int bottom = DataHelper.dip2px(context, 10)+DataHelper.dip2px(context, 1.5f);
			// Ticks are placed in pairs outward from the centre while the left one stays right of
			// x=1dp; in the example i runs 1..6 (200-180-1 = 19 > 0, while i=7 gives -11), so six
			// ticks sit on each side and none at the centre itself.
			for(int i=1; start-dis*i-DataHelper.dip2px(context, 1)>0; i++){
				// Each tick is 1.5dp wide and 3dp tall about y=10dp; the left one ends where the
				// right one starts, mirrored, so the pair is symmetric about the centre.
				canvas.drawRect(new Rect(dis*i+start, top,dis*i +start +DataHelper.dip2px(context, 1.5f),bottom),mPaint);
				canvas.drawRect(new Rect(start-dis*i -DataHelper.dip2px(context, 1.5f),top,start-dis*i,bottom),mPaint);
			}
		}catch(Exception e){
        	if(lg.isDebug()){
        		e.printStackTrace();
        	}
        }
	}
	private static void DrawBaseTarget(Context context,Canvas canvas, Paint mPaint,Bitmap bmp,float progress){
		try{
			// The 5.5 floor keeps a short visible stub at zero progress.
			if(progress<5.5f)
				progress = 5.5f;
			// Length is width*progress/200 with int truncation, so 100 reaches half the bitmap:
			// width 400 and progress 50 give 20000/200 = 100px, and the floor gives 2200/200 =
			// 11px. Starting 5px left of 15dp puts the bar's end under the 5dp dot the callers
			// draw next at 10dp.
			canvas.drawRect(new Rect(DataHelper.dip2px(context, 15)-5,
					DataHelper.dip2px(context, 10)-DataHelper.dip2px(context,1.5f),
					DataHelper.dip2px(context, 15)+(int)(bmp.getWidth()*progress)/200,
					DataHelper.dip2px(context, 10)+DataHelper.dip2px(context, 1.5f)),mPaint);
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
	/**
	 * Target not focused on me: the bar is the offline grey, and the left end dot takes the online
	 * colour only when the target is online.
	 */
	private static void DrawTargetNotFocusOnMe(Context context,Canvas canvas, Paint mPaint,Bitmap bmp,boolean isTargetOnline,float progress){
		try{
			/*
			 * //draw base line
			 */
			mPaint.setColor(COLOR_TARGET_OFFLINE);
			DrawBaseTarget(context,canvas, mPaint,bmp,progress);
			if(isTargetOnline)
				mPaint.setColor(COLOR_TARGET_ONLINE);
			canvas.drawCircle(DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 5), mPaint);
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
	/**
	 * Target focused on me: the bar takes the online colour whatever the presence, and the dot
	 * turns grey when the target is offline.
	 */
	private static void DrawTargetFocusOnMe(Context context,Canvas canvas, Paint mPaint,Bitmap bmp,boolean isTargetOnline,float progress){
		try{
			mPaint.setColor(COLOR_TARGET_ONLINE);
			DrawBaseTarget(context,canvas, mPaint,bmp,progress);
			if(!isTargetOnline)
				mPaint.setColor(COLOR_TARGET_OFFLINE);
			canvas.drawCircle(DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 5), mPaint);
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
	/**
	 * Mirror of DrawBaseTarget for the local user: the bar grows leftward from width-15dp by the
	 * same width*progress/200 rule with the same floor and 5px overlap, and the right end dot
	 * shares its colour. At 100 each bar reaches 15dp past the centre, so this later bar covers
	 * the overlap.
	 */
	private static void DrawMyProgress(Context context,Canvas canvas, Paint mPaint,Bitmap bmp,float progress){
		try{
			if(progress<5.5f)
				progress = 5.5f;
			mPaint.setColor(COLOR_MY_PROGRESS);
			canvas.drawRect(new Rect(bmp.getWidth()-DataHelper.dip2px(context, 15)-(int)(bmp.getWidth()*progress)/200,
									DataHelper.dip2px(context, 10)-DataHelper.dip2px(context, 1.5f),
									bmp.getWidth()-DataHelper.dip2px(context, 15)+5,
									DataHelper.dip2px(context, 10)+DataHelper.dip2px(context, 1.5f)), mPaint);
			canvas.drawCircle(bmp.getWidth()-DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 10), DataHelper.dip2px(context, 5), mPaint);
		}catch(Exception e){
			if(lg.isDebug()){
        		e.printStackTrace();
        	}
		}
	}
	
    /**
     * Draws the progress as a one-decimal percentage, e.g. 42.36 becomes "42.4%" and 7 becomes
     * "7.0%", in 8sp fake-bold grey, placed 6dp left of centre and 4.5dp down.
     */
    public static void DrawProgressText(Context context,Canvas canvas,Bitmap bmp,float Progresss){
    	Typeface lyricTypeface = FontHelper.getTypeface(context,"Bold",cfg_key.KEY_LOCAL, "");
		TextPaint txtPaint = new TextPaint();
		txtPaint.setTypeface(lyricTypeface);
		txtPaint.setAntiAlias(true);
		float realSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,context.getResources().getDisplayMetrics());
		txtPaint.setTextSize(realSize);
		txtPaint.setFakeBoldText(true);
		txtPaint.setColor(COLOR_TARGET_OFFLINE);
		// save and restore scope the translate so the canvas origin is back at the corner
		// afterwards.
		canvas.save();
		canvas.translate(bmp.getWidth()/2-DataHelper.dip2px(context, 6), DataHelper.dip2px(context, 4.5f));
		DecimalFormat fnum = new DecimalFormat("##0.0");
		String strProgress = fnum.format(Progresss);
		// The text is laid out in a 300px-wide box and drawn from the translated origin.
		StaticLayout layout = new StaticLayout(strProgress+"%",txtPaint,300,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F, true);
		layout.draw(canvas);
		canvas.restore();
    }
	
	/**
	 * Draws all layers onto bmp in place; the bar helpers read progress on a 0-100 scale, with 100
	 * meaning half the width per side, and the label prints it as given.
	 */
	public static void DrawProgress(Context context,Bitmap bmp,boolean isTargetOnline,boolean isTargetFocusMe,float Progresss){
		if(lg.isDebug()){
			lg.i(lg.fromHere(), "[IMer]", "Online:"+isTargetOnline+" Focus:"+isTargetFocusMe+" Progress:"+Progresss);
		}
		Canvas canvas = new Canvas(bmp);
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        DrawBackground(context,canvas, mPaint, bmp);
        // The target bar is drawn before the user's bar, so the user's bar sits on top where the
        // two meet.
        if(isTargetFocusMe)
        	DrawTargetFocusOnMe(context,canvas, mPaint,bmp,isTargetOnline,Progresss);
        else
        	DrawTargetNotFocusOnMe(context,canvas, mPaint,bmp,isTargetOnline,Progresss);
        DrawMyProgress(context, canvas, mPaint, bmp,Progresss);
        DrawProgressText(context, canvas, bmp,Progresss);
     }
}
