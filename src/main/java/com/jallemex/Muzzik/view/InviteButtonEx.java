/*
 * Builds an invite button from stacked darker, lighter and icon images, where the lighter layer
 * serves as a highlight shown during a touch. A press released within 500 ms of its first event
 * calls the listener registered with setOnInviteListener.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

public class InviteButtonEx extends FrameLayout
{

  ImageView darker;
  ImageView lighter;
  ImageView icon;
  
  /**
   * True while a gesture is in progress, so lastTick records only the gesture's first event.
   */
  boolean isMark = false;
  long lastTick = -1;
  
  
  public InviteButtonEx(Context context)
  {
    this(context,null);
  }
  
  public InviteButtonEx(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mInflater.inflate(R.layout.invite_button_ex, this);
    darker = (ImageView)findViewById(R.id.darker);
    lighter = (ImageView)findViewById(R.id.lighter);
    icon = (ImageView)findViewById(R.id.icon); 
  }
  
  public void init(int resLighter,int resDarker,int resIcon)
  {
    darker.setImageResource(resDarker);
    lighter.setImageResource(resLighter);
    icon.setImageResource(resIcon);
    
    // The lighter overlay starts hidden and only touches show it.
    lighter.setVisibility(View.GONE);
  }

  public void hideCircle()
  {
    findViewById(R.id.invite_btn_circle).setVisibility(View.GONE);
  }
  /**
   * Any action other than UP or CANCEL, moves included, shows the lighter overlay; the first of them starts the
   * timer.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch(event.getAction())
    {
      case MotionEvent.ACTION_UP:
      {
        lighter.setVisibility(View.GONE);
        // Timing runs from the first event of the gesture, so a press held 600 ms and then
        // released fires no invite.
        if(System.currentTimeMillis() - lastTick < 500)
        {
          inviteListener.onInvite();
        }
        isMark = false;
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      {
        lighter.setVisibility(View.GONE);
        // A cancelled gesture only clears the highlight and never invites.
        isMark = false;
        break;
      }
      default:

      {
        if(isMark == false)
        {
          isMark = true;
          lastTick = System.currentTimeMillis();
        }
        lighter.setVisibility(View.VISIBLE);
        break;
      }
    }
    return true;
    
  }
  
  public void setOnInviteListener(OnInviteListener listener)
  {
    inviteListener = listener;
  }
  
  public interface OnInviteListener
  {
    public void onInvite();
    
  }
  OnInviteListener inviteListener;
}
