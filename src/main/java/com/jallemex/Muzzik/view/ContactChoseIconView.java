/*
 * A contact pick button with two states, add and selected. Each state swaps the button's
 * background icon and sets the isChosen flag to match, and isChose() reports that flag.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class ContactChoseIconView extends RelativeLayout
{
    ImageView btn;
    boolean isChosen = false;

    public ContactChoseIconView(Context context)
    {
        this(context, null);
    }

    public ContactChoseIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.contact_chose_btn, this);
        btn = (ImageView) findViewById(R.id.contact_chose_btn);
        // Every new instance starts in the add state, so isChose() returns false until
        // showSelectState runs.
        showAddState();
    }

    public void showAddState()
    {
        btn.setBackgroundResource(R.drawable.icon_contact_add);
        isChosen = false;
    }

    public void showSelectState()
    {
        btn.setBackgroundResource(R.drawable.icon_contact_selected);
        isChosen = true;
    }

    /**
     * Returns the primitive flag autoboxed, so the result is never null.
     */
    public Boolean isChose()
    {
        return isChosen;
    }
}
