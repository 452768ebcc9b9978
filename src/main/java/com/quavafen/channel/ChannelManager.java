/*
 * Process-wide holder of the channel number that getPhead sends; it is 0 until setChannel runs.
 */
package com.quavafen.channel;

import android.content.Context;

/**
 * Keeps the app's channel number (sent in the request phead).
 */
public class ChannelManager {

    private static ChannelManager instance;

    private int channel;

    /**
     * Created on first call; every later caller gets the same instance.
     */
    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }
}
