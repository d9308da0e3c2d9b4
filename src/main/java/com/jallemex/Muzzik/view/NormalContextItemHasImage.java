/*
 * Builds a context list item by inflating a layout resource into itself, on top of the plain
 * RelativeLayout base. The short constructors forward to the three-argument one with null
 * attributes, and the context-only one defaults to the has-image layout.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jallemex.Muzzik.R;

public class NormalContextItemHasImage extends NormalContextItemBase{

    private LayoutInflater inflater;
    TimelineAvatarView avatar;//头像（Button）
    //NONE-USE
    int resId = R.drawable.xbg_white;//BG
    static final int layout_id = R.layout.xtwlist_context_item_has_image;

    public NormalContextItemHasImage( Context context, AttributeSet attrs, int layout_id ) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // The two-argument inflate attaches the inflated views as children of this item, so they
        // exist as soon as the constructor returns.
        inflater.inflate( layout_id, this);
    }

    public NormalContextItemHasImage(Context context) {
        this( context, null, layout_id);
    }

    /**
     * The layout_id parameter hides the static field, so any caller-supplied layout replaces the
     * default.
     */
    public NormalContextItemHasImage( Context context, int layout_id ) {
        this(context, null, layout_id);
    }

}
