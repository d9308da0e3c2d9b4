/*
 * Scrolls the view's text sideways in an endless loop by posting itself as a Runnable on the
 * view's message queue. The first onDraw measures the text and sets the loop span to the larger of
 * the text width and the width passed to setShowWidth, so setShowWidth has to be called before the
 * first draw or before startFor0 to take effect. Each run shifts the content 2 pixels and reposts
 * after 5 ms. Once stopScroll sets the flag, the next run still shifts once but does not repost.
 * startScroll and startFor0 pick the starting offset and restart the loop.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import util.data.lg;

public class AlwaysMarqueeTextViewEx extends TextView implements Runnable {
	String TAG = "AlwaysMarqueeTextViewEx";
 
    public AlwaysMarqueeTextViewEx(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int currentScrollX;
    private int scrollWidth;
    private int textWidth;
    private int showWidth;
    private boolean isStop = false;
    
    public void setShowWidth(int showWidth_)
    {
    	showWidth = showWidth_;
    }
    

    
    /**
     * Set after the first measurement so later draws skip it; startFor0 is the path that measures
     * again.
     */
    private boolean isMeasure = false;
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isMeasure) {
            getTextWidth();
            isMeasure = true;
        }
    } 

    private void getTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) paint.measureText(str);
        // The span is the wider of the two: text 300 wide with show width 200 gives 300, and text
        // 100 wide gives 200.
        if( textWidth < showWidth)
        {
        	scrollWidth = showWidth;
        }
        else
        {
        	scrollWidth = textWidth;
        }
        if (lg.isDebug()) {
			lg.i(lg.fromHere(), TAG, "textWidth = " + textWidth);
			lg.i(lg.fromHere(), TAG, "showWidth = " + showWidth);
			lg.i(lg.fromHere(), TAG, "scrollWidth() = " + scrollWidth);
		}
    }

    @Override
    public void run() {
        currentScrollX += 2;//add the distance you want to scroll
        scrollTo(currentScrollX, 0);
        //once change stop to true, then you can stop the marquee view
        if (isStop) {
        } else
        {
            // Jumping to minus the span makes the text come back in from the right, so a span of
            // 300 cycles the offset from -300 up to 300.
            if (getScrollX() >= scrollWidth) {
                scrollTo(-scrollWidth,0);
                currentScrollX = -scrollWidth;
            }
            postDelayed(this, 5);
        }
    }

    public void startScroll() {
        isStop = false;
        // Removing any pending run first keeps repeated starts from running two loops that both
        // step the offset.
        this.removeCallbacks(this);
        // Start offset example: text 100 with span 200 gives (200-100)/2 = 50, while text 300 with
        // span 300 gives -150.
        if( textWidth < scrollWidth )
        {
        	currentScrollX =  (scrollWidth-textWidth)/2;
        }
        else
        {
        	currentScrollX = -scrollWidth/2;
        }
	     if (lg.isDebug()) {
				lg.i(lg.fromHere(), TAG, "currentScrollX = " + currentScrollX);
			}
        post(this);
    }

    public void stopScroll() {
        isStop = true;
    }

    public void startFor0() {
        currentScrollX = -scrollWidth;
        getTextWidth();
        startScroll();
    }
    
    public void restartMarqueeAbility()
    {
    	 isStop = false;
    	 startFor0();
    }
    
    public void ableMarqueeAbility()
    {
    	startScroll();
    }
    
    public void disableMarqueeAbility()
    {
    	stopScroll();
    }

}
