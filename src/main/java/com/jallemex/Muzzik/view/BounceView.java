/*
 * Footer view that inflates a layout holding a LoadingView and shows that spinner as soon as it is
 * built. show and hide only switch the spinner's visibility; hide uses GONE, so the spinner's
 * space is released.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class BounceView extends RelativeLayout
{
        public LoadingView progress;
        String Tag = "BounceView";

        public BounceView(Context context)
        {
                this(context, null);
        }

        public BounceView(Context context, AttributeSet attrs)
        {
                super(context, attrs);
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.bounce_item, this);
                progress = (LoadingView)findViewById(R.id.foot_progressBar);
                show();
        }

        public void show()
        {
                progress.setVisibility(View.VISIBLE);
        }

        public void hide()
        {
                progress.setVisibility(View.GONE);
        }
}
