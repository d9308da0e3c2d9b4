/*
 * Shows the signed-in user's own profile header: avatar, name, motto, gender icon, birthday and
 * music-style widgets, plus two buttons and a cloud that post page-switch messages to a Handler
 * supplied through register. setData stores the user id in hoster, clears the load flags and calls
 * updateAvatar, which either tears the avatar animation down or starts loading it from files named
 * by the avatar key in UserInfoPool. The reveal is a chain of calls: scaling puts a round avatar
 * into the lower layer, scaleAvatarAnimation grows it from 50dp to screen width, and its end
 * starts scaleCoverAnimation, which lays the full avatar background underneath and expands a cover
 * bitmap. isScaleing, isScalFinish and isExtendFinish record how far that chain has got, and
 * recycle releases the four bitmaps it holds.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.ImageStore;
import model.UserInfoPool;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.FileHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

/**
 * 该类是用户自己的详细信息模块的View, 显示头像, 用户名, 描述等.
 */
public class LargeUserInfoItemSelf extends RelativeLayout{

    UserBirthView               userBirth;
    MusicStyle                  musicStyle;
    TextView                    tv_username;
    TextView                    tv_description;

    RelativeLayout              clound;
    RelativeLayout              magicButton1;
    RelativeLayout              magicButton2;
    ImageView                   magicButtonImageView1;
    ImageView                   magicButtonImageView2;
    ImageView                   magicButtonImageTitle1;
    ImageView                   magicButtonImageTitle2;

    ImageView                   img_gender;
    Handler                     message_queue;
    String                      tag;
    /**
     * User id of the profile being shown; empty until setData runs, and while empty updateAvatar
     * loads nothing.
     */
    String                      hoster = "";
    boolean                     loadSmallAvatarSuccess = false;
    /**
     * Set true once resetBelowAvatar has found a large avatar file; while true, neither
     * updateAvatar nor resetBelowAvatar reloads. setData and recycle clear it.
     */
    boolean                     loadAvatarSuccess = false;
    /**
     * Combined with |= in setData, so it stays true once either the music-style or the birthday
     * widget has reported data; it gates the info-area click.
     */
    boolean                     hasDetailInfo = false; //当前moudle是否有相关的信息.

    /*
     * 在执行动画过程中, 需要动态加载一些图, 避免反复重建, 设为全局变量.
     */
    int             LargeAvatarWidth;

    ImageView                   animitionCover;         //动画头像封面层
    RelativeLayout              animitionBelow;         //动画底部层
    Bitmap                      cacheLargeAvatar;       //大头像对象
    Bitmap                      cacheSmallAvatar;       //小头像对象
    Bitmap                      scalingBitmapCover;     //过渡图像对象, 覆盖在动画上层
    Bitmap                      scalingBitmapBelow;     //过渡图像对象, 覆盖在动画底层
    /**
     * Ratio of screen width to 50dp. For example, a 1080 px wide screen at density 3 gives 1080 /
     * 150 = 7.2, and the cover animation then runs from 7.2 to 10.8.
     */
    float                       scaleSize;              //缩放比例
    /**
     * Set when scaleAvatarAnimation starts and cleared when it ends; loadAvatarWithScaleEffection
     * returns early while it is set.
     */
    boolean                     isScaleing = false;     //是否处于动画执行阶段
    /**
     * Once true, loadAvatarWithScaleEffection stops starting the scale and only resets the
     * background, and only after isExtendFinish is also true.
     */
    boolean                     isScalFinish = false;   //头像扩大过程完成
    boolean                     isExtendFinish = false; //封面大图扩散完成.

    Context                     mContext;

