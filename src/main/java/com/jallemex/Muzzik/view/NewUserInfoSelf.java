/*
 * Builds a profile screen from a layout holding a user info item, an option panel, a scroll
 * container and a header, and adds pull-to-refresh on top. A caller feeds touch actions and y
 * coordinates into DispatchTouchMessage, which passes them to the header's pull-down handlers and
 * keeps the returned value in state. Releasing while state is 1 calls the refresh listener, and
 * the caller then calls onRefreshComplete to reset the header. setUserInfo keeps the map for
 * getUserInfo and passes it to both children.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jallemex.Muzzik.R;

import java.util.HashMap;

import util.data.lg;

public class NewUserInfoSelf extends LinearLayout {
    String Tag = "NewUserInfoSelf";
    LargeUserInfoItemSelf mySelf;
    UdetailOptionPannel optionPannel;
    Handler message_queue;
    HashMap<String, Object> cacheData;
    Context mContext;

    /**
     * Set only when onRefresh actually reached a listener; onRefreshComplete reads it to decide
     * whether to scroll the container, then clears it.
     */
    private boolean hasRequestNewData = false;// 通知状态位


    public ScrollView container;
    public HeaderViewEx headView;

    private OnRefreshListener refreshListener;
    int startY;
    private boolean isRecored;
    private boolean isRefreshable;// 组件可下拉刷新
    /**
     * Pull-down state, mostly produced by the header's handlers; this class itself only writes 4
     * on completion and only tests for 1 and 2.
     */
    int state;
    int smallImageWidth;

    public NewUserInfoSelf(Context context) {
        this(context, null);
    }

    public NewUserInfoSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.new_userdetail_self,
                this);
        // Runs after inflation because init finds its children in the inflated layout.
        init();
    }

    public void init() {
        mySelf = (LargeUserInfoItemSelf) findViewById(R.id.new_userdetail_self_item);
        optionPannel = (UdetailOptionPannel) findViewById(R.id.new_userdetail_self_option);
        container = (ScrollView) findViewById(R.id.userinfo_containers);

        headView = (HeaderViewEx) findViewById(R.id.header);
        // Order matters: initHeadView measures the header and stores its height, then
        // onRefreshComplete resets the header and sets isRefreshable back to true, and only then
        // can the container be scrolled by the stored height.
        initHeadView();
        onRefreshComplete();
        container.scrollTo(0, headView.getheadContentHeight());

    }

    public void register(Handler msgQ, String Tag) {
        mySelf.register(msgQ, Tag);
        optionPannel.register(msgQ, Tag);
        message_queue = msgQ;
    }

    /**
     * On ACTION_DOWN refreshing is armed only when this layout's own scroll offset is 0; while
     * state is 2, MOVE and UP leave the state unchanged.
     */
    public void DispatchTouchMessage(int action, int event_y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                startY = event_y;
                if (getScrollY() == 0) {// 无滚动，页面拖拉
                    isRefreshable = true;
                } else {
                    isRefreshable = false;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                if (isRefreshable) {
                    if (state != 2) {
                        if (1 == state) {
                            // A release in state 1 starts the refresh before the header maps the
                            // release to its next state.
                            onRefresh();
                        }
                        state = headView.DealWithPullDownActionUp(state);
                    }
                    isRecored = false;
                    headView.UnsetBack();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isRefreshable) {
                    if (2 != state) {
                        // The first MOVE of a gesture resets startY, so the drag distance is
                        // measured from that point rather than from the DOWN point; UP clears
                        // isRecored for the next gesture.
                        if (!isRecored) {
                            isRecored = true;
                            startY = event_y;
                        }

                        state = headView.DealWithPullDownActionMove(state,
                                isRecored, startY, event_y);

                    }
                }
            }
            break;
        }


    }

    // 刷新数据操作
    private void onRefresh() {
        // With no listener set, nothing is requested and hasRequestNewData stays false, so the
        // next completion does not scroll.
        if (refreshListener != null) {
            hasRequestNewData = true;// 已经请求
            refreshListener.onRefresh();
        }
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
        isRefreshable = true;
    }

    // 刷新完成，恢复界面
    public void onRefreshComplete() {
        isRefreshable = true;
        state = 4;
        headView.reset();
        headView.changeHeaderViewByState(state);
        if (hasRequestNewData) {// 请求后需要恢复
            container.scrollTo(0, -(int) container.getScaleY());
            hasRequestNewData = false;
        }

    }

    /**
     * 初始化头布局的方法
     */
    public void initHeadView() {
        measureView(headView);// 固定头布局的规则
        headView.setheadContentHeight(headView.getMeasuredHeight());
        headView.changeHeaderViewByState(0);// 用0来标识不可见，
        isRefreshable = false;
    }

    /**
     * 测量view
     */
    private int measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // Without layout params the child is measured as full width and wrapped height.
        if (p == null) {
            // 使用fill填充整个view的样式
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 测量child的宽和高
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed height is measured exactly, while WRAP_CONTENT and MATCH_PARENT, being negative
        // constants, fall to UNSPECIFIED so the header reports its natural height; for example
        // p.height = 80 gives an EXACTLY 80 spec and WRAP_CONTENT an UNSPECIFIED 0 spec.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
        return childHeightSpec;

    }

    public void setUserInfo(HashMap<String, Object> data, boolean isAtTop) {
        // Stores the caller's map itself, so getUserInfo returns that same object.
        cacheData = data;
        mySelf.setData(data, false, isAtTop);
        optionPannel.setData(data);
    }

    public HashMap<String, Object> getUserInfo() {
        return cacheData;
    }

    //   这里只需要回收一下mySelf所占用的资源。
    public void recycle() {
        recycleAvatar();
    }

    public void recycleAvatar() {
        mySelf.recycle();
    }

    public void updateAvatar(boolean isAtTop) {
        // Failures while refreshing the avatar are swallowed; the stack trace is printed only when
        // lg.isDebug() is true.
        try {
            mySelf.updateAvatar(isAtTop);
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public void updateUI() {

    }

}
