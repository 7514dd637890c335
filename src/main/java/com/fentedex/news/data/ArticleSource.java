/*
 * A publisher's name and logo strings, in a form that can travel through an Android Parcel.
 * writeToParcel writes the two strings in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR is what the framework calls to rebuild instances. equals and
 * hashCode both use exactly these two fields and treat two nulls as a match.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleSource implements Parcelable {
    public String name;
    public String logo;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleSource source = (ArticleSource) o;

        if (name != null ? !name.equals(source.name) : source.name != null) return false;
        return logo != null ? logo.equals(source.logo) : source.logo == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads by position, so the order here must stay name, then logo;
        // swapping one side swaps the restored fields.
        dest.writeString(this.name);
        dest.writeString(this.logo);
    }

    public ArticleSource() {
    }

    protected ArticleSource(Parcel in) {
        this.name = in.readString();
        this.logo = in.readString();
    }

    public static final Parcelable.Creator<ArticleSource> CREATOR = new Parcelable.Creator<ArticleSource>() {
        @Override
        public ArticleSource createFromParcel(Parcel source) {
            return new ArticleSource(source);
        }

        @Override
        public ArticleSource[] newArray(int size) {
            return new ArticleSource[size];
        }
    };
}
