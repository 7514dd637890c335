/*
 * A video-list item made Parcelable by hand. The nullable Long fields, and the publisher
 * (PublisherData is not Parcelable), are each written behind a marker byte: 0 for null, or 1
 * followed by the value. The Parcel constructor reads those markers back in the same sequence, and
 * CREATOR is the framework's entry point for rebuilding instances. No equals or hashCode is
 * defined, so instances compare by identity.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ListVideo implements Parcelable {
    //视频的索引信息
    public String id;
    public String title;
    public PublisherData publisher;
    public String videoUrl;

    //视频封面url地址列表
    public List<String> coverUrls;
    public String duration;//视频时长
    public String releaseTime;//视频发布时间
    //评论，点赞的部分信息
    public String commentId;
    public Long commentNum;//评论数量
    public Long likeNum;//点赞数量

    public String topicId;//话题
    public int contentType;
    public int height;
    public int width;

    public String like;
    public Long postTime;
    public Long durationNum;
    public Long size;//文件大小
    public ListVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores no field names, so this write order is the read order in the Parcel
        // constructor; any change must be mirrored there.
        dest.writeString(this.id);
        dest.writeString(this.title);
        // PublisherData is not Parcelable: a presence byte, then its name and logo.
        if (this.publisher == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.publisher.name);
            dest.writeString(this.publisher.logo);
        }
        dest.writeString(this.videoUrl);
        dest.writeStringList(this.coverUrls);
        dest.writeString(this.duration);
        dest.writeString(this.releaseTime);
        dest.writeString(this.commentId);
        // A null Long cannot go through writeLong, because unboxing it would throw; hence the
        // marker. For example, commentNum 12 writes 1 then 12, while null writes only 0.
        if (this.commentNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.commentNum);
        }
        if (this.likeNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.likeNum);
        }
        dest.writeString(this.topicId);
        // The primitive ints need no marker; a field that was never set is simply written as 0.
        dest.writeInt(this.contentType);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        // writeString handles null on its own, so the string fields need no marker.
        dest.writeString(this.like);
        if (this.postTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.postTime);
        }
        if (this.durationNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.durationNum);
        }
        if (this.size == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.size);
        }
    }

    /**
     * Must consume exactly what writeToParcel wrote, in the same order. A skipped or extra marker
     * read shifts every later field.
     */
    protected ListVideo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        // A 0 marker leaves publisher null; otherwise a new PublisherData is filled with name and
        // then logo, matching the write order.
        if (in.readByte() != 0) {
            this.publisher = new PublisherData();
            this.publisher.name = in.readString();
            this.publisher.logo = in.readString();
        }
        this.videoUrl = in.readString();
        // A list written as null comes back null, not empty.
        this.coverUrls = in.createStringArrayList();
        this.duration = in.readString();
        this.releaseTime = in.readString();
        this.commentId = in.readString();
        // A 0 marker restores null rather than 0, so a missing count stays distinct from a zero
        // count.
        if (in.readByte() == 0) {
            this.commentNum = null;
        } else {
            this.commentNum = in.readLong();
        }
        if (in.readByte() == 0) {
            this.likeNum = null;
        } else {
            this.likeNum = in.readLong();
        }
        this.topicId = in.readString();
        this.contentType = in.readInt();
        this.height = in.readInt();
        this.width = in.readInt();
        this.like = in.readString();
        if (in.readByte() == 0) {
            this.postTime = null;
        } else {
            this.postTime = in.readLong();
        }
        if (in.readByte() == 0) {
            this.durationNum = null;
        } else {
            this.durationNum = in.readLong();
        }
        if (in.readByte() == 0) {
            this.size = null;
        } else {
            this.size = in.readLong();
        }
    }

    public static final Parcelable.Creator<ListVideo> CREATOR = new Parcelable.Creator<ListVideo>() {
        @Override
        public ListVideo createFromParcel(Parcel source) {
            return new ListVideo(source);
        }

        @Override
        public ListVideo[] newArray(int size) {
            return new ListVideo[size];
        }
    };
}
