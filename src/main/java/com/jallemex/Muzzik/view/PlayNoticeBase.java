/*
 * Content strip for the play notice that inflates its own layout and slides horizontally with a
 * Scroller. smoothScrollTo starts a scroll and invalidates the view; computeScroll, run on each
 * redraw, then moves the view to the Scroller's current position until the scroll finishes.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jallemex.Muzzik.R;

public class PlayNoticeBase extends RelativeLayout {

    Scroller mScroller;

    public PlayNoticeBase( Context context ) {
        this( context, null );
    }

    public PlayNoticeBase( Context context, AttributeSet attrs ) {
        super( context, attrs );
        LayoutInflater.from(context).inflate( R.layout.play_notice, this );
        mScroller = new Scroller( context );
    }

    /**
     * 用滚动动画收回控制区域
     */
    public void shrink( ){
        int layout_ScrollX = getScrollX();
        // Skips the scroll when the strip already rests at 0.
        if( 0!=layout_ScrollX )
            smoothScrollTo( 0, 0, 2100 );
    }

    public void fastShrink( ){
        if( 0 != getScaleX() ){
            smoothScrollTo( 0, 0, 0 );
        }
    }

    /**
     * Only X moves: destY is ignored and dy is always 0. For example, from scrollX 0 to destX 300
     * px, the Scroller runs a delta of 300 over the duration, and a duration of 0 ends at the next
     * frame.
     */
    void smoothScrollTo( int destX, int destY, int duration ) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll( scrollX, 0, delta, 0, duration );
        invalidate();
    }

    /**
     * postInvalidate requests another redraw, so this runs every frame until computeScrollOffset
     * reports that the scroll is finished.
     */
    @Override
    public void computeScroll() {
        if ( mScroller.computeScrollOffset() ) {
            scrollTo( mScroller.getCurrX(), mScroller.getCurrY() );
            postInvalidate();
        }
    }

}
