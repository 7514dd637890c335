package com.apkchannel.reader.core;

import java.util.Map;

/**
 * Stand-in for the apk channel reader SDK (com.apkchannel.reader): the distribution channel an APK
 * was packaged for, with any extra entries written next to it.
 */
public final class ChannelInfo {

    public final String channel;

    public final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }
}
