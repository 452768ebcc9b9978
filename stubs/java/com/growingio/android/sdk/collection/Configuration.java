package com.growingio.android.sdk.collection;

/**
 * Stand-in for the GrowingIO analytics SDK's start configuration (the real SDK is not served here).
 * Keeps the values the app sets.
 */
public class Configuration {

    public boolean useId;
    public boolean trackAllFragments;
    public String channel;
    public boolean debugMode;

    public Configuration useID() {
        useId = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
