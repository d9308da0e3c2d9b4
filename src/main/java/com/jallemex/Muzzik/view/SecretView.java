/*
 * Shows a title image and an icon image that switch as a pair between the invisible-comment and
 * visible-comment artwork, or to a white introduction pair.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class SecretView extends RelativeLayout {

    ImageView title_public;
    ImageView icon_public;

    public SecretView(Context context) {
        this(context, null);
    }

    public SecretView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.secret_view, this);
        // Both views come from the inflated secret_view layout, so that layout must contain these
        // ids.
        title_public = (ImageView) findViewById(R.id.notice_secret);
        icon_public = (ImageView) findViewById(R.id.show_secret);
    }


    /**
     * true picks the invisible pair and false the visible pair; each call replaces both images.
     */
    public void set(boolean isScret_){
        if (isScret_) {
            title_public.setImageResource(R.drawable.title_comment_invisible);
            icon_public.setImageResource(R.drawable.icon_comment_invisible);
        } else {
            title_public.setImageResource(R.drawable.title_comment_visible);
            icon_public.setImageResource(R.drawable.icon_comment_visible);
        }
    }

    /**
     * Replaces both images with the white introduction artwork, overriding any earlier set call.
     */
    public void setIntroduce(){
        title_public.setImageResource(R.drawable.icon_comment_title_white_zh);
        icon_public.setImageResource(R.drawable.icon_comment_icon_white_zh);
    }
}
