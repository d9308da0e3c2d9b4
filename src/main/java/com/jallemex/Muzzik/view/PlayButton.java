/*
 * A composite play/stop button that inflates its own layout and moves between three visual states
 * held in CurrentState. In state 0 the icon shows the stop drawable, in state 1 the icon is hidden
 * and the loading view spins, and in state 2 the icon shows the play drawable. Callers drive it
 * with Play, Loading, Stop or RealStop as playback changes. They pick a colour scheme with one of
 * the set* methods, which only store the two drawable ids that the next state change applies.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

public class PlayButton extends RelativeLayout{

    public interface OnMuzzikClickListener{
        void onMuzzikClick(View v);
    }

    Context mContext;
    /**
     * State code: 0 playing (stop drawable), 1 loading, 2 stopped (play drawable). It starts at 0
     * even though no drawable has been applied yet.
     */
    int CurrentState = 0;

    MuzzikRelativeLayout icon = null;
    MuzzikRelativeLayout loading = null;

    /**
     * Drawable resource ids for the current colour scheme. The constructor fills them through
     * setBlue, and changing them does not repaint anything until a state method runs.
     */
    int icon_play;
    int icon_stop;
    Animation animation = null;

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xplay_button, this);

        icon = (MuzzikRelativeLayout) findViewById(R.id.play_button_icon);
        loading = (MuzzikRelativeLayout) findViewById(R.id.progressbar);

        setBlue();
    }

    /**
     * Sets state 0 without checking the old state, so repeated calls reapply the stop drawable. It
     * also hides the spinner left by Loading and stops its animation.
     */
    public void Play(){
        CurrentState = 0;
        icon.setVisibility(VISIBLE);
        if(null != icon)
            icon.setBackgroundResource(icon_stop);
        if(null != loading){
            loading.setVisibility(GONE);
            loading.clearAnimation();
        }
    }

    //set View to Play Icon state
    public void Stop(){
        if(2 != CurrentState){
            CurrentState = 2;
            if(null != loading){
                loading.setVisibility(GONE);
                loading.clearAnimation();
            }
            if(null != icon){
                icon.setVisibility(VISIBLE);
                icon.setBackgroundResource(icon_play);
            }
        }
        //whether the state is changed or not, change the background.
        if(null != icon)
            icon.setBackgroundResource(icon_play);
    }

    /**
     * Unlike Stop, this only acts from state 0 or 2. From state 1 the spinner stays as it is and
     * CurrentState stays 1. From state 0 it clears the spinner's animation but does not change the
     * spinner's visibility.
     */
    public void RealStop(){
        if(CurrentState == 0){
            CurrentState = 2;
            if(null != icon){
                icon.setBackgroundResource(icon_play);
                icon.setVisibility(VISIBLE);
            }
            if(null != loading)
                loading.clearAnimation();
        }else if(2==CurrentState){
            icon.setBackgroundResource(icon_play);
        }
    }

    //set View to Loading Icon state
    public void Loading(){
        // The guard keeps a repeated call from reloading and restarting the rotation while it is
        // already spinning.
        if(1 != CurrentState){
            CurrentState = 1;
            icon.setVisibility(GONE);
            loading.setVisibility(VISIBLE);
            loading.setBackgroundResource(icon_stop);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator keeps the rotation speed constant instead of easing in and out
            // on each cycle.
            animation.setInterpolator(lin);
            if(null != animation && null != loading)
                loading.startAnimation(animation);
        }
    }

    public void setBlue(){
        this.icon_play = R.drawable.icon_timeline_play_blue;
        this.icon_stop = R.drawable.icon_timeline_stop_blue;
    }


    public void setOrange(){
        this.icon_play = R.drawable.icon_timeline_play_orange;
        this.icon_stop = R.drawable.icon_timeline_stop_orange;
    }

    /** White icons, for a button on a coloured card. */
    public void setNoColor(){
        this.icon_play = R.drawable.icon_chosemusic_play_white;
        this.icon_stop = R.drawable.icon_chosemusic_stop_white;
    }

    public void setPink(){
        this.icon_play = R.drawable.icon_timeline_play_pink;
        this.icon_stop = R.drawable.icon_timeline_stop_pink;
    }

    public void setImageDetailBlue(){
        this.icon_play = R.drawable.icon_timeline_play_blue;
        this.icon_stop = R.drawable.icon_timeline_stop_blue;
    }

    public void setImageDetailOrange(){
        this.icon_play = R.drawable.icon_timeline_play_orange;
        this.icon_stop = R.drawable.icon_timeline_stop_orange;
    }

    public void setImageDetailPink(){
        this.icon_play = R.drawable.icon_timeline_play_pink;
        this.icon_stop = R.drawable.icon_timeline_stop_pink;
    }
}
