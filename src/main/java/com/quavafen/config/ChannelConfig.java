/*
 * Holds this build's fixed channel number.
 */
package com.quavafen.config;

/**
 * Distribution channel of this build.
 */
public class ChannelConfig {

    public static final int CHANNEL = 1;
}
