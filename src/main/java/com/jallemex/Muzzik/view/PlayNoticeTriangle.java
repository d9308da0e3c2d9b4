/*
 * Touch-driven arrow button that swaps its icon and background between normal and touched
 * drawables and decides for itself what counts as a click. onTouchEvent records the time and
 * position of a press, and on release calls the registered iconButtonListener if the press lasted
 * under 100 ms or the finger ended within 100 px of where it went down.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class PlayNoticeTriangle extends RelativeLayout {

    ImageView icon;

    /**
     * Defaults stay in use until setIcon or setBg replace them; the touch pair is shown only while
     * pressed.
     */
    int icon_normal = R.drawable.icon_playnotice_triangle;
    int icon_touch = R.drawable.icon_playnotice_triangle_click;

    int bg_normal = R.drawable.xbg_title;
    int bg_touch = R.drawable.xbg_title;

    //记录一下最后一次点击的坐标记录
    int clickx;
    int clicky;

    /**
     * Starts true so that setNormalState in the constructor passes its guard and applies the
     * normal drawables; after that, each setter redraws only when the flag actually flips.
     */
    public boolean hasClickDown = true;

    iconButtonListener mylistener = null;

    public interface iconButtonListener {
        public void onClick(View v);
    }

    public void setListenr( iconButtonListener listener ){
        this.mylistener = listener;
    }

    public PlayNoticeTriangle( Context context, AttributeSet attrs ) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate( R.layout.play_notice_arrow, this );

        icon = (ImageView)findViewById( R.id.icon);
        setNormalState();
    }

    public PlayNoticeTriangle( Context context ) {
        this(context, null);
    }

    /**
     * Shows the new normal image at once, even while the view is pressed.
     */
    public void setIcon( int normal_res, int touch_res ){
        icon_normal = normal_res;
        icon_touch = touch_res;
        icon.setImageResource( icon_normal );
    }

    public void setBg( int normal_res, int touch_res ){
        bg_normal = normal_res;
        bg_touch = touch_res;
        setBackgroundResource( bg_normal );
    }

    //记录按下的时间
    long last_tick=-1;

    /**
     * A last_tick of -1 means no press is recorded, so only the first DOWN since the last UP
     * stores the time and coordinates. Example: down at (10,10) and up after 500 ms at (70,90)
     * gives a distance of sqrt(60²+80²)=100, which is not under 100, so no click fires; an up
     * within 100 ms clicks wherever it lands.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
         switch ( event.getAction() ){
             case MotionEvent.ACTION_DOWN:
                 setTouchState();

                 if( -1==last_tick ){
                     last_tick = System.currentTimeMillis();

                     clickx = (int)event.getX();
                     clicky = (int)event.getY();

                 }

             break;
             case MotionEvent.ACTION_UP:
                 setNormalState();

                 if( System.currentTimeMillis()-last_tick < 100 ){
                     if( null!=mylistener )
                     mylistener.onClick( this );
                 } else {
                     //如果手指在紧急抬起的时候,与点击的时候,相对位移小于某一阀值,此处设置点击精度
                     double length = Math.sqrt( ((event.getX()-clickx)*(event.getX()-clickx))+((event.getY()-clicky)*(event.getY()-clicky)) );

                     if( length<100 ){
                         //可能是没有监听或者已经移动
                         if( null!=mylistener )
                             mylistener.onClick( this );
                     }
                 }

                 //重置几个记录
                 last_tick = -1;
             break;
         }

        // Returning true for every action, including moves and cancels, keeps the rest of the
        // gesture coming to this view.
        return true;
    }

    public void setTouchState(){

        if( !hasClickDown ){
            hasClickDown = true;

            icon.setImageResource( icon_touch );
            setBackgroundResource( bg_touch );

        }
    }

    public void setNormalState(){

        if( hasClickDown ){
            hasClickDown = false;

            icon.setImageResource( icon_normal );
            setBackgroundResource( bg_normal );

        }

    }
}
