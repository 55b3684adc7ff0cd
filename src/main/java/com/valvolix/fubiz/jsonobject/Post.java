/*
 * Data holder for one feed post, built by ParseJson and passed between Android components as a
 * Parcelable, with its attachments and categories nested as Parcelables. The Parcel constructor
 * must read fields in the exact order writeToParcel writes them, including the two typed lists and
 * the single main attachment. equals and hashCode use only post_id, so collections treat two posts
 * with the same id as one.
 */
package com.valvolix.fubiz.jsonobject;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Post implements Parcelable{

    public int post_id;
    public List<Attachment> post_attachments;
    /**
     * Null until a main image is chosen; writeParcelable and readParcelable carry the null through
     * a Parcel.
     */
    public Attachment post_mainAttachment;
    public String post_author;
    public List<Category> post_categories;
    public String post_content_fr;
    public String post_content_en;
    public String post_date;
    public String post_modified;
    public String post_title_fr;
    public String post_title_en;
    public String post_video;
    public String post_type;
    public String post_url;
    /**
     * Set to 0 by both the constructor and ParseJson.
     */
    public int post_tweeter;
    public int post_facebook;


    /**
     * Lists start empty rather than null, so ParseJson can add to them directly.
     */
    public Post()
    {
        this.post_id=0;
        this.post_attachments=new ArrayList<Attachment>();
        this.post_mainAttachment=null;
        this.post_author="";
        this.post_categories=new ArrayList<Category>();
        this.post_content_fr="";
        this.post_content_en="";
        this.post_date="";
        this.post_modified="";
        this.post_title_fr="";
        this.post_title_en="";
        this.post_video="";
        this.post_type="";
        this.post_url="";
        this.post_tweeter=0;
        this.post_facebook=0;
    }

    /**
     * The lists are created first because readTypedList fills an existing list instead of
     * returning a new one. Reads in the same order as writeToParcel: id, attachments, main
     * attachment, author, categories, then the strings and the two ints.
     */
    public Post(Parcel in) {
        this.post_attachments=new ArrayList<Attachment>();
        this.post_categories=new ArrayList<Category>();
        this.post_id=in.readInt();
        in.readTypedList(post_attachments, Attachment.CREATOR);
        this.post_mainAttachment=in.readParcelable(Attachment.class.getClassLoader());
        this.post_author=in.readString();
        in.readTypedList(post_categories, Category.CREATOR);
        this.post_content_fr=in.readString();
        this.post_content_en=in.readString();
        this.post_date=in.readString();
        this.post_modified=in.readString();
        this.post_title_fr=in.readString();
        this.post_title_en=in.readString();
        this.post_video=in.readString();
        this.post_type=in.readString();
        this.post_url=in.readString();
        this.post_tweeter=in.readInt();
        this.post_facebook=in.readInt();
    }

    @Override
    public String toString()
    {
        return "Post [post_id="+this.post_id+", post_attachments="+this.post_attachments+", post_mainAttachment="+this.post_mainAttachment+
              ", post_author="+this.post_author+", post_categories="+this.post_categories+", post_content_fr="+this.post_content_fr+
                ", post_content_en="+this.post_content_en+", post_date="+this.post_date+", post_modified="+this.post_modified+
                ", post_title_fr="+this.post_title_fr+", post_title_en="+this.post_title_en+", post_video="+this.post_video+
                ", post_type="+this.post_type+", post_url="+this.post_url+", post_tweeter="+this.post_tweeter+
                ", post_facebook="+this.post_facebook+"]";
    }


    /**
     * Posts are equal whenever their post_id matches, and all other fields are ignored. List
     * operations such as contains or remove therefore find a post by id alone, and the hash is the
     * id.
     */
    @Override
    public boolean equals(Object post) {
        return post instanceof Post && (((Post)post).post_id == this.post_id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, as hash-based collections require.
        return post_id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.post_id);
        dest.writeTypedList(this.post_attachments);
        dest.writeParcelable(this.post_mainAttachment,flags);
        dest.writeString(this.post_author);
        dest.writeTypedList(this.post_categories);
        dest.writeString(this.post_content_fr);
        dest.writeString(this.post_content_en);
        dest.writeString(this.post_date);
        dest.writeString(this.post_modified);
        dest.writeString(this.post_title_fr);
        dest.writeString(this.post_title_en);
        dest.writeString(this.post_video);
        dest.writeString(this.post_type);
        dest.writeString(this.post_url);
        dest.writeInt(this.post_tweeter);
        dest.writeInt(this.post_facebook);
    }


    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {

        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }


    };



}
