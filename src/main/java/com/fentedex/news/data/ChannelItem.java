package com.fentedex.news.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live channel list, the chosen channel's index and each channel's last refresh time.
 */
public class ChannelItem {
    private static List<ChannelData> channelItems = new ArrayList<>();
    private static int chosenChannel;
    private static final Map<String, Long> times = new HashMap<>();

    public static List<ChannelData> getChannelItems() {
        return channelItems;
    }

    public static void setChannelItems(List<ChannelData> items) {
        channelItems = items;
    }

    public static int getChosenChannel() {
        return chosenChannel;
    }

    public static void setChosenChannel(int index) {
        chosenChannel = index;
    }

    /**
     * Last refresh time in ms, 0 for a channel never refreshed.
     */
    public static long getTime(String channelId) {
        Long time = times.get(channelId);
        return time == null ? 0L : time;
    }

    public static void setTime(String channelId, long time) {
        times.put(channelId, time);
    }
}
