/*
 * Carries one category title and the id of its post between screens as a Parcelable. writeToParcel
 * writes the title and then the id, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package com.valvolix.fubiz.jsonobject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value object for one category of a post.
 */
public class Category implements Parcelable{
    public String category_title;
    public int post_id;

    public Category()
    {
        this.category_title="";
        this.post_id=0;
    }

    /**
     * Reads in the same order that writeToParcel writes, title first and id second; changing only
     * one of the two orders would swap the values.
     */
    public Category(Parcel in) {
        this.category_title=in.readString();
        this.post_id=in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category_title);
        dest.writeInt(this.post_id);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
