/*
 * Turns a JSON feed text into a RootObject of Post objects, each with its attachments and
 * categories. parseJson parses the text with json-simple, then calls createPost for each entry of
 * the "posts" array, and createPost calls createAttachment and createCategorie for the nested
 * arrays, passing the post id down. Fields that are missing or malformed are often caught and
 * replaced by a default or left out, while other lookups have no such guard.
 */
package com.valvolix.fubiz.jsonobject;

import android.text.Html;

import com.valvolix.fubiz.MyApplication;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ParseJson {

    /**
     * The medium image gives the height and url and the full image gives the larger url; bool only
     * decides the main-image flag.
     */
    protected Attachment createAttachment(JSONObject attachment_parse, int post_id, boolean bool){
        Attachment my_attachment=new Attachment();

        my_attachment.attachment_id=attachment_parse.get("id")!=null? ((Long) attachment_parse.get("id")).intValue() : null;
        my_attachment.attachment_height=((JSONObject)((JSONObject) attachment_parse.get("images")).get("medium")).get("height")!=null?  ((Long)((JSONObject)((JSONObject)attachment_parse.get("images")).get("medium")).get("height")).intValue() : null;
        my_attachment.attachment_url=(String)((JSONObject)((JSONObject)attachment_parse.get("images")).get("medium")).get("url");
        my_attachment.attachment_url_full=(String)((JSONObject)((JSONObject)attachment_parse.get("images")).get("full")).get("url");
        // The local path is MyApplication.fullPath followed by the decimal hash of the medium url,
        // so the same url always gives the same path.
        my_attachment.attachment_path=MyApplication.fullPath+String.valueOf(my_attachment.attachment_url.hashCode());
        if(bool)
            my_attachment.attachment_is_main_img=1;
        else
            my_attachment.attachment_is_main_img=0;
        my_attachment.post_id=post_id;

        return my_attachment;
    }

    protected Category createCategorie(JSONObject categorie_parse, int post_id){

        Category my_categorie=new Category();

        my_categorie.category_title=(String)categorie_parse.get("title");
        my_categorie.post_id=post_id;

        return my_categorie;

    }

    protected Post createPost(JSONObject post_parse){
        Post my_post=new Post();

        my_post.post_id=post_parse.get("id")!=null? ((Long) post_parse.get("id")).intValue() : null;
        my_post.post_type=(String)post_parse.get("type");
        // For "tv" posts the first attachment in the array becomes the main one and later ones
        // fill the list.
        if(my_post.post_type!=null && my_post.post_type.equals("tv")) {
            JSONArray post_attachments_parse = (JSONArray) post_parse.get("attachments");
            int i=0;
            for (Object attachment_cast : post_attachments_parse) {
                try {
                    if (i == 0)
                        my_post.post_mainAttachment = createAttachment((JSONObject) attachment_cast, my_post.post_id, true);
                    else
                        my_post.post_attachments.add(createAttachment((JSONObject) attachment_cast, my_post.post_id, false));
                    // With i counting from 0, the loop stops after i reaches 6, so at most one
                    // main attachment plus six more are kept. A failing element throws before i++,
                    // so it is not counted.
                    if (i == 6)
                        break;
                    i++;
                } catch (Exception e) {
                }
            }
        }
        else{
            // Stays -1 when the French content has no usable image id, so no attachment is then
            // picked as main.
            long main_image_id=-1;
            try {
                String temp = (String)((JSONObject)post_parse.get("content")).get("fr");
                //get id of main image
                temp=temp.substring(temp.indexOf("wp-image-")+9);
                temp=temp.substring(0,temp.indexOf("\""));
                main_image_id=Long.valueOf(temp);
            }
            catch (Exception e)
            {

            }
            JSONArray post_attachments_parse = (JSONArray) post_parse.get("attachments");
            int i=0;
            if(post_attachments_parse!=null)
            for (Object attachment_cast : post_attachments_parse) {
                try {
                    long id_of_attachment=((JSONObject)attachment_cast).get("id")!=null? ((Long) ((JSONObject)attachment_cast).get("id")).intValue() : null;
                    // The attachment whose id matches the id found in the content becomes main;
                    // others are added until six are kept, and the main one does not count toward
                    // that limit.
                    if(id_of_attachment==main_image_id)
                        my_post.post_mainAttachment = createAttachment((JSONObject) attachment_cast, my_post.post_id, true);
                    else {
                        if (i<6) {
                            my_post.post_attachments.add(createAttachment((JSONObject) attachment_cast, my_post.post_id, false));
                            i++;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Html.fromHtml decodes entities and tags in the name, and toString keeps only the plain
        // text.
        my_post.post_author=Html.fromHtml((String)((JSONObject)post_parse.get("author")).get("name")).toString();

        JSONArray post_categories_parse = (JSONArray) post_parse.get("categories");
        for (Object categorie_cast : post_categories_parse) {
            my_post.post_categories.add(createCategorie((JSONObject) categorie_cast,my_post.post_id));
        }

        my_post.post_content_fr=(String)((JSONObject)post_parse.get("content")).get("fr");
        //keep only the text before the first line break
        try {
            // When the text has no CRLF, indexOf gives -1 and substring throws; the catch then
            // leaves the whole text as it was.
            my_post.post_content_fr=my_post.post_content_fr.substring(0,my_post.post_content_fr.indexOf("\r\n"));
        }
        catch (Exception e)
        {}
        my_post.post_content_en=(String)((JSONObject)post_parse.get("content")).get("en");
        //keep only the text before the first line break
        try {
            my_post.post_content_en=my_post.post_content_en.substring(0,my_post.post_content_en.indexOf("\r\n"));
        }
        catch (Exception e)
        {}
        my_post.post_date=(String)post_parse.get("date");
        my_post.post_modified=(String)post_parse.get("modified");
        my_post.post_title_fr=Html.fromHtml((String)((JSONObject)post_parse.get("title")).get("fr")).toString();
        my_post.post_title_en=Html.fromHtml((String)((JSONObject)post_parse.get("title")).get("en")).toString();
        //get url of video in content
        try {
            String temp = (String)((JSONObject)post_parse.get("content")).get("fr");
            // Keeps the span from "<iframe" through "iframe>" (7 characters, hence +7), then from
            // the first "http" up to the next double quote, which yields the first link inside the
            // frame. Any missing piece throws and the video is set to the empty string.
            my_post.post_video=temp.substring(temp.indexOf("<iframe"),temp.indexOf("iframe>")+7);
            my_post.post_video=my_post.post_video.substring(my_post.post_video.indexOf("http"));
            my_post.post_video=my_post.post_video.substring(0,my_post.post_video.indexOf("\""));
        }
        catch (Exception e)
        {
            my_post.post_video="";
        }
        my_post.post_url=(String)post_parse.get("url");
        // Both counters always start at 0 for a freshly parsed post.
        my_post.post_tweeter=0;
        my_post.post_facebook=0;

        return my_post;
    }

    /* To parse json String to RootObject*/
    public RootObject parseJson(String json) throws ParseException {

        // Throws ParseException when the text is not valid JSON; the posts keep the order of the
        // "posts" array.
        JSONParser parser=new JSONParser();              //create new parser for json.simple
        JSONObject json_parse;                           //created just for casting
        RootObject my_obj = new RootObject();            //create new rootwrapper

        json_parse=(JSONObject) parser.parse(json);
        //extracting post from rootwrapper
        JSONArray post_array = (JSONArray) json_parse.get("posts");
        //loop on the posts array to create  data handler's posts from json_object posts
        for (Object post_cast : post_array) {
            my_obj.posts.add(createPost((JSONObject)post_cast));
        }

        return my_obj;
    }

}
