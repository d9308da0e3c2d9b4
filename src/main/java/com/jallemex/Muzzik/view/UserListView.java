/*
 * Groups three recommended-user items from its layout and forwards the handler, list data and
 * avatar refreshes to each of them in the same fixed order.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListView extends RelativeLayout{
    RecommandUserItem user1;
    RecommandUserItem user2;
    RecommandUserItem user3;
    Context mContext;

    public UserListView(Context context){
        this(context, null);
        mContext = context;
    }

    public UserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.user_list_item, this);
        init();
    }

    /**
     * All three items get the same handler.
     */
    public void register(Handler msgQ) {
        user1.register(msgQ);
        user2.register(msgQ);
        user3.register(msgQ);
    }

    private void init(){
        user1 = (RecommandUserItem)findViewById(R.id.user_1);
        user2 = (RecommandUserItem)findViewById(R.id.user_2);
        user3 = (RecommandUserItem)findViewById(R.id.user_3);
    }

    // returns the index after the last item consumed by the three user views
    public int setData(ArrayList<HashMap<String, Object>> data, int start, boolean isFling){
        // Each item starts where the previous one stopped. For example, with start 4 and items
        // consuming 1, 1 and 0 entries, they read from 4, 5 and 6, and the method returns 6.
        int size = 0;
        size += user1.setData(data, start, isFling);
        size += user2.setData(data, start + size, isFling);
        size += user3.setData(data, start + size, isFling);
        return start + size;
    }

    public void updateAvatars() {
        user1.updateAvatars();
        user2.updateAvatars();
        user3.updateAvatars();
    }

    public void forceUpdateAvatars() {
        user1.forceUpdateAvatars();
        user2.forceUpdateAvatars();
        user3.forceUpdateAvatars();
    }
}
