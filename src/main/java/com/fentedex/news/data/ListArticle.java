/*
 * A news-list item that is both a typed adapter row and a Parcelable. getType passes showStyle 0–3
 * through unchanged and maps every other value to -10. equals and hashCode compare the same subset
 * of fields and leave out imgUrls, originUrl, follows and isShowRelatedNews. writeToParcel and the
 * Parcel constructor walk every field in one fixed order, and CREATOR rebuilds instances from that
 * stream.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListArticle extends BaseData implements Parcelable {
    public String id;
    public int showStyle;
    public String title;
    /**
     * Starts as an empty ArticleSource, so code that reads publisher fields after the no-arg
     * constructor gets no null. A publisher that was null when written still comes back null from
     * the parcel.
     */
    public ArticleSource publisher = new ArticleSource();
    public String releaseTime;
    public long postTime;
    public long updateTime;
    //新闻视频评论相关
    public String commentId;
    public int commentNum;
    public int likeNum;
    public String body;
    public List<String> imgUrls;
    public String originUrl;
    public String topicId;// 分类id
    public int contentType;
    public List<String> firstCategories;//新闻相关分类
    public boolean isClicked;// 历史已点击过标记，客户端标识
    public List<FollowLabelData> follows;//不同类型关注
    public boolean isRelated;

    /**
     * Defaults to true for new objects; it goes through the parcel but is ignored by equals and
     * hashCode.
     */
    public boolean isShowRelatedNews = true;

    public ListArticle() {
    }

    @Override
    public int getType() {
        // Example: showStyle 2 returns 2, while 7 or -1 returns -10. A new style needs its own
        // case here to get a distinct type.
        switch (showStyle) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -10;
        }
    }

    @Override
    public String getId() {
        // Replaces BaseData's empty-string default; it is null when no id was set.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListArticle that = (ListArticle) o;

        // The primitive fields are compared first as cheap early exits. The object checks that
        // follow treat two nulls as equal.
        if (showStyle != that.showStyle) return false;
        if (postTime != that.postTime) return false;
        if (updateTime != that.updateTime) return false;
        if (commentNum != that.commentNum) return false;
        if (likeNum != that.likeNum) return false;
        if (contentType != that.contentType) return false;
        if (isClicked != that.isClicked) return false;
        if (isRelated != that.isRelated) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        // Uses ArticleSource.equals, so publishers match only when both name and logo match.
        if (publisher != null ? !publisher.equals(that.publisher) : that.publisher != null)
            return false;
        if (releaseTime != null ? !releaseTime.equals(that.releaseTime) : that.releaseTime != null)
            return false;
        if (commentId != null ? !commentId.equals(that.commentId) : that.commentId != null)
            return false;
        if (body != null ? !body.equals(that.body) : that.body != null) return false;
        if (topicId != null ? !topicId.equals(that.topicId) : that.topicId != null) return false;
        return firstCategories != null ? firstCategories.equals(that.firstCategories) : that.firstCategories == null;

    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals checks, so equal articles always hash alike. A
        // field added to equals must be added here too.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + showStyle;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (publisher != null ? publisher.hashCode() : 0);
        result = 31 * result + (releaseTime != null ? releaseTime.hashCode() : 0);
        // A long is folded to an int by XORing its high and low 32 bits; for example, 0x100000001
        // gives 0x100000000, which casts to 0.
        result = 31 * result + (int) (postTime ^ (postTime >>> 32));
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + (commentId != null ? commentId.hashCode() : 0);
        result = 31 * result + commentNum;
        result = 31 * result + likeNum;
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (topicId != null ? topicId.hashCode() : 0);
        result = 31 * result + contentType;
        result = 31 * result + (firstCategories != null ? firstCategories.hashCode() : 0);
        result = 31 * result + (isClicked ? 1 : 0);
        result = 31 * result + (isRelated ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write has a matching read at the same position in the Parcel constructor. Adding,
        // removing or reordering a field must change both places, or every later field is misread.
        dest.writeString(this.id);
        dest.writeInt(this.showStyle);
        dest.writeString(this.title);
        // The nested Parcelable is written with its class name so the reader can find
        // ArticleSource.CREATOR; a null publisher is written as null.
        dest.writeParcelable(this.publisher, flags);
        dest.writeString(this.releaseTime);
        dest.writeLong(this.postTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.commentId);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.likeNum);
        dest.writeString(this.body);
        dest.writeStringList(this.imgUrls);
        dest.writeString(this.originUrl);
        dest.writeString(this.topicId);
        dest.writeInt(this.contentType);
        dest.writeStringList(this.firstCategories);
        // A boolean is stored as one byte, 1 or 0, and is read back as true for any nonzero value.
        dest.writeByte(this.isClicked ? (byte) 1 : (byte) 0);
        // writeList tags each element with its kind; the reader passes FollowLabelData's class
        // loader so those elements can be resolved.
        dest.writeList(this.follows);
        dest.writeByte(this.isRelated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowRelatedNews ? (byte) 1 : (byte) 0);
    }

    protected ListArticle(Parcel in) {
        this.id = in.readString();
        this.showStyle = in.readInt();
        this.title = in.readString();
        // The class loader lets the framework locate ArticleSource's CREATOR during reading.
        this.publisher = in.readParcelable(ArticleSource.class.getClassLoader());
        this.releaseTime = in.readString();
        this.postTime = in.readLong();
        this.updateTime = in.readLong();
        this.commentId = in.readString();
        this.commentNum = in.readInt();
        this.likeNum = in.readInt();
        this.body = in.readString();
        // createStringArrayList returns null when the writer passed null, so imgUrls and
        // firstCategories come back null for null.
        this.imgUrls = in.createStringArrayList();
        this.originUrl = in.readString();
        this.topicId = in.readString();
        this.contentType = in.readInt();
        this.firstCategories = in.createStringArrayList();
        this.isClicked = in.readByte() != 0;
        // Unlike the string lists, follows is always a fresh non-null list after reading, and it
        // is empty when the written list was null.
        this.follows = new ArrayList<>();
        in.readList(this.follows, FollowLabelData.class.getClassLoader());
        this.isRelated = in.readByte() != 0;
        this.isShowRelatedNews = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ListArticle> CREATOR = new Parcelable.Creator<ListArticle>() {
        @Override
        public ListArticle createFromParcel(Parcel source) {
            return new ListArticle(source);
        }

        @Override
        public ListArticle[] newArray(int size) {
            return new ListArticle[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, including those that equals ignores, which makes it useful for
        // logging a full item.
        return "ListArticle{" +
                "id='" + id + '\'' +
                ", showStyle=" + showStyle +
                ", title='" + title + '\'' +
                ", publisher=" + publisher +
                ", releaseTime='" + releaseTime + '\'' +
                ", postTime=" + postTime +
                ", updateTime=" + updateTime +
                ", commentId='" + commentId + '\'' +
                ", commentNum=" + commentNum +
                ", likeNum=" + likeNum +
                ", body='" + body + '\'' +
                ", imgUrls=" + imgUrls +
                ", originUrl='" + originUrl + '\'' +
                ", topicId='" + topicId + '\'' +
                ", contentType=" + contentType +
                ", firstCategories=" + firstCategories +
                ", isClicked=" + isClicked +
                ", follows=" + follows +
                ", isRelated=" + isRelated +
                ", isShowRelatedNews=" + isShowRelatedNews +
                '}';
    }
}
