/*
 * Row for a chosen song, made of filename and artist text views, a delete icon button and a play
 * button. These are exposed as public fields so the code that owns the row can fill them and
 * attach listeners.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

public class ChoseMusicItem extends RelativeLayout
{

    public TextView filename;
    public TextView artist;
    public IconButton delete;
    public ChosePlayButton play;

    public ChoseMusicItem(Context context)
    {
        this(context, null);
    }

    public ChoseMusicItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        //初始化指示元素
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.chose_music_item, this);

        filename = (TextView)findViewById(R.id.chose_musiclist_filename);
        artist = (TextView)findViewById(R.id.chose_musiclist_singer);
        delete = (IconButton)findViewById(R.id.chose_musiclist_delete);
        play = (ChosePlayButton)findViewById(R.id.chose_musiclist_play_btn);

        // Sets the default delete icon; updateDeleteButton can replace it with any drawable
        // resource id.
        delete.setIcon(R.drawable.icon_chosemusic_delete);

    }

    public void updateDeleteButton(int resid)
    {
        delete.setIcon(resid);
    }

}
