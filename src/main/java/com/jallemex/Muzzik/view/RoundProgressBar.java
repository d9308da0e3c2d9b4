package com.jallemex.Muzzik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jallemex.Muzzik.R;

/**
 * Ring that fills clockwise from the top: a track in roundColor and an arc in roundProgressColor
 * covering progress/max of the circle. Stacked bars give a background ring under a moving one.
 */
public class RoundProgressBar extends View
{
	Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
	RectF oval = new RectF();
	int roundColor;
	int roundProgressColor;
	float roundWidth;
	int max;
	int progress = 0;

	public RoundProgressBar( Context context )
	{
		this( context, null );
	}

	public RoundProgressBar( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.RoundProgressBar );
		roundColor = a.getColor( R.styleable.RoundProgressBar_roundColor, Color.TRANSPARENT );
		roundProgressColor = a.getColor( R.styleable.RoundProgressBar_roundProgressColor, Color.GRAY );
		// The ring is 3 dp wide when the layout sets no width.
		roundWidth = a.getDimension( R.styleable.RoundProgressBar_roundWidth, 3 * getResources().getDisplayMetrics().density );
		// The callers count a full turn as 720.
		max = a.getInt( R.styleable.RoundProgressBar_max, 720 );
		a.recycle();
		paint.setStyle( Paint.Style.STROKE );
	}

	/** May be called off the UI thread; the ring redraws on the next frame. */
	public void setProgress( int progress_ )
	{
		progress = progress_;
		postInvalidate();
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		// The stroke is centred on the oval, so it is inset by half the width to keep the ring
		// inside the view.
		float half = roundWidth / 2;
		// The ring fills a square of the shorter side, from the top left corner.
		float size = Math.min( getWidth(), getHeight() );
		oval.set( half, half, size - half, size - half );
		paint.setStrokeWidth( roundWidth );
		paint.setColor( roundColor );
		// The full track is drawn first so the progress arc covers it.
		canvas.drawArc( oval, 0, 360, false, paint );
		paint.setColor( roundProgressColor );
		// -90 degrees is the top. With the default max, progress 180 of 720 sweeps 90 degrees;
		// 360f keeps the division from cutting to whole degrees.
		canvas.drawArc( oval, -90, 360f * progress / max, false, paint );
	}
}
