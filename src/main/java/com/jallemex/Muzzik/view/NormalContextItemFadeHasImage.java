/*
 * Builds a list item by inflating a layout resource into itself, on top of the
 * NormalContextItemFade parent. Both short constructors forward to the three-argument one with
 * null attributes, and the context-only one uses the image layout held in layout_id.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jallemex.Muzzik.R;

public class NormalContextItemFadeHasImage extends NormalContextItemFade{

    static final int layout_id = R.layout.xtwlist_item_fade_has_image;

    public NormalContextItemFadeHasImage(Context context) {
        this( context, null, layout_id);
    }

    /**
     * The layout_id parameter hides the static field, so the caller's layout is the one inflated
     * here.
     */
    public NormalContextItemFadeHasImage( Context context, int layout_id ) {
        this(context, null, layout_id);
    }

    /**
     * Inflates the given layout with this view as root, after the superclass's own content.
     */
    public NormalContextItemFadeHasImage( Context context, AttributeSet attrs, int layout_id ) {
        super(context, attrs);
        LayoutInflater.from(context).inflate( layout_id, this);
    }

}
