/*
 * A contact avatar container that inflates its own layout and shows or hides a delete button and
 * its cover as a pair. reset() hides both, showDeleleButton() shows both, and isShowDeleleButton()
 * reports the state.
 */
package com.jallemex.Muzzik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class ContactChoseAvatar extends RelativeLayout
{

    public ContactChoseAvatar(Context context)
    {
        this(context, null);
    }

    public ContactChoseAvatar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.contact_avatar, this);
    }

    /**
     * Routes setBackground to setBackgroundDrawable, so callers can use one method name. The lint
     * suppression silences the override warning on API levels that lack setBackground.
     */
    @Override
    @SuppressLint("Override")
    public void setBackground(Drawable drawable)
    {
        setBackgroundDrawable(drawable);
    }

    public void reset()
    {
        findViewById(R.id.contact_avatar_delete).setVisibility(View.GONE);
        findViewById(R.id.contact_avatar_delete_cover).setVisibility(View.GONE);
    }

    public void showDeleleButton()
    {
        findViewById(R.id.contact_avatar_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.contact_avatar_delete_cover).setVisibility(View.VISIBLE);
    }

    /**
     * Checks only the delete view, which is enough because reset and showDeleleButton always
     * change it and its cover together.
     */
    public boolean isShowDeleleButton()
    {
        return findViewById(R.id.contact_avatar_delete).getVisibility() == View.VISIBLE;
    }

}