    /**
     * Delegates with null attributes, so inflation and wiring match the XML constructor.
     */
    public LargeUserInfoItemSelf(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this view before init, because init looks up its children;
     * mContext is set first because init and updateLayouts read it.
     */
    public LargeUserInfoItemSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.new_udetail_info_self, this);
        init();
    }

    /**
     * Finds the child views, styles the two text views and attaches the click listeners, then sets
     * icons and sizes. It must run after inflation.
     */
    public void init(){
        userBirth                       = (UserBirthView)findViewById(R.id.udetail_birth_view);
        musicStyle                      = (MusicStyle)findViewById(R.id.udetail_interest_music_style);
        tv_username                     = (TextView)findViewById(R.id.udetail_uname);
        tv_description                  = (TextView)findViewById(R.id.udetail_description);
        UIHelper.InitTextView(mContext, tv_username, 1, 22.5f, cfg_Font.FontColor.WHITE, "");
        UIHelper.InitTextView(mContext, tv_description, 3, 11.0f, cfg_Font.FontColor.WHITE, "");

        magicButton1                    = (RelativeLayout)findViewById(R.id.udetail_maigic_button1);
        magicButton2                    = (RelativeLayout)findViewById(R.id.udetail_maigic_button2);
        magicButtonImageView1           = (ImageView)findViewById(R.id.udetail_maigic_button1_image);
        magicButtonImageView2           = (ImageView)findViewById(R.id.udetail_maigic_button2_image);
        magicButtonImageTitle1          = (ImageView)findViewById(R.id.udetail_maigic_button1_title);
        magicButtonImageTitle2          = (ImageView)findViewById(R.id.udetail_maigic_button2_title);

        img_gender                      = (ImageView) findViewById(R.id.udetail_gender);
        animitionCover                  = (ImageView)findViewById(R.id.new_udetail_info_animition_cover_part);
        animitionBelow                  = (RelativeLayout)findViewById(R.id.new_udetail_info_animition_below_part);
        clound                          = (RelativeLayout)findViewById(R.id.udetail_clound);

        // The cloud is always visible on this page.
        clound.setVisibility(View.VISIBLE);

        /*
         * 在用户自己的页面中，按钮1对应的是编辑，而按钮2对应的是设置
         */
        magicButton1.setOnClickListener(new View.OnClickListener() {

            // Button 1 plays the avatar animation on its icon and hands it a page-switch message
            // with code 39. message_queue comes from register, so register should be called before
            // the user can tap.
            @Override
            public void onClick(View v) {
                AnimationHelper.addAvatarAnimation(magicButtonImageView1, message_queue, DataHelper.getPageSwitchMsg(message_queue, 39, null));
            }
        });

        // Only the no-argument onClick of the callback does work; the View overload is left empty.
        magicButton2.setOnClickListener(new WrapperClickListener(new ClickCallback() {

            @Override
            public void onClick(View v) {

            }

            @Override
            public void onClick() {
                //切换到设置页面
                AnimationHelper.addAvatarAnimation(magicButtonImageView2, message_queue, DataHelper.getPageSwitchMsg(message_queue, 55, null));
            }
        }));

        // The surrounding area posts the same code-55 switch, so tapping it behaves like tapping
        // button 2.
        findViewById(R.id.udetail_maigic_button2_area).setOnClickListener(new WrapperClickListener(new ClickCallback() {

            @Override
            public void onClick(View v) {

            }

            @Override
            public void onClick() {
                //切换到设置页面
                AnimationHelper.addAvatarAnimation(magicButtonImageView2, message_queue, DataHelper.getPageSwitchMsg(message_queue, 55, null));
            }
        }));

        /**
         * 云彩元素,点击以后切换页面
         */
        clound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cloud sends its code-99 switch only after a handler has been registered.
                if (message_queue != null) {
                    AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 99, null));
                }
            }
        });

        // Both calls use fields assigned above, so they must follow the findViewById calls.
        initResources();
        updateLayouts();

        /*
         * 信息区域的点击, 有详细信息时发送页面切换消息。
         */
        findViewById(R.id.udetail_info_area).setOnClickListener(new OnClickListener() {

            // Sends code 93 straight to the handler, with no animation, carrying hoster under
            // KEY_UID. It does this only when detail data exists and a handler is registered.
            @Override
            public void onClick(View v) {
                if(hasDetailInfo && message_queue != null){
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(cfg_key.KEY_UID, hoster);
                    message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 93, params));
                }

            }
        });
    }

    /**
     * 初始化图片资源
     */
    public void initResources(){

        // Fixed icons for this page: button 1 shows the profile/edit images and button 2 shows the
        // settings images.
        magicButtonImageView2.setImageResource(R.drawable.icon_udetail_setting);
        magicButtonImageTitle2.setImageResource(R.drawable.title_new_udetail_setting);
        magicButtonImageView1.setImageResource(R.drawable.icon_udetail_profile);
        magicButtonImageTitle1.setImageResource(R.drawable.title_new_udetail_edit_setting);
    }

    /*
     * 像素适配,根据屏幕宽度动态调整, 保证所有机型的适配效果.
     */
    public void updateLayouts(){
        // Makes the upper and lower layers squares of screen width, with the lower one pinned to
        // the bottom. The name sits 5dp above the vertical middle and the gender icon 2dp below
        // it. For example, at 1080 px and density 3 the name margin is 540 - 15 = 525 and the
        // gender margin is 540 + 6 = 546. Any exception, such as unexpected layout params, is
        // swallowed and printed only in debug.
        try {
            //大布局
            LargeAvatarWidth    = cfg_Device.getWidth(mContext);
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LargeAvatarWidth, LargeAvatarWidth);
            findViewById(R.id.new_udetail_info_layout_upper).setLayoutParams(fparams);
            fparams = new FrameLayout.LayoutParams(LargeAvatarWidth, LargeAvatarWidth);
            fparams.gravity = Gravity.BOTTOM;
            findViewById(R.id.new_udetail_info_layout_lower).setLayoutParams(fparams);

            //名字
            RelativeLayout.LayoutParams rparams       = (RelativeLayout.LayoutParams)tv_username.getLayoutParams();
            rparams.topMargin                         = LargeAvatarWidth/2 - DataHelper.dip2px(mContext, 5);
            tv_username.setLayoutParams(rparams);

            //性别图标
            rparams = (RelativeLayout.LayoutParams)img_gender.getLayoutParams();
            rparams.topMargin = LargeAvatarWidth/2 + DataHelper.dip2px(mContext, 2);
            img_gender.setLayoutParams(rparams);

        }catch (Exception e){
            if(lg.isDebug())e.printStackTrace();
        }
    }

    /**
     * Stores the handler that receives page-switch messages, together with a tag.
     */
    public void register(Handler msgQ, String tag_){
         message_queue  = msgQ;
         tag            = tag_;
    }

    /**
     * 设置个人详细信息数据
     * @param data
     */
    public void setData(HashMap<String, Object> data, boolean isFling, boolean isAtTop){

        // Any exception from a missing or wrongly typed entry is swallowed, leaving the fields set
        // so far in place.
        try {
            /*
             * hoster是存储的用户ID，根据这个值就可以找到头像，用户信息等等。
             */
            String uid              = (String) data.get(cfg_key.KEY_UID);
            // hoster is assigned before updateAvatar, because every avatar lookup reads it.
            hoster                  = uid;

            //重置动画和头像
            loadSmallAvatarSuccess  = false;
            // Clearing the flags and the background stops the previous user's avatar from
            // lingering and lets updateAvatar load again.
            loadAvatarSuccess       = false;
            findViewById(R.id.new_udetail_info_layout).setBackgroundDrawable(null);
            
            updateAvatar(isAtTop);

            //装配音乐品味和生日数据
            hasDetailInfo |= musicStyle.setData(data);
            // Each widget returns whether it took data; the results are OR-ed into hasDetailInfo.
            hasDetailInfo |= userBirth.setData(data);

            String username     = (String) data.get(cfg_key.KEY_UNAME);
            String motto        = "";
            String gender       = "";

            // Description and gender are optional and default to empty strings.
            if (data.containsKey(cfg_key.KEY_DESCRIPTION))
                motto = (String) data.get(cfg_key.KEY_DESCRIPTION);

            if (data.containsKey(cfg_key.KEY_GENDER))
                gender = (String) data.get(cfg_key.KEY_GENDER);

            // The male icon is shown only when gender equals KEY_MALE; an empty, missing or other
            // value gives the female icon.
            AssignmentNameAndMotto(username, motto, (!DataHelper.IsEmpty(gender) && gender.equals(cfg_key.KEY_MALE)) ? true : false);
        }catch (Exception e){
            if(lg.isDebug())e.printStackTrace();
        }
    }

    /**
     * 回收图片资源
     */
    public void recycle(){
        // Releases the four bitmaps and drops the references, clears both load flags so the next
        // updateAvatar reloads, and blanks the cover and gender images. The animation-progress
        // flags are left as they are.
        GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar);
        GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
        GabageCollectionHelper.ReleaseBitmap(scalingBitmapCover);
        GabageCollectionHelper.ReleaseBitmap(scalingBitmapBelow);
        cacheLargeAvatar    = null;
        cacheSmallAvatar    = null;
        scalingBitmapCover  = null;
        scalingBitmapBelow  = null;
        loadSmallAvatarSuccess = false;
        loadAvatarSuccess   = false;
        animitionCover.setImageBitmap(null);
        animitionCover.setBackgroundResource(0);
        img_gender.setImageResource(0);
    }

    /**
     * 触发更新当前头像的动作
     * @param isAtTop
     */
    public void updateAvatar(boolean isAtTop){
        // When the view is not at the top, the cover bitmap is dropped and hidden, and
        // resetBelowAvatar shows a static background instead of the animation.
        if(!isAtTop){
            GabageCollectionHelper.ReleaseBitmap(scalingBitmapCover);
            scalingBitmapCover = null;
            animitionCover.setVisibility(View.GONE);
            //执行删除头像的动作
            resetBelowAvatar();
        }else if(!loadAvatarSuccess && !DataHelper.IsEmpty(hoster) && UserInfoPool.isContainUser(hoster)){
            loadAvatarWithScaleEffection();
        }
    }

    public void loadAvatarWithScaleEffection(){
        // A scale already in progress is not restarted.
        if(isScaleing)return;  //if is scaling now, not load
        String imgkey = UserInfoPool.getUserInfo(hoster).getAvatar();
        // The default-head key never animates; it goes straight to the background reset.
        if(!imgkey.equals(cfg_key.KEY_DEFAULT_HEAD)){

            // On the first pass the avatar is scaled. After the scale has finished, the background
            // is reset only once the cover has expanded; between those two points nothing happens
            // here, because scaleCoverAnimation calls resetBelowAvatar itself.
            if(!isScalFinish){
                scaling();
            }else if(isExtendFinish){
                resetBelowAvatar();
            }
        }else{
            resetBelowAvatar();
        }
    }

    /**
     * 重置头像背景为默认资源
     */
    public void resetBelowAvatarByDefaultColor(){
        // Sets the square default avatar resource for the default-head key as the whole layout
        // background.
        findViewById(R.id.new_udetail_info_layout).
                setBackgroundDrawable(MuzzikMemoCache.getResource(mContext, UIHelper.getDefaultSqureAvatarResId(cfg_key.KEY_DEFAULT_HEAD)));
    }

    public void resetBelowAvatar(){
        // Does nothing once a large avatar has been handled; otherwise it hides the lower
        // animation layer.
        if(!loadAvatarSuccess){
            GabageCollectionHelper.ReleaseBitmap(scalingBitmapBelow);
            animitionBelow.setVisibility(View.GONE);
            //if default head imgkey is default then dont load large again.
            String imagkey = UserInfoPool.getUserInfo(hoster).getAvatar();
            // With the default-head key, the default resource is used and no files are read.
            if(imagkey.equals(cfg_key.KEY_DEFAULT_HEAD)){
                resetBelowAvatarByDefaultColor();
            }else{
                GabageCollectionHelper.ReleaseBitmap(scalingBitmapBelow);
                scalingBitmapBelow = null;
                animitionBelow.setVisibility(View.GONE);
                // The large avatar may be in two places, the avatar cache dir and the user's own
                // dir; both paths are the avatar key plus the large-avatar suffix.
                String cachDir = UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR;
                String myDir   = UserProfile.getMyDir()     + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR;

                /**
                 * 需要判断原比较文件是否存在，如果有一个不存在，则同步。
                 * 如果都不存在，则读取原小图
                 */
                boolean isCacheDirExist = FileHelper.isFileExist(cachDir);
                // Both existence checks are read before any copying, so the copy direction below
                // depends on the state before this call.
                boolean isMyDirExist    = FileHelper.isFileExist(myDir);

                if(lg.isDebug()){
                    lg.i(lg.fromHere(), "onSuccess", "isCacheDirExist:" + isCacheDirExist + " isMyDirExist:" + isMyDirExist);
                }

                // If either file exists, it is copied to the missing location so that both exist.
                // The file is then decoded at width x width unless a bitmap is already cached.
                if(isCacheDirExist || isMyDirExist){
                    //同步文件
                    if(!isMyDirExist)DataHelper.copyFile(cachDir, myDir);
                    if(!isCacheDirExist)DataHelper.copyFile(myDir, cachDir);
                    // The load uses hoster, the avatar key and LargeAvatarWidth for both
                    // dimensions.
                    if(cacheLargeAvatar == null)  cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster, UserInfoPool.getUserInfo(hoster).getAvatar(), LargeAvatarWidth, LargeAvatarWidth);
                    if(cacheLargeAvatar != null){
                        findViewById(R.id.new_udetail_info_layout).
                                setBackgroundDrawable(new MuzzikBitmapDrawable(cacheLargeAvatar));
                    }else{
                        if(lg.isDebug())lg.i(lg.fromHere(), "OnSuccess", "cacheLargeAvatar is NULL");
                    }
                    // The flag is set after the attempt, so later calls skip this branch.
                    loadAvatarSuccess = true;
                }else{
                    /*
                     * 查阅一下原小头像是否存在，存在则直接加载，同时发送Service到后台开始处理下载
                     */
                    cacheSmallAvatar = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar(),
                            DataHelper.dip2px(mContext, 50.0f),
                            DataHelper.dip2px(mContext, 50.0f));

                    // With no large file, a 50dp small avatar (when present) serves as the
                    // placeholder background while the large one is fetched.
                    if(cacheSmallAvatar != null){
                        findViewById(R.id.new_udetail_info_layout).
                                setBackgroundDrawable(new MuzzikBitmapDrawable(cacheSmallAvatar));
                    }

                    //加载大头像Service
                    Bundle bundle = new Bundle();
                    // Asks BackgroundService to download the large avatar for this uid and avatar
                    // key; loadAvatarSuccess stays false, so a later call reads the file again.
                    bundle.putInt(cfg_key.KEY_OPERATECODE, cfg_Operate.OperateType.DOWNLOAD_LARGE_AVATAR);
                    bundle.putString(cfg_key.KEY_UID, hoster);
                    bundle.putString(cfg_key.KEY_IMAGE, UserInfoPool.getUserInfo(hoster).getAvatar());
                    BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.DOWNLOAD_LARGE_AVATAR, bundle));
                }
            }
    	}
    }

    /**
     * 放大头像的过程
     * 根据本地大头像文件是否存在, 加载大头像或小头像, 加载成功后播放放大动画。
     */
    public void scaling(){
        // The choice depends only on whether the large file is in the avatar cache dir. The
        // animation starts only if a round bitmap was placed in the lower layer.
        boolean isLoadSuccess;
        if(!FileHelper.isFileExist(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar() + cfg_key.KEY_LARGE_AVATAR)){
        	isLoadSuccess = animitionPartLoadSmallAvatar();
        }else{
        	isLoadSuccess = animitionPartLoadLargeAvatar();
        }

        if(isLoadSuccess){
        	scaleAvatarAnimation();
        }
    }
    
    /**
     * Replaces the cached large avatar with a fresh width x width decode, rounds it and sets it as
     * the lower layer's background. An OutOfMemoryError during rounding is caught and yields
     * false.
     */
    public boolean animitionPartLoadLargeAvatar(){
    	boolean ret = false;
        GabageCollectionHelper.ReleaseBitmap(cacheLargeAvatar);
        cacheLargeAvatar = ImageStore.loader.loadLargeAvatar(hoster, UserInfoPool.getUserInfo(hoster).getAvatar(), LargeAvatarWidth, LargeAvatarWidth);
        if(cacheLargeAvatar != null && !cacheLargeAvatar.isRecycled()){
            try {
                scalingBitmapBelow = ImgHelper.getRoundBitmapWithOutWhiteRound(UserInfoPool.getUserInfo(hoster).getAvatar(), cacheLargeAvatar, false);
                animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(scalingBitmapBelow));
                ret = true;
            } catch (OutOfMemoryError e) {
                if(lg.isDebug())e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns true only when a round bitmap ends up as the lower layer's background.
     */
    public boolean animitionPartLoadSmallAvatar(){
    	boolean ret = false;
        GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
        /*
         * 在加载小头像时,先判断圆图是否已存在, 这样就少了一次生成圆图
         */
        scalingBitmapBelow = ImageStore.loader.tryToLoadRoundAvatarleFromLocal(UserInfoPool.getUserInfo(hoster).getAvatar());

        // If no round avatar is stored, the 50dp small avatar is decoded and rounded, and the
        // square source is released afterwards.
        if(scalingBitmapBelow == null){
            cacheSmallAvatar = ImageStore.loader.tryToLoadImageFromLocal(UserProfile.getAvatarDir() + UserInfoPool.getUserInfo(hoster).getAvatar(), DataHelper.dip2px(mContext, 50.0f), DataHelper.dip2px(mContext, 50.0f));
            if(cacheSmallAvatar != null){
                try {
                    scalingBitmapBelow = ImgHelper.getRoundBitmapWithOutWhiteRound(UserInfoPool.getUserInfo(hoster).getAvatar(), cacheSmallAvatar, false);
                    GabageCollectionHelper.ReleaseBitmap(cacheSmallAvatar);
                } catch (OutOfMemoryError e) {
                    if(lg.isDebug())e.printStackTrace();
                }
            }
        }

        if(scalingBitmapBelow != null){
            try {
                animitionBelow.setBackgroundDrawable(new MuzzikBitmapDrawable(scalingBitmapBelow));
                ret = true;
            } catch (OutOfMemoryError e) {
                if(lg.isDebug())e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 开始播放封面扩散效果
     */
    public void scaleCoverAnimation(){
    	// The full avatar background is laid underneath first, so it shows as the cover expands.
    	resetBelowAvatar(); //if has small avatar, scaling the small avatar.
        // The cover grows from scaleSize to 1.5 times that in 140 ms, linearly, around its centre.
        // Fill-after keeps the final size.
        float scale = (float) (scaleSize * 1.5);
        ScaleAnimation coverAnimation = new ScaleAnimation(scaleSize, scale, scaleSize, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        coverAnimation.setDuration(140);
        coverAnimation.setInterpolator(new LinearInterpolator());
        coverAnimation.setFillAfter(true);
        coverAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //release cover
                animitionCover.setImageBitmap(null);
                // When the cover finishes, its bitmap is cleared and released, and isExtendFinish
                // lets later loads go straight to the background reset.
                GabageCollectionHelper.ReleaseBitmap(scalingBitmapCover);
                scalingBitmapCover = null;
                isExtendFinish = true;
            }
        });

        // The cover is built at 50dp, the same base size as the avatar, so scaleSize maps it to
        // screen width.
        scalingBitmapCover = ImgHelper.makeUdetailAvatarCover(DataHelper.dip2px(mContext, 50.0f));
        if(scalingBitmapCover != null) animitionCover.setImageBitmap(scalingBitmapCover);
        animitionCover.startAnimation(coverAnimation);
    }

    /**
     * 播放头像放大的效果
     */
    public void scaleAvatarAnimation(){
        // Marked before anything else so a second load cannot start a parallel scale.
        isScaleing = true;
        //计算缩放比例scaleSize, 根据需求定动画的最终要的大小, 用来计算相对于原大小来说的缩放比例.
        scaleSize = (float) (LargeAvatarWidth * 1.0/DataHelper.dip2px(mContext, 50.0f)*1.0);
        // The lower layer grows from 1.0 to scaleSize in 300 ms around its centre. Fill-after
        // keeps it enlarged after the animation ends.
        ScaleAnimation belowAnimation = new ScaleAnimation(1.0f, scaleSize, 1.0f, scaleSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        belowAnimation.setDuration(300);
        belowAnimation.setInterpolator(new LinearInterpolator());
        belowAnimation.setFillAfter(true);
        belowAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {

            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the in-progress flag is cleared and the finish flag set, then the
                // cover animation is chained.
                isScaleing = false;
                isScalFinish = true;
                //start cover animation.
                scaleCoverAnimation();
            }
        });
        animitionBelow.startAnimation(belowAnimation);
    }

    /**
     * Writes name and motto as given; isMale picks between exactly two gender icons.
     */
    public void AssignmentNameAndMotto(String username, String motto, boolean isMale){
        tv_username.setText(username);
        tv_description.setText(motto);
        if(isMale){
            img_gender.setImageResource(R.drawable.icon_udetail_male);
        }else{
            img_gender.setImageResource(R.drawable.icon_udetail_female);
        }
    }
}
