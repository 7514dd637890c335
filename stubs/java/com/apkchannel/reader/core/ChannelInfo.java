package com.apkchannel.reader.core;

import java.util.Map;

/**
 * Stand-in for an APK channel reader SDK's result type that no registry serves: the channel an
 * APK was packed for and the extra entries packed with it.
 */
public class ChannelInfo {

    public final String channel;
    public final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }
}
