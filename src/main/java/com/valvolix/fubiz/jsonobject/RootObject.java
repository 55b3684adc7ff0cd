/*
 * Wrapper returned by ParseJson.parseJson that holds the parsed posts in feed order. It is a
 * Parcelable, writing the list as a typed list and reading it back through Post.CREATOR.
 */
package com.valvolix.fubiz.jsonobject;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RootObject implements Parcelable{

    public List<Post> posts;

    public RootObject()
    {
        this.posts=new ArrayList<Post>();
    }

    /**
     * The list must exist before readTypedList, which adds to it.
     */
    public RootObject(Parcel in) {
        this.posts=new ArrayList<Post>();
        in.readTypedList(posts, Post.CREATOR);
    }

    @Override
    public String toString()
    {
        return "RootObject [posts="+this.posts+"]";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
       dest.writeTypedList(this.posts);
    }


    public static final Parcelable.Creator<RootObject> CREATOR = new Parcelable.Creator<RootObject>() {


        public RootObject createFromParcel(Parcel source) {
            return new RootObject(source);
        }

        public RootObject[] newArray(int size) {
            return new RootObject[size];
        }


    };



}
