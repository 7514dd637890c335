/*
 * Holds one followable label with its follow state and count and travels between components as a
 * Parcelable. It compares by id alone, so lists and hash sets treat two copies with the same id as
 * one label, whatever their other fields hold.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A followable label (topic, team, publisher). Two labels are equal when their ids are.
 */
public class FollowLabelData implements Parcelable {
    public String id;
    public String name;
    public String displayName;
    public String logo;
    public boolean isFollowed;
    public int count;
    /**
     * True when the follow came from the server, false when it was made on this device.
     */
    public boolean remote;

    public FollowLabelData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    /**
     * Only id counts here: copies that differ in name, follow state or count are equal, and two
     * labels with null ids are equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FollowLabelData)) {
            return false;
        }
        String otherId = ((FollowLabelData) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id gives 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them, so adding or
        // moving a field must change both places.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(logo);
        // Booleans go as one byte, 1 for true and 0 for false. On reading, any non-zero byte means
        // true.
        dest.writeByte(isFollowed ? (byte) 1 : (byte) 0);
        dest.writeInt(count);
        dest.writeByte(remote ? (byte) 1 : (byte) 0);
    }

    protected FollowLabelData(Parcel in) {
        id = in.readString();
        name = in.readString();
        displayName = in.readString();
        logo = in.readString();
        isFollowed = in.readByte() != 0;
        count = in.readInt();
        remote = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FollowLabelData> CREATOR = new Parcelable.Creator<FollowLabelData>() {
        @Override
        public FollowLabelData createFromParcel(Parcel source) {
            return new FollowLabelData(source);
        }

        @Override
        public FollowLabelData[] newArray(int size) {
            return new FollowLabelData[size];
        }
    };
}
