/*
 * Checks PostManager and the grid's cleanup against the stub server: loading page one, saving an
 * image under the hash of its URL, trimming stored posts to the hundred newest plus the tv posts,
 * and emptying the tables. Each test starts from TestApp.start, which resets the database helper,
 * and reads row counts through a Model_Post on the application context. Trimming and dropping
 * finish later, so the tests poll with idleUntil instead of asserting at once.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.PostManager;
import com.valvolix.fubiz.manager.SdCard;
import com.valvolix.fubiz.sql.Model_Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class PostManagerTest {

    private Model_Post posts;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        posts = new Model_Post(RuntimeEnvironment.getApplication());
    }

    /** Stores 20 posts older than the server's, each with its image file, and returns them. */
    private static List<Post> storeOldPostsWithFiles() throws Exception {
        List<Post> old = new ArrayList<Post>();
        // Ids 1 to 20 are dated 31 to 50 days back, so id 1 is the newest of these and id 20 the
        // oldest.
        for (int id = 1; id <= 20; id++) {
            Post post = TestApp.post(id, 30 + id);
            // An empty file at each main image path lets the tests see which files the cleanup
            // deletes.
            new File(post.post_mainAttachment.attachment_path).createNewFile();
            old.add(post);
        }
        TestApp.store(old.toArray(new Post[0]));
        return old;
    }

    @Test
    public void leavingAScreenKeepsTheHundredNewestPostsAndTheTvPostsAndDeletesDroppedFiles() throws Exception {
        TestApp.storePages(1, 2, 3);
        List<Post> old = storeOldPostsWithFiles();
        // 109 rows: the three pages with their tv posts make 89, plus the 20 old posts.
        assertEquals(109, posts.countAllRow());

        // Destroying the grid is what starts the trim.
        Robolectric.buildActivity(IT_MainGridActivity.class).setup().destroy();

        // 105 is the 100 newest posts plus the 5 tv posts. The 84 server posts and old ids 1 to 16
        // make the hundred, so id 16 stays and ids 17 to 20 go.
        TestApp.idleUntil(() -> posts.countAllRow() == 105);
        assertEquals(5, posts.getFubizTv().size());
        assertEquals(1, posts.countRowWithId(16));
        assertEquals(0, posts.countRowWithId(17));
        // old.get(15) is id 16, kept with its file; old.get(19) is id 20, whose file is deleted
        // along with its row.
        assertTrue(SdCard.isFileExisting(old.get(15).post_mainAttachment.attachment_path));
        assertFalse(SdCard.isFileExisting(old.get(19).post_mainAttachment.attachment_path));
    }

    @Test
    public void postManagerLoadsSavesClearsAndDropsPosts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PostManager manager = PostManager.getInstance();

        // loadPost stores page one: 40 posts and 5 tv posts.
        assertTrue(manager.loadPost(activity));
        assertEquals(45, posts.countAllRow());

        Attachment attachment = new Attachment();
        attachment.attachment_url = "http://localhost:8089/img/m3.png";
        // The file name comes from attachment_url, not from the full-image URL that is downloaded.
        assertNotNull(manager.downloadImageAndSave("http://localhost:8089/img/f3.png", attachment));
        assertTrue(SdCard.isFileExisting(MyApplication.fullPath + attachment.attachment_url.hashCode()));

        TestApp.storePages(2, 3);
        storeOldPostsWithFiles();
        // Runs the same trim as leaving the grid, so the rows again fall to 105.
        manager.clearAdditionalPost(activity);
        TestApp.idleUntil(() -> posts.countAllRow() == 105);

        // The tables empty after the call returns, and the poll waits for zero rows.
        manager.dropAllPost(activity);
        TestApp.idleUntil(() -> posts.countAllRow() == 0);
    }
}
