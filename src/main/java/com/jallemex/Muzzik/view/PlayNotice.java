/*
 * Shows a now-playing strip that switches between a title area and a notice area holding a marquee
 * of the track, a play/pause icon, and loop, speak and close controls that fade in once playback
 * starts. Callers push a track name, artist and state code through setMusicInfo or
 * setMusicInfoInOnCreate, which compare it with CurrentState and call Play, GoOn, Pause,
 * PauseOnCreate or ShowPlayNotice; Stop and StopAtOnce return to the title. Clicks are not handled
 * here but sent as empty message codes, either to the Handler given to setMessageQueue or to
 * BackgroundService, so the notice, speak and close clicks do nothing until setMessageQueue has
 * been called.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import service.BackgroundService;
import service.PlayService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;

public class PlayNotice extends RelativeLayout {

    String Tag = "PlayNotice";
    Context mContext = null;

    //Playnotice只作为一个普通的Layout,里面的展示内容,我们一般不考虑,都采用默认处理
    PlayNoticeBase vew_content;
    ImageView title;
    //当点击icon的时候,会有动画,除了动画,还要看上一次点击的是什么...
    //使用一个状态永远是最佳的选择

    final int STATE_PLAY    = 0x00;
    /**
     * These codes are matched by value against the State argument of both setMusicInfo methods;
     * any value other than play, pause or stop, including STATE_LOADING, falls into their loading
     * branch.
     */
    final int STATE_PAUSE   = 0x04;
    final int STATE_STOP    = 0x02;
    final int STATE_LOADING = 0x01;

    /**
     * Set once the notice has been shown for the current play cycle so repeated play updates don't
     * run ShowPlayNotice again; it is cleared by Stop and StopAtOnce.
     */
    boolean hasLoadingAlready = false;

    //由于不便读取Music信息,所以这里由曲目Name,Author来确定
    AlwaysMarqueeTextView music_info;
    RelativeLayout title_area;

    ImageView icon;
    FrameLayout icon_area;

    //关键!在创建play控制按钮的时候需要向里面注入消息队列
    Handler message_queue;

    RelativeLayout notice_area;

    String musicName;
    String artist;
    /**
     * Starts as STATE_STOP, so the first play update takes the full show path rather than GoOn.
     */
    int CurrentState = STATE_STOP;


    /**
     * The merge layout must be inflated before reInit, because reInit looks up every child by id.
     */
    public PlayNotice( Context context, AttributeSet attrs ) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate( R.layout.play_notice_merge, this );
        reInit(context);
    }

    public PlayNotice( Context context ) {
        this(context, null);
    }

    /**
     * Binds the child views and sets their click listeners; calling it again rebinds them and
     * replaces the listeners. The loop icon reflects PlayService.isLoop as read at this moment.
     */
    public void reInit( Context context ){

        vew_content = (PlayNoticeBase)findViewById(R.id.view_content);
        title = (ImageView)findViewById( R.id.title);
        //使用跑马灯.
        music_info = (AlwaysMarqueeTextView)findViewById( R.id.music_info);
        title_area = (RelativeLayout)findViewById( R.id.title_area);

        icon = (ImageView)findViewById(R.id.icon);
        icon_area = (FrameLayout)findViewById(R.id.icon_area);

        notice_area = (RelativeLayout)findViewById( R.id.notice_area);
        notice_area.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {

                //新版本用alpha判断是否显示,旧版本用visibility判断
                if( DataHelper.frontStringIsBigger(android.os.Build.VERSION.SDK,"10") ){
                    // On this path a click counts only while notice_area is not fully transparent,
                    // because the state methods hide it through alpha;
                    // DataHelper.frontStringIsBigger on the SDK string against "10" decides which
                    // test is used.
                    if( notice_area.getAlpha()>0 ){
                        if( null!=message_queue ){
                            message_queue.sendEmptyMessage( 17 );
                        }
                    }
                } else {
                    if( VISIBLE == notice_area.getVisibility() ){
                        if( null!=message_queue ){
                            message_queue.sendEmptyMessage( 17 );
                        }
                    }
                }
            }
        });

        // Unlike the notice click, the icon posts message 17 through BackgroundService and needs
        // no Handler from setMessageQueue.
        icon_area.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundService.PostEmptyMessage( 17 );
            }
        });

        // The play/pause icon stays hidden until Play, GoOn, Pause or PauseOnCreate makes it
        // visible.
        icon.setVisibility( GONE );

        RelativeLayout control_loop = (RelativeLayout)findViewById(R.id.control_area_loop);
        RelativeLayout control_speak = (RelativeLayout)findViewById(R.id.control_area_speak);
        RelativeLayout control_area_close = (RelativeLayout)findViewById(R.id.control_area_close);
        loop_state = (ImageView)findViewById( R.id.icon_loop);
        
        if( PlayService.isLoop() ){
            loop_state.setBackgroundResource(R.drawable.icon_control_loop_set);
        } else {
            loop_state.setBackgroundResource(R.drawable.icon_control_loop_unset);
        }
        
        // The click only posts message 8259; loop_state keeps its old drawable until
        // updatePlayLoopState runs.
        control_loop.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundService.PostEmptyMessage( 8259 );
            }
        });
        
        control_speak.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( null!=message_queue ){
                    message_queue.sendEmptyMessage( 21 );
                }
            }
        });

        control_area_close.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( null!=message_queue ){
                    message_queue.sendEmptyMessage( 31 );
                }

            }
        });

    }//end re init

    ImageView loop_state;

    /**
     * Repeats the reInit check against PlayService.isLoop, so the loop icon can be refreshed
     * without rebinding the views.
     */
    public void updatePlayLoopState(  ){

        if( PlayService.isLoop() ){
            loop_state.setBackgroundResource(R.drawable.icon_control_loop_set);
        } else {
            loop_state.setBackgroundResource(R.drawable.icon_control_loop_unset);
        }

    }

    public void shrink(){
            vew_content.shrink();
    }

    public void fastShirk(){
        vew_content.fastShrink();
    }

    /**
     * Scrolls the content left by 102 dp, converted to pixels, over 1500 ms to bring the control
     * area into view; shrink scrolls it back to 0.
     */
    public void showControlArea(){
        vew_content.smoothScrollTo(DataHelper.dip2px(mContext, 102), 0, 1500);
    }

    /**
     * Restore variant. An empty name or artist, or STATE_STOP, snaps to the title with no
     * animation. A play update coming from STATE_PAUSE resumes through GoOn; any other play update
     * animates to the notice over 2000 ms and then calls Play. Pause goes through PauseOnCreate,
     * and anything else animates the notice in and records STATE_LOADING. Unlike setMusicInfo, it
     * never reads or sets hasLoadingAlready.
     */
    public void setMusicInfoInOnCreate( Context context, String musicName, String Artist, int State ){
        if( lg.isDebug() )
            lg.i( lg.fromHere(), Tag, "setMusicInfo -- musicName = "+musicName +"  Artist = "+Artist );

        // This switch only logs the incoming code and changes no state.
        switch ( State ){
            case STATE_PAUSE:
                lg.i( lg.fromHere(), Tag, "setMusicInfo -- State = STATE_PAUSE" );
                break;
            case STATE_STOP:
                lg.i( lg.fromHere(), Tag, "setMusicInfo -- State = STATE_STOP" );
                break;
            case STATE_PLAY:
                lg.i( lg.fromHere(), Tag, "setMusicInfo -- State = STATE_PLAY" );
                break;
            default:
                lg.i( lg.fromHere(), Tag, "setMusicInfo -- State = UNKNOWN" );
        }

        // If either field is empty, the update counts as no track: the title is shown, the state
        // becomes STOP, and musicName and artist keep their previous values.
        if( DataHelper.IsEmpty( musicName ) || DataHelper.IsEmpty( Artist ) ){

            if( lg.isDebug() )
                lg.i(lg.fromHere(),Tag, "setMusicInfo -- Music info is NULL !!!" );

            notice_area.setAlpha( 0 );
            title_area.setAlpha( 1 );
            //消除跑马灯的动画,防止无限闪烁
            CurrentState = STATE_STOP;
            music_info.disableMarqueeAbility();

            return ;
        }
        this.musicName = musicName;
        this.artist = Artist;

        if( STATE_STOP == State ){
            notice_area.setAlpha( 0 );
            title_area.setAlpha( 1 );
            CurrentState = State;
            music_info.disableMarqueeAbility();

        } else if( State==STATE_PLAY ){

            //此时可能上一个状态是暂停,需要做的更加细腻

            if( STATE_PAUSE==CurrentState ){

                GoOn();

            } else {
                //非暂停状态,都直接执行与初次相同的显示过程
                AnimationHelper.DisappearFronterAndShowBacker( lg.fromHere(), title_area, notice_area,2000);
                Play();
            }

        } else if( STATE_PAUSE == State ){

            PauseOnCreate();

        } else {

            AnimationHelper.DisappearFronterAndShowBacker( lg.fromHere(), title_area, notice_area,2000);
            CurrentState = STATE_LOADING;

        }//endif check state

    }//end setMusicInfoInOnCreate

    /**
     * Example: from STATE_STOP with hasLoadingAlready false, a STATE_PLAY update sets the flag,
     * calls ShowPlayNotice(needShowAtOnce) and then Play. A second STATE_PLAY update skips
     * ShowPlayNotice and only reruns Play, which schedules the control fade-in again.
     */
    public void setMusicInfo( Context context, String musicName, String Artist, int State, boolean needShowAtOnce ){

        if( DataHelper.IsEmpty( musicName ) || DataHelper.IsEmpty( Artist ) ){

            if( lg.isDebug() )
                lg.i(lg.fromHere(),Tag, "setMusicInfo -- Music info is NULL !!!" );

            notice_area.setAlpha( 0 );
            title_area.setAlpha( 1 );
            //消除跑马灯的动画,防止无限闪烁
            CurrentState = STATE_STOP;
            music_info.disableMarqueeAbility();

            return ;
        }
            this.musicName = musicName;
            this.artist = Artist;

            if( STATE_STOP == State ){
                notice_area.setAlpha( 1 );
                title_area.setAlpha( 0 );
                CurrentState = State;

                music_info.disableMarqueeAbility();
            } else
            if( State==STATE_PLAY ){

                //此时可能上一个状态是暂停,需要做的更加细腻

                if( STATE_PAUSE==CurrentState ){

                    GoOn();

                } else {

                    lg.i(lg.fromHere(), "PlayNotice", "hasLoadingAlready = " + hasLoadingAlready);

                    if (!hasLoadingAlready) {

                        hasLoadingAlready = true;

                        ShowPlayNotice( needShowAtOnce );
                    }

                    Play();

                }
            } else if( STATE_PAUSE == State ){
                Pause();
            } else {

                // The notice is shown here only when coming from STATE_STOP, so a loading update
                // during play or pause leaves the areas as they are, while CurrentState still
                // becomes STATE_LOADING.
                if (STATE_STOP == CurrentState) {

                    ShowPlayNotice( needShowAtOnce );
                }

                CurrentState = STATE_LOADING;
                hasLoadingAlready = true;
            }//endif check state

    }

    public void setTitle( int resid ){
        title.setBackgroundResource( resid );
    }

    public void init(   ){
        AnimationHelper.DisappearFronterAndShowBacker( lg.fromHere(), notice_area, title_area, 2000 );
    }

    /**
     * Stores the Handler that receives the notice, speak and close click codes; Play and
     * PauseOnCreate also use its postDelayed for the control fade-in. The from string is only
     * written to the error log.
     */
    public void setMessageQueue( String from, Handler msg_q ){
        message_queue = msg_q;
        lg.e(lg.fromHere(),"[setMessageQueue]",from);
    }

    /**
     * With a Handler, the three controls start a 2000 ms fade-in after a 2000 ms delay, so they
     * finish about 4000 ms after the call; without one, they fade in at once over 3000 ms.
     */
    public void Play(){

        if( lg.isDebug() )
        lg.i( lg.fromHere(), Tag, " PLAY STARTING" );

        CurrentState = STATE_PLAY;

        music_info.ableMarqueeAbility();
        icon.setBackgroundResource( R.drawable.icon_playnotice_stop );
        icon.setVisibility( VISIBLE );

        if( null!=message_queue ){
            message_queue.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_loop), 2000);
                    AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_speak), 2000);
                    AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.control_area_close), 2000);

                }
            }, 2000);
        } else {

            AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_loop), 3000);
            AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_speak), 3000);
            AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.control_area_close), 3000);

        }

    }

    /**
     * Resume path: restores the marquee and the stop icon but does not rerun the control fade-in
     * or change either area's alpha.
     */
    public void GoOn(){

        if( lg.isDebug() )
        lg.i( lg.fromHere(), Tag, " I am called." );

        CurrentState = STATE_PLAY;
        music_info.ableMarqueeAbility();
        icon.setBackgroundResource( R.drawable.icon_playnotice_stop  );

        //还是需要设置的显示
        icon.setVisibility( VISIBLE );
    }

    /**
     * Like Pause, but also animates the notice in and fades in the controls with the same timings
     * as Play, for a track that is restored already paused.
     */
    public void PauseOnCreate(){
        if( lg.isDebug() )
            lg.i( lg.fromHere(), Tag, " I am called." );

        CurrentState = STATE_PAUSE;

        icon.setVisibility( VISIBLE );
        icon.setBackgroundResource( R.drawable.icon_playnotice_play );

        music_info.disableMarqueeAbility();

        AnimationHelper.DisappearFronterAndShowBacker( lg.fromHere(), title_area, notice_area,2000);

        if( null!=message_queue ){
            message_queue.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_loop), 2000);
                    AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_speak), 2000);
                    AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.control_area_close), 2000);

                }
            }, 2000);
        } else {

            AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_loop), 3000);
            AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.icon_speak), 3000);
            AnimationHelper.addGraduallyShowAnimationByDuration(findViewById(R.id.control_area_close), 3000);

        }

    }

    /**
     * Changes only the icon and the marquee; the notice area and the controls keep their current
     * alpha.
     */
    public void Pause(){
        if( lg.isDebug() )
        lg.i( lg.fromHere(), Tag, " I am called." );

        CurrentState = STATE_PAUSE;
                icon.setVisibility( VISIBLE );
                icon.setBackgroundResource( R.drawable.icon_playnotice_play );

        music_info.disableMarqueeAbility();

    }

    /**
     * Acts only from loading or play, so a paused notice is not hidden by this call, although
     * hasLoadingAlready is cleared in every case. The controls drop to alpha 0 at once, so a later
     * fade-in starts from hidden.
     */
    public void Stop(){

        if( STATE_LOADING == CurrentState || STATE_PLAY == CurrentState ){

            CurrentState = STATE_STOP;
            AnimationHelper.DisappearFronterAndShowBacker( lg.fromHere(), notice_area, title_area,1500);
            music_info.disableMarqueeAbility();
            icon.setVisibility( GONE );

            findViewById(R.id.icon_loop).setAlpha(0f);
            findViewById(R.id.icon_speak).setAlpha(0f);
            findViewById(R.id.control_area_close).setAlpha(0f);

        }else {
            if( lg.isDebug() )
            lg.i( lg.fromHere(), Tag, "Not STATE_LOADING, Not STATE_PLAY" );
        }
        hasLoadingAlready = false;

    }

    /**
     * When needShowAtOnce is true, title_area is animated out and notice_area in over 2000 ms;
     * when it is false, running animations are cleared and the alphas are set directly.
     */
    public void ShowPlayNotice( boolean needShowAtOnce ){

        if( needShowAtOnce  ){
            AnimationHelper.DisappearFronterAndShowBacker(lg.fromHere(), title_area, notice_area, 2000);
        }else{
            notice_area.clearAnimation();
            title_area.clearAnimation();
            notice_area.setAlpha(1);
            title_area.setAlpha(0);
        }


        hasLoadingAlready = true;
    }

    /**
     * Reaches the same end state as Stop, but without the 1500 ms animation.
     */
    public void StopAtOnce(){

        if( STATE_LOADING == CurrentState || STATE_PLAY == CurrentState ){

            //多个动画加杂在一起,需要清空上一个才行

            notice_area.clearAnimation();
            title_area.clearAnimation();
            notice_area.setAlpha(0);
            title_area.setAlpha(1);
            CurrentState = STATE_STOP;
            music_info.disableMarqueeAbility();
            icon.setVisibility( GONE );

            findViewById(R.id.icon_loop).setAlpha(0f);
            findViewById(R.id.icon_speak).setAlpha(0f);
            findViewById(R.id.control_area_close).setAlpha(0f);

        }
        hasLoadingAlready = false;

    }

    public void hideTitle(){
        AnimationHelper.addGraduallyDisappearAnimation( title );
    }

    public void showTitle(){
        AnimationHelper.addGraduallyShowAnimation( title );
    }

    /**
     * Snaps to the title without animation and leaves CurrentState, the marquee and the icon
     * untouched.
     */
    public void ChechTitle(){
        if( null!= notice_area )
            notice_area.setAlpha(0f);
        if( null!= title_area )
            title_area.setAlpha(1f);
    }

}
