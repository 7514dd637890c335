/*
 * Lets one selectable text item with a label and a tag travel inside a Bundle or Intent as a
 * Parcelable. The Parcel constructor must read the four fields in the same order that
 * writeToParcel writes them.
 */
package com.fentedex.news.offline;

import android.os.Parcel;
import android.os.Parcelable;

public final class OfflineArticle implements Parcelable {

    public boolean selected;
    public String text;
    public String label;
    public String tag;

    public static final Creator<OfflineArticle> CREATOR = new Creator<OfflineArticle>() {
        @Override
        public OfflineArticle createFromParcel(Parcel in) {
            return new OfflineArticle(in);
        }

        @Override
        public OfflineArticle[] newArray(int size) {
            return new OfflineArticle[size];
        }
    };


    public OfflineArticle() {
    }

    protected OfflineArticle(Parcel in) {
        // The boolean is written as a single byte, 1 for true and 0 for false, so any non-zero
        // byte reads back as selected.
        this.selected = in.readByte() != 0;
        this.text = in.readString();
        this.label = in.readString();
        this.tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(this.text);
        dest.writeString(this.label);
        dest.writeString(this.tag);
    }
}
