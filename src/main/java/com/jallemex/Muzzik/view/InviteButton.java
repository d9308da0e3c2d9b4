/*
 * Inflates an invite layout into a RelativeLayout and lets callers set its icon and a pair of
 * background resources.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class InviteButton extends RelativeLayout
{
  ImageView icon;
  int bgNormal;
  int bgClick;
  
  public InviteButton(Context context)
  {
    this(context,null);
  }
  
  public InviteButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mInflater.inflate(R.layout.invite_button, this);
    icon = (ImageView)findViewById(R.id.icon);
  }

  /**
   * Stores both ids but applies only the normal one, through the single-argument View overload.
   */
  public void setBackgroundResource(int bgNormal_,int bgClick_)
  {
    bgNormal = bgNormal_;
    bgClick = bgClick_;
    setBackgroundResource(bgNormal_);
  }
  
  public void setIcon(int resid)
  {
    // The resource becomes the icon view's background, not its image.
    icon.setBackgroundResource(resid);
  }

}
