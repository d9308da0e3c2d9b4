/*
 * Plain RelativeLayout base for context list items; the one-argument constructor passes null
 * attributes and adds no behaviour of its own.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NormalContextItemBase extends RelativeLayout {

    public NormalContextItemBase( Context context ) {
        this( context, null );
    }

    public NormalContextItemBase( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }


}
