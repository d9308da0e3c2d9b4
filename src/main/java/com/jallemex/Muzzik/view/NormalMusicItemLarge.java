/*
 * Large music item view that inflates a layout resource into itself; the short constructors
 * forward to the three-argument one with null attributes, and the context-only one uses
 * xnormal_music_item_large.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class NormalMusicItemLarge extends RelativeLayout {

    static final int layout_id = R.layout.xnormal_music_item_large;

    public NormalMusicItemLarge(Context context) {
        this( context, null, layout_id);
    }

    public NormalMusicItemLarge( Context context, int layout_id ) {
        this(context, null, layout_id);
    }

    public NormalMusicItemLarge( Context context, AttributeSet attrs, int layout_id ) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views as children of the item.
        inflater.inflate( layout_id, this);
    }

}
