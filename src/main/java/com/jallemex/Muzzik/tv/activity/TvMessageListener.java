package com.jallemex.Muzzik.tv.activity;

import android.os.Message;

/**
 * Receives messages to post: an empty one chosen by an int key, or a prepared Message to
 * broadcast.
 */
public interface TvMessageListener {
    public void PostEmptyMessage(int key);
    public void PostBrocastMessage(Message msg);
}
