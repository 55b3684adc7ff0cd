/*
 * Plain data holder for one image attached to a post, filled by ParseJson from its JSON fields and
 * carried between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must read and write the seven fields in the same order, since a Parcel stores values by position
 * and not by name. CREATOR is what Post uses to rebuild its attachment list and its main
 * attachment.
 */
package com.valvolix.fubiz.jsonobject;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable{
    public int attachment_id;
    public int attachment_height;
    public String attachment_url;
    public String attachment_url_full;
    public String attachment_path;
    /**
     * Holds 1 when ParseJson picked this image as the post's main image, otherwise 0.
     */
    public int attachment_is_main_img;
    public int post_id;

    /**
     * Empty strings rather than null, so toString and string use work before any field is set.
     */
    public Attachment()
    {
        this.attachment_id=0;
        this.attachment_height=0;
        this.attachment_url="";
        this.attachment_url_full="";
        this.attachment_path="";
        this.attachment_is_main_img=0;
        this.post_id=0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, int, three strings, int, int; any
     * change to one method must be made in the other.
     */
    public Attachment(Parcel in) {
        this.attachment_id=in.readInt();
        this.attachment_height=in.readInt();
        this.attachment_url=in.readString();
        this.attachment_url_full=in.readString();
        this.attachment_path=in.readString();
        this.attachment_is_main_img=in.readInt();
        this.post_id=in.readInt();
    }

    @Override
    public String toString()
    {
        return "Attachment [attachment_id="+this.attachment_id+", attachment_height="+this.attachment_height+", attachment_url="+this.attachment_url+
                                   ", attachment_url_full="+this.attachment_url_full+", attachment_path="+this.attachment_path+", attachment_is_main_img="+this.attachment_is_main_img+
                                   ", post_id="+this.post_id+"]";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachment_id);
        dest.writeInt(this.attachment_height);
        dest.writeString(this.attachment_url);
        dest.writeString(this.attachment_url_full);
        dest.writeString(this.attachment_path);
        dest.writeInt(this.attachment_is_main_img);
        dest.writeInt(this.post_id);
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {


        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }


    };


}
