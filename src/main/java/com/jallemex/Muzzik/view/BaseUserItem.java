/*
 * Shows one user row with an avatar, a name, a follow button and an optional section header above
 * the row. setData binds a row from a map, and when the name is missing it fills in the name and
 * avatar from cached user-detail JSON, writing them back into that map. The header is hidden when
 * this row's type and title match the lastType and lastTitle of the previous row. register must
 * run before setData, because the handler and tag it stores are handed to the follow button.
 * updateAvatar redraws the avatar from the uid and uimg that the last bind stored.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.ui.UIHelper;

public class BaseUserItem extends RelativeLayout
{
        ImageView avatar;
        TextView name;
        TextView tv_title;
    UlistFollowButton btn;
    Context mContext;
    RelativeLayout catalog;

    /**
     * Passed to Operate on every follow click; it stays null until register is called.
     */
    String tag;
    OnClickListener followClickListener;
    String uid;
    String uimg;

    /**
     * Handed to btn.init inside setData, so a row bound before register gives the button a null
     * handler.
     */
    Handler message_queue;

        public BaseUserItem(Context context)
        {
                this(context, null);
        }
        public BaseUserItem(Context context, AttributeSet attrs)
        {
                super(context, attrs);
            mContext = context;
                LayoutInflater.from(getContext()).inflate(R.layout.base_user_item, this);
                init();
        }

    public void addClickEffition()
    {
        // Applies the pressed-state background only when the inflated layout has this id;
        // otherwise nothing happens.
        if(findViewById(R.id.layout) != null)
            ((RelativeLayout)findViewById(R.id.layout)).setBackgroundResource(R.drawable.selector_base);
    }

    public void register(Handler m,String t)
    {
        message_queue = m;
        tag = t;
    }

        private void init()
        {
                tv_title = (TextView) findViewById(R.id.title);
                name = (TextView) findViewById(R.id.name);
                avatar = (ImageView) findViewById(R.id.avatar);
            btn = (UlistFollowButton) findViewById(R.id.btn);
            catalog = (RelativeLayout)findViewById(R.id.catalog);

            RelativeLayout l = (RelativeLayout) findViewById(R.id.avatar_small_area);
            // The small avatar area is set to 70 by 59.5 dp, converted to pixels for the screen
            // density; the params object is changed in place.
            RelativeLayout.LayoutParams params = (LayoutParams)l.getLayoutParams();
            params.width = DataHelper.dip2px(mContext, 70);
            params.height = DataHelper.dip2px(mContext, 59.5f);

            tv_title.setTextColor(Color.rgb(85 , 85, 85));

            // The clicked view is cast to UlistFollowButton, so this listener fits only that
            // button type.
            followClickListener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((UlistFollowButton)v).Operate(tag);
                }
            };
            btn.setOnClickListener(followClickListener);

        }

        public int updateAvatar()
        {
                // Precedence is the stored uimg if non-empty, then the pool's avatar if the pool
                // holds uid, and otherwise uimg again (empty); the IninAvatar result is returned.
                return !DataHelper.IsEmpty(uimg) ? UIHelper.IninAvatar(avatar, uid, uimg)
                                : (UserInfoPool.isContainUser(uid) ? UIHelper.IninAvatar(avatar, uid,
                                                UserInfoPool.getUserInfo(uid).getAvatar()) : UIHelper.IninAvatar(avatar, uid, uimg));
        }

        public void setData(HashMap<String, Object> data,String lastType,String lastTitle)
        {
            boolean needShowTitle = true;
            if(data != null)
            {
                // This local uid shadows the field until it is copied over below.
                String uid = (String)data.get(cfg_key.KEY_UID);
                String username = (String)data.get(cfg_key.KEY_UNAME);

                // The avatar is drawn from the map value before any cache lookup; a cache hit
                // below updates uimg but not this image, and updateAvatar picks up the new value.
                UIHelper.IninAvatar(avatar,uid,(String)data.get(cfg_key.KEY_AVATAR));

                this.uid = uid;
                this.uimg = (String)data.get(cfg_key.KEY_AVATAR);

                try
                {
                    if(DataHelper.IsEmpty(username))
                    {
                        String cache = ConfigHelper.ReadConfig(cfg_cache.cacheUserDetail,mContext,uid);

                        if(DataHelper.IsEmpty(cache))
                        {
                            // Nothing is cached yet, so a cache fill is requested and the rest
                            // of the row is bound without a name.
                            CacheHelper.checkUserInfoCache(mContext,uid);
                        }

                        UserDetailAckData ackData = new UserDetailAckData();

                        // A null from GetData means the cached JSON did not parse into detail
                        // data; on success the name and avatar go back into the caller's map, so
                        // rebinding the same map skips this lookup.
                        if(!DataHelper.IsEmpty(cache) && ackData.GetData(new JSONObject(cache)) != null)
                        {
                            data.put(cfg_key.KEY_UNAME,ackData.GetValuefromKey(cfg_key.KEY_UNAME));
                            data.put(cfg_key.KEY_AVATAR,ackData.GetValuefromKey(cfg_key.KEY_AVATAR));

                            username = ackData.GetValuefromKey(cfg_key.KEY_UNAME);
                            this.uimg = ackData.GetValuefromKey(cfg_key.KEY_AVATAR);
                        }

                    }
                }
                catch (Exception e)
                {
                    // A JSON parse failure or a bad cast lands here, and the row goes on binding
                    // with the name it has, which may be empty.
                    if(lg.isDebug()){e.printStackTrace();}
                }


                UIHelper.InitTextView(mContext,name,1,15,cfg_Font.FontColor.HeroList.FONT_COLOR_NAME,username);

                if (UserProfile.getId().equals(uid))
                {
                    // INVISIBLE keeps the button's space, so rows for the signed-in user keep the
                    // same layout as other rows.
                    btn.setVisibility(View.INVISIBLE);
                }
                else
                {
                    btn.setVisibility(View.VISIBLE);
                    try
                    {
                        // A follow or fan value of a type other than Boolean makes the cast throw;
                        // it is caught below and the button stays visible but uninitialised.
                        btn.init(message_queue, uid , (Boolean) data.get(cfg_key.KEY_ISFOLLOW), (Boolean) data.get(cfg_key.KEY_ISFANS),R.drawable.icon_userlist_follow,R.drawable.icon_userlist_unfollow);
                        btn.setTag(uid);
                    }
                    catch (Exception e)
                    {
                        if(lg.isDebug())
                        {
                            e.printStackTrace();
                            lg.i(lg.fromHere(),lg._FUNC_(),"" + data.toString());
                        }
                    }
                }

                if(data.containsKey(cfg_key.KEY_TYPE))
                {
                    String type = (String)data.get(cfg_key.KEY_TYPE);

                    // Rows that are not artist rows compare against the fixed default title, so
                    // consecutive rows of the same non-artist type share one header.
                    String title = cfg_key.KEY_DEFAULT;

                    if(type.equals(cfg_key.KEY_ARTIST))
                    {
                        title = (String)data.get(cfg_key.KEY_ARTIST);
                    }

                    // Example: the previous row was an artist row titled A and this row is an
                    // artist row titled A, so the header is hidden; a title of B shows it again.
                    if(type.equals(lastType) && title.equals(lastTitle))
                        needShowTitle = false;

                    catalog.setVisibility(needShowTitle?VISIBLE:GONE);

                    if(needShowTitle)
                    {
                        if(type.equals(cfg_key.KEY_ARTIST))
                        {
                            // Artist rows get a fixed prefix followed by the artist title; every
                            // other type gets a second fixed heading.
                            tv_title.setText("他们也喜欢" + title);
                        }
                        else
                        {
                            tv_title.setText("系统推荐");
                        }
                    }
                }
                else
                {
                    catalog.setVisibility(GONE);
                }

            }
        }

    /**
     * Binds only when the pool holds the user with a non-empty avatar; otherwise it asks for a
     * cache fill and leaves the row and the uid field as they were.
     */
    public void setDataForChose(HashMap<String, Object> data)
    {
        if(data != null)
        {
            String uid = (String)data.get(cfg_key.KEY_UID);

            if(UserInfoPool.isContainUser(uid) && !DataHelper.IsEmpty(UserInfoPool.getUserInfo(uid).getAvatar()))
            {
                String username = UserInfoPool.getUserInfo(uid).getName();

                UIHelper.IninAvatar(avatar,uid, UserInfoPool.getUserInfo(uid).getAvatar());

                this.uid = uid;
                // The stored image comes from the map, not from the pool avatar drawn just above,
                // so updateAvatar may show a different image.
                this.uimg = (String)data.get(cfg_key.KEY_AVATAR);

                UIHelper.InitTextView(mContext,name,1,15,cfg_Font.FontColor.HeroList.FONT_COLOR_NAME,username);

                catalog.setVisibility(GONE);
            }
            else
            {
                CacheHelper.checkUserInfoCache(mContext,uid);
            }
        }
    }

    public void hideButton()
    {
        btn.setVisibility(GONE);
    }

    public void recycle()
    {
        // Only the field is cleared; the listener already set on btn stays attached.
        followClickListener = null;
    }


}
