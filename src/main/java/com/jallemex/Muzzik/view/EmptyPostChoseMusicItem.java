/*
 * Inflates one row of a music chooser and exposes its play button, artist and file name views and
 * delete button as public fields for the owner to fill and wire up. The delete button starts with
 * the default delete icon, and updateDeleteButton replaces it with any other drawable id.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

public class EmptyPostChoseMusicItem extends RelativeLayout {
    public ChosePlayButton play;
    public TextView artist;
    public TextView filename;
    public IconButton delete;
    
    public EmptyPostChoseMusicItem(Context context) {
        this(context, null);
    }

    public EmptyPostChoseMusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this view lets the lookups below find the row's children.
        LayoutInflater mInflater = (LayoutInflater) context.
        				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.empty_post_chose_music_item, this);
        
        filename = (TextView)findViewById(R.id.chose_musiclist_filename);
        artist = (TextView)findViewById(R.id.chose_musiclist_singer);
        
        delete = (IconButton)findViewById(R.id.chose_musiclist_delete);
        play = (ChosePlayButton)findViewById(R.id.chose_musiclist_play_btn);
        delete.setIcon(R.drawable.icon_chosemusic_delete);
    }
    
    public void updateDeleteButton(int resid) {
    	delete.setIcon(resid);
    }
    
}
