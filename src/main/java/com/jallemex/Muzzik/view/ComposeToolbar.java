/*
 * A compose-screen toolbar that inflates its own layout and turns taps on undo, font color,
 * background switch, image switch and font type into handler messages, after recording each tap
 * through Analyser. Nothing is sent until register() supplies a Handler; before that, taps are
 * only recorded. The constructor runs in a fixed order: it inflates the layout, finds the views
 * and sets the color icon, selects the first page dot, and then sets the image icons from the
 * saved image path. Owners call setCurrentPage, setColor, UpdateSate and the show/hide methods as
 * the screen changes. They call recycle() to release the toolbar's drawables.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import profile.UgcProfile;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class ComposeToolbar extends RelativeLayout
{
    ImageView               switch_state;
    ImageView               switch_image;
    ImageView               color;
    ImageView               page1;
    ImageView               page2;
    ImageView               page3;
    ImageView               font_type_state;

    RelativeLayout          switch_state_wrapper;
    RelativeLayout          switch_image_wrapper;
    RelativeLayout          color_wrapper;
    RelativeLayout          font_type_wrapper;

    LinearLayout            indicactor;
    ImageButton             undo;
    Handler                 message_queue;

    /**
     * Used as the screen name in every action record this toolbar submits.
     */
    String                  Tag                = "ComposeToolbar";
    /**
     * Drawables for the three page dots: one selected dot, the rest unselected.
     */
    int                     resIdSelect        = R.drawable.icon_recommand_muzzik_select;
    int                     resIdUnSelect      = R.drawable.icon_recommand_muzzik_unselect;
    /**
     * Stays 0 until setColor runs; init() sets it from the profile color during construction.
     */
    int                     CurrentColor       = 0;

    public ComposeToolbar(Context context)
    {
        this(context, null);
    }

    public ComposeToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.compose_toolbar, this);
        // init() must run after inflate, because every findViewById in it looks up children of the
        // inflated layout.
        init();

        setCurrentPage(0);
        // Depends on init() having assigned switch_state and switch_image, otherwise it would
        // dereference null.
        UpdateSate();
    }

    /**
     * Until this is called, message_queue is null and every click handler skips sending, including
     * the delayed font-icon toggle.
     */
    public void register(Handler msgQ)
    {
        message_queue = msgQ;
    }

    public void init()
    {
        color = (ImageView) findViewById(R.id.color);
        color_wrapper = (RelativeLayout) findViewById(R.id.color_wrapper);

        page1 = (ImageView) findViewById(R.id.page1);
        page2 = (ImageView) findViewById(R.id.page2);
        page3 = (ImageView) findViewById(R.id.page3);
        font_type_state = (ImageView) findViewById(R.id.font_type_state);
        font_type_wrapper = (RelativeLayout) findViewById(R.id.font_type_wrapper);
        switch_state = (ImageView) findViewById(R.id.switch_state);
        switch_state_wrapper = (RelativeLayout) findViewById(R.id.switch_state_wrapper);
        switch_image = (ImageView) findViewById(R.id.switch_image);
        switch_image_wrapper = (RelativeLayout) findViewById(R.id.switch_image_wrapper);

        indicactor = (LinearLayout) findViewById(R.id.indicactor);
        undo = (ImageButton) findViewById(R.id.undo);
        undo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(getContext(), Tag, cfg_key.UserAction.KEY_UA_UNDO);
                if (message_queue != null)
                {
                    Message msg = new Message();
                    msg.what = 35;
                    // The message and the handler go to AnimationHelper together with the tapped
                    // view. Here that is the undo button itself, unlike the other handlers, which
                    // pass an inner icon.
                    AnimationHelper.addAvatarAnimation(v, message_queue, msg);
                }
            }
        });

        color_wrapper.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(getContext(), Tag, cfg_key.UserAction.KEY_UA_CHANGE_COLOR);
                if (message_queue != null)
                {
                    Message msg = new Message();
                    msg.what = 32;
                    AnimationHelper.addAvatarAnimation(color, message_queue, msg);
                }

            }
        });
        switch_state_wrapper.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(getContext(), Tag, cfg_key.UserAction.KEY_UA_CHANGE_BACKGROUND);
                // The extra visibility check ties this button to UpdateSate: switch_state is
                // visible only when a saved image path exists, so with no image the tap is
                // recorded but sends nothing.
                if (message_queue != null && switch_state.getVisibility() == VISIBLE)
                {
                    Message msg = new Message();
                    msg.what = 34;
                    AnimationHelper.addAvatarAnimation(switch_state, message_queue, msg);
                }
            }
        });
        switch_image_wrapper.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(getContext(), Tag, cfg_key.UserAction.KEY_UA_CHANGE_IMAGE);
                if (message_queue != null)
                {
                    Message msg = new Message();
                    msg.what = 33;
                    AnimationHelper.addAvatarAnimation(switch_image, message_queue, msg);
                }
            }
        });

        font_type_wrapper.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analyser.submitUserActionToUmeng(getContext(), Tag, cfg_key.UserAction.KEY_UA_SHOW_FONT_LIST);
                if (message_queue != null)
                {
                    Message msg = new Message();
                    msg.what = 38;
                    AnimationHelper.addAvatarAnimation(font_type_wrapper, message_queue, msg);
                    if (message_queue != null)
                    {
                        // The icon flips 500 ms after the tap instead of at once, so the change
                        // lands after the animation starts.
                        message_queue.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // The tag holds the drawable id currently shown, because an
                                    // ImageView cannot report its resource. A null tag, or any tag
                                    // other than the hide id, falls to the else branch. Example:
                                    // showFontType sets hide, the first tap flips it to show, and
                                    // a second tap flips it back to hide.
                                    if (font_type_state.getTag() != null
                                            && R.drawable.icon_compose_toolbar_font_type_hide == (Integer) font_type_state
                                                    .getTag())
                                    {
                                        UIHelper.setImageViewResource(getContext(), font_type_state,
                                                R.drawable.icon_compose_toolbar_font_type_show);
                                        font_type_state.setTag(R.drawable.icon_compose_toolbar_font_type_show);
                                    }
                                    else
                                    {
                                        UIHelper.setImageViewResource(getContext(), font_type_state,
                                                R.drawable.icon_compose_toolbar_font_type_hide);
                                        font_type_state.setTag(R.drawable.icon_compose_toolbar_font_type_hide);
                                    }
                                }
                                catch (Exception e)
                                {
                                    if (lg.isDebug())
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 500);
                    }
                }
            }
        });
        // Sets the color icon from the stored profile color, so the toolbar matches the current
        // font color from the moment it is built.
        setColor();
    }

    public void hideFontType()
    {
        font_type_wrapper.setVisibility(View.GONE);
    }

    /**
     * Resets the icon and its tag to the hide state together, so the next font-type tap flips it
     * to show.
     */
    public void showFontType()
    {
        font_type_wrapper.setVisibility(View.VISIBLE);
        UIHelper.setImageViewResource(getContext(), font_type_state, R.drawable.icon_compose_toolbar_font_type_hide);
        font_type_state.setTag(R.drawable.icon_compose_toolbar_font_type_hide);

    }

    /**
     * The page indicator and the undo button take turns: each method shows one and hides the
     * other.
     */
    public void hideInidicator()
    {
        indicactor.setVisibility(GONE);
        undo.setVisibility(VISIBLE);
    }

    public void showInidicator()
    {
        indicactor.setVisibility(VISIBLE);
        undo.setVisibility(GONE);
    }

    /**
     * All three dots are reset to unselected first, so only one can be selected at a time. Pages 0
     * to 2 select a dot; any other value, such as 3 or -1, leaves all three unselected.
     */
    public void setCurrentPage(int page)
    {
        setImage(page1, resIdUnSelect);
        setImage(page2, resIdUnSelect);
        setImage(page3, resIdUnSelect);
        switch (page)
        {
        case 0:
            setImage(page1, resIdSelect);
            break;
        case 1:
            setImage(page2, resIdSelect);
            break;
        case 2:
            setImage(page3, resIdSelect);
            break;
        default:
            break;
        }
    }

    public void setColor()
    {
        int FontColor = UgcProfile.getColor();
        setColor(FontColor);
    }

    /**
     * Only cfg_Font.FontColor.BLACK shows the black icon; any other value shows the white one. The
     * value is kept in CurrentColor either way.
     */
    public void setColor(int iColor)
    {
        if (cfg_Font.FontColor.BLACK == iColor)
        {
            color.setImageResource(R.drawable.icon_compose_toolbar_font_color_black);
        }
        else
        {
            color.setImageResource(R.drawable.icon_compose_toolbar_font_color_white);
        }
        this.CurrentColor = iColor;
    }

    /**
     * Reads the image path saved under cfg_cache.ChoseMusic. An empty path hides the switch-state
     * icon and shows the no-image icon. A saved path shows both switch icons, which also enables
     * the switch-state click.
     */
    public void UpdateSate()
    {
        String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getContext(), cfg_key.KEY_IMG_PATH);
        if (DataHelper.IsEmpty(filePath))
        {
            switch_state.setVisibility(GONE);
            setImage(switch_image, R.drawable.icon_compose_toolbar_has_not_image);
        }
        else
        {
            switch_state.setVisibility(VISIBLE);
            setImage(switch_state, R.drawable.icon_compose_toolbar_switch_image_state);
            setImage(switch_image, R.drawable.icon_compose_toolbar_switch_image);
        }
    }

    /**
     * Clears each icon with resource 0, then asks MuzzikMemoCache to drop the drawable ids this
     * toolbar loads. Views stay blank until setCurrentPage, setColor or UpdateSate set them again.
     */
    public void recycle()
    {
        page1.setImageResource(0);
        page2.setImageResource(0);
        page3.setImageResource(0);
        switch_state.setImageResource(0);
        switch_image.setImageResource(0);
        color.setImageResource(0);
        MuzzikMemoCache.removeResource(resIdSelect);
        MuzzikMemoCache.removeResource(resIdUnSelect);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_switch_image_state);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_switch_image);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_has_not_image);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_font_color_white);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_font_color_black);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_font_type_hide);
        MuzzikMemoCache.removeResource(R.drawable.icon_compose_toolbar_font_type_show);
    }

    /**
     * Loads images through UIHelper with this view's context rather than calling setImageResource
     * directly.
     */
    public void setImage(ImageView imageView, int resId)
    {
        UIHelper.setImageViewResource(getContext(), imageView, resId);
    }
}
