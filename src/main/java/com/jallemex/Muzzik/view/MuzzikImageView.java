/*
 * Image view whose tag reads as null when its drawable is missing or is a recycled
 * MuzzikBitmapDrawable. Draw failures clear the tag instead of propagating.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import util.data.lg;

public class MuzzikImageView extends ImageView
{

    public MuzzikImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);
        }catch (Exception e)
        {
            // A failed draw is swallowed, and clearing the tag leaves no stale tag behind.
            setTag(null);
        }
    }

    @Override
    public Object getTag()
    {
        try
        {
            Drawable obj = getDrawable();
            if( obj == null ||
                (( obj instanceof MuzzikBitmapDrawable ) && (((MuzzikBitmapDrawable)obj).getBitmap().isRecycled())) )
                return null ;
            else
                return super.getTag();
        }catch (Exception e)
        {
            // Any failure in the check, such as a null bitmap, falls back to the stored tag.
            if (lg.isDebug()) e.printStackTrace();
        }
        return super.getTag();
    }
}
