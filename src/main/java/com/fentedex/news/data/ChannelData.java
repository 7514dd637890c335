/*
 * A plain holder for one channel's network id, display name, lock and show flags, image URL and
 * resource id. isNew is transient, so Java serialization skips it.
 */
package com.fentedex.news.data;

/**
 * 频道信息
 */
public class ChannelData {
    //用于网络标识频道的id
    public String channelId;
    //显示的频道名称
    public String channelName;
    public boolean lock;
    public String imgUrl;
    public boolean show;
    //是否是新增的频道
    public transient boolean isNew;
    //资源文件ID
    public int resId;
    /**
     * show, isNew and resId keep their defaults of false, false and 0; only these four fields are
     * set.
     */
    public ChannelData(String channelId, String channelName, boolean lock, String imgUrl) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.lock = lock;
        this.imgUrl = imgUrl;
    }
    public ChannelData() {
    }
    @Override
    public String toString() {
        // Leaves out lock, show and isNew, so two channels that differ only in those print the
        // same.
        return  "channelId=" + channelId +
                ",channelName=" + channelName +
                ",imgUrl=" + imgUrl +
                ",resId=" + resId + "";
    }
}
