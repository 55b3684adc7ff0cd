/*
 * Checks how ParseJson turns the blog's JSON into Post objects, and how Api and HttpProtocol fetch
 * that JSON from the local stub server on port 8089. The two helpers build a document with one
 * post whose type, French content and attachment array change per test, so each assertion traces
 * one parsing rule. The network tests call TestApp.start first, so the server is up and the
 * database helper is reset. Calls that can block on a socket run through inWorker, so a hang ends
 * as a timeout instead of stalling the runner.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvolix.fubiz.jsonobject.ParseJson;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Api;
import com.valvolix.fubiz.manager.HttpProtocol;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

    /**
     * Builds a JSON array of count attachments numbered first to first + count - 1. Each has a
     * medium image with height 320 and a full image, and both URLs carry the id; for example,
     * attachments(10, 3) gives ids 10, 11 and 12.
     */
    private static String attachments(int first, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int id = first; id < first + count; id++) {
            json.append(id > first ? "," : "").append("{\"id\":").append(id)
                .append(",\"images\":{\"medium\":{\"url\":\"http://h/m").append(id).append(".png\",\"height\":320},\"full\":{\"url\":\"http://h/f").append(id).append(".png\"}}}");
        }
        return json.append("]").toString();
    }

    /**
     * The Java escapes become JSON escapes, so the English content decodes to "Intro", then CR LF,
     * then "rest", and the French title keeps the HTML entity &eacute;. Only the first parsed post
     * is returned.
     */
    private static Post parse(String type, String contentFr, String attachments) throws Exception {
        String json = "{\"posts\":[{\"id\":7,\"type\":\"" + type + "\",\"url\":\"http://h/7\",\"date\":\"2013-05-02 10:00:00\","
                + "\"modified\":\"2013-05-02 11:00:00\",\"title\":{\"fr\":\"Caf&eacute;\",\"en\":\"Cafe\"},"
                + "\"content\":{\"fr\":\"" + contentFr + "\",\"en\":\"Intro\\r\\nrest\"},\"author\":{\"name\":\"Ana\"},"
                + "\"categories\":[{\"title\":\"Art\"}],\"attachments\":" + attachments + "}]}";
        return new ParseJson().parseJson(json).posts.get(0);
    }

    @Test
    public void postTakesItsMainImageFromTheWpImageClassAndCutsTextsAtTheFirstLineBreak() throws Exception {
        // With ids 10 to 18, the wp-image-12 class picks attachment 12 as main, yet the list still
        // starts at 10 and holds six entries.
        Post post = parse("post", "<p>Intro</p>\\r\\n<img class=\\\"size-full wp-image-12\\\" /><iframe src=\\\"http://v/9\\\" width=\\\"6\\\"></iframe>", attachments(10, 9));

        assertEquals(12, post.post_mainAttachment.attachment_id);
        assertEquals(1, post.post_mainAttachment.attachment_is_main_img);
        assertEquals(6, post.post_attachments.size());
        assertEquals(10, post.post_attachments.get(0).attachment_id);
        assertEquals("<p>Intro</p>", post.post_content_fr);
        assertEquals("Intro", post.post_content_en);
        assertEquals("http://v/9", post.post_video);
        assertEquals("Café", post.post_title_fr);
        // The stored path is the app's image folder followed by the hash code of the medium URL,
        // not of the full one.
        assertEquals(MyApplication.fullPath + "http://h/m12.png".hashCode(), post.post_mainAttachment.attachment_path);
    }

    @Test
    public void tvPostTakesItsFirstImageAsMainAndKeepsSevenImages() throws Exception {
        // A tv post has no wp-image class to follow, so its main image is the first attachment,
        // 20.
        Post post = parse("tv", "no line break and no video", attachments(20, 9));

        assertEquals(20, post.post_mainAttachment.attachment_id);
        assertEquals(6, post.post_attachments.size());
        // The six-entry list ends at 26, so it runs on past the main image's id.
        assertEquals(26, post.post_attachments.get(5).attachment_id);
        assertEquals("no line break and no video", post.post_content_fr);
        // With no iframe the video is an empty string rather than null.
        assertEquals("", post.post_video);
    }

    @Test
    public void callApiUnwrapsTheServersPageAndGivesNullOnAnEmptyOrBrokenBody() throws Exception {
        TestApp.start();
        // The arguments are count, page and the tv flag; page 3 returns only 4 posts.
        assertEquals(40, Api.callApi(40, 1, false).posts.size());
        assertEquals("tv", Api.callApi(2, 1, true).posts.get(0).post_type);
        assertEquals(4, Api.callApi(40, 3, false).posts.size());

        // API_URL is a format string that takes count, then page. A 404 path and an image body
        // both make callApi return null instead of throwing.
        MyApplication.API_URL = "http://localhost:8089/missing?count=%d&page=%d";
        assertNull(Api.callApi(40, 1, false));
        MyApplication.API_URL = "http://localhost:8089/img/m0.png?count=%d&page=%d";
        assertNull(Api.callApi(40, 1, false));
    }

    /** Runs the call on a worker thread, as the app's tasks do, and waits for it at most this long. */
    private static <T> T inWorker(Callable<T> call, int seconds) throws Exception {
        // The FutureTask carries the callable's result back. An exception thrown inside reaches
        // the caller wrapped in ExecutionException, and overrunning the wait throws
        // TimeoutException.
        FutureTask<T> task = new FutureTask<>(call);
        Thread worker = new Thread(task);
        // A daemon worker cannot keep the JVM alive if the call never returns after the wait has
        // given up.
        worker.setDaemon(true);
        worker.start();
        return task.get(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void errorStatusesGiveTheirConnectionBackAndASilentServerTimesOut() throws Exception {
        TestApp.start();
        HttpProtocol http = HttpProtocol.getInstance();
        String missing = "http://localhost:8089/missing";
        // Three of each, one more than the two connections that a host gets at once.
        String page = inWorker(() -> {
            for (int i = 0; i < 3; i++) {
                // The final GET below only answers within 20 seconds if these nine error calls
                // have given their connections back.
                assertNull(http.downloadBitmap(missing));
                assertEquals("", http.readDataViaGet(missing));
                assertEquals("", http.readDataViaPost(missing, new UrlEncodedFormEntity(new ArrayList<NameValuePair>())));
            }
            return http.readDataViaGet("http://localhost:8089/api/?count=1&page=1");
        }, 20);
        assertTrue(page.contains("\"count\":1"));

        // Port 0 binds any free port. The connection is never accepted, so the connect completes
        // through the listen backlog but no bytes come back, and the read has to time out.
        try (ServerSocket silent = new ServerSocket(0)) {
            inWorker(() -> http.readDataViaGet("http://localhost:" + silent.getLocalPort() + "/"), 60);
            // This line is reached only if the call returns. fail throws AssertionError, which the
            // catch below does not take.
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
    }
}
