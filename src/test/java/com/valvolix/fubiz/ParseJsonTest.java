package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvolix.fubiz.jsonobject.ParseJson;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

    private static String attachments(int first, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int id = first; id < first + count; id++) {
            json.append(id > first ? "," : "").append("{\"id\":").append(id)
                .append(",\"images\":{\"medium\":{\"url\":\"http://h/m").append(id).append(".png\",\"height\":320},\"full\":{\"url\":\"http://h/f").append(id).append(".png\"}}}");
        }
        return json.append("]").toString();
    }

    private static Post parse(String type, String contentFr, String attachments) throws Exception {
        String json = "{\"posts\":[{\"id\":7,\"type\":\"" + type + "\",\"url\":\"http://h/7\",\"date\":\"2013-05-02 10:00:00\","
                + "\"modified\":\"2013-05-02 11:00:00\",\"title\":{\"fr\":\"Caf&eacute;\",\"en\":\"Cafe\"},"
                + "\"content\":{\"fr\":\"" + contentFr + "\",\"en\":\"Intro\\r\\nrest\"},\"author\":{\"name\":\"Ana\"},"
                + "\"categories\":[{\"title\":\"Art\"}],\"attachments\":" + attachments + "}]}";
        return new ParseJson().parseJson(json).posts.get(0);
    }

    @Test
    public void postTakesItsMainImageFromTheWpImageClassAndCutsTextsAtTheFirstLineBreak() throws Exception {
        Post post = parse("post", "<p>Intro</p>\\r\\n<img class=\\\"size-full wp-image-12\\\" /><iframe src=\\\"http://v/9\\\" width=\\\"6\\\"></iframe>", attachments(10, 9));

        assertEquals(12, post.post_mainAttachment.attachment_id);
        assertEquals(1, post.post_mainAttachment.attachment_is_main_img);
        assertEquals(6, post.post_attachments.size());
        assertEquals(10, post.post_attachments.get(0).attachment_id);
        assertEquals("<p>Intro</p>", post.post_content_fr);
        assertEquals("Intro", post.post_content_en);
        assertEquals("http://v/9", post.post_video);
        assertEquals("Café", post.post_title_fr);
        assertEquals(MyApplication.fullPath + "http://h/m12.png".hashCode(), post.post_mainAttachment.attachment_path);
    }

    @Test
    public void tvPostTakesItsFirstImageAsMainAndKeepsSevenImages() throws Exception {
        Post post = parse("tv", "no line break and no video", attachments(20, 9));

        assertEquals(20, post.post_mainAttachment.attachment_id);
        assertEquals(6, post.post_attachments.size());
        assertEquals(26, post.post_attachments.get(5).attachment_id);
        assertEquals("no line break and no video", post.post_content_fr);
        assertEquals("", post.post_video);
    }

    @Test
    public void callApiUnwrapsTheServersPageAndGivesNullOnAnEmptyOrBrokenBody() throws Exception {
        TestApp.start();
        assertEquals(40, Api.callApi(40, 1, false).posts.size());
        assertEquals("tv", Api.callApi(2, 1, true).posts.get(0).post_type);
        assertEquals(4, Api.callApi(40, 3, false).posts.size());

        MyApplication.API_URL = "http://localhost:8089/missing?count=%d&page=%d";
        assertNull(Api.callApi(40, 1, false));
        MyApplication.API_URL = "http://localhost:8089/img/m0.png?count=%d&page=%d";
        assertNull(Api.callApi(40, 1, false));
    }
}
