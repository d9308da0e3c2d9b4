/*
 * Extends IconButton into a two-state button that swaps icon and background between the normal and
 * touch resources while a finger is down, and reports clicks through its own listener interface.
 * The state methods apply whatever ids setIcon and setBg stored.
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

public class IconButtonEx extends IconButton
{

  /**
   * Guards setTouchState and setNormalState so each swaps resources only on an actual change of
   * state.
   */
  public boolean hasClickDown = false;
  int bg_normal;
  int bg_touch;
  int icon_normal;
  int icon_touch;
  
  iconButtonListener mylistener =null;
  public IconButtonEx(Context context) {
    this(context,null);
  }
  
  public IconButtonEx(Context context,AttributeSet attrs) 
  {
    super(context, attrs);
  }
  
  public void setListenr(iconButtonListener listener)
  {
    mylistener = listener;
  }
  
  public void setIcon(int icon_normal_,int icon_touch_)
  {
    icon_normal = icon_normal_;
    icon_touch = icon_touch_;
    icon.setImageResource(icon_normal);

  }

  public void setBg(int bg_normal_,int bg_touch_)
  {
    bg_normal  = bg_normal_;
    bg_touch = bg_touch_;  
    setBackgroundResource(bg_normal);
  }
  
  
  /**
   * -1 means no press is in progress; it is set on the first DOWN and cleared on UP.
   */
  long last_tick =-1;
  int clickx,clicky;
  
  @Override
  public boolean onTouchEvent(MotionEvent event) 
  {
    switch(event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        setTouchState();
        
        if(-1 == last_tick)
        {
          last_tick = System.currentTimeMillis();
          clickx = (int)event.getX();
          clicky = (int)event.getY();
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      {
        setNormalState();
        // A release within 100 ms counts as a click wherever the finger ended; a slower one counts
        // only within 100 pixels of the press, so down at (10,10) and up at (70,90) gives a
        // distance of exactly 100, which is not a click.
        if(System.currentTimeMillis() - last_tick < 100)
        {
          if(mylistener != null)
            mylistener.onClick(IconButtonEx.this);
        }
        //是否在我的活动空间
        else if (Math.sqrt((event.getX()-clickx) * (event.getX()-clickx) + (event.getY()- clicky) * (event.getY()- clicky)) < 100)
        {
          if(mylistener != null)
            mylistener.onClick(IconButtonEx.this);
        }
        last_tick = -1;
        break;
      }
    }
    // Returning true consumes every event, so this view receives the whole gesture.
    return true;
  }

  public void setTouchState()
  {
    if(hasClickDown == false)
    {
      hasClickDown = true;
      icon.setImageResource(icon_touch);
      setBackgroundResource(bg_touch);
    }
  }
  
  public void setNormalState()
  {
    if(hasClickDown == true)
    {
      hasClickDown = false;
      icon.setImageResource(icon_normal);
      setBackgroundResource(bg_normal);
    }
  }
  
  public interface iconButtonListener
  {
    void onClick(View v);
  }
}
