/*
 * Drives the coverflow screen under Robolectric on a landscape tablet configuration, with page 1
 * stored beforehand. It checks the centred post's texts and image rows, then swipes, taps, loading
 * of older posts, posts without a main image and the share tab. The main looper is idled after
 * each action, so posted layouts and animations finish before anything is asserted.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolix.fubiz.asynctask.IT_GetPage;
import com.valvolix.fubiz.customadapter.BaseAdapter_ListView_ImgsPost;
import com.valvolix.fubiz.customview.CustomHorizontalScrollView;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Bdd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class CoverflowTest {

    private List<Post> posts;
    private IT_MainActivity activity;
    private CustomHorizontalScrollView coverflow;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        TestApp.storePages(1);
        // Posts are read back from storage so that expectations follow the stored order, in which
        // posts.get(0) is the column shown first.
        posts = new Bdd(RuntimeEnvironment.getApplication()).get(null).posts;
        activity = Robolectric.buildActivity(IT_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        coverflow = activity.findViewById(R.id.customhorrizontalscrollview_main);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_post)).getText().toString();
    }

    @Test
    public void coverflowShowsTheCentredPostAndSwipesFlingsSnapsAndTogglesFullScreen() {
        // 41 columns: the 40 posts of page 1 plus the trailing loading cell, which sits at index
        // 80 once an older page has been appended.
        assertEquals(41, coverflow.getAdapter().getCount());
        Post first = posts.get(0);
        assertEquals(first.post_title_fr, title());
        assertTrue(activity.findViewById(R.id.title_post).getWidth() > 0);
        assertEquals(first.post_author, ((TextView) activity.findViewById(R.id.author_name)).getText().toString());
        assertEquals(first.post_categories.get(0).category_title, ((TextView) activity.findViewById(R.id.category1)).getText().toString());
        ListView images = activity.findViewById(R.id.listView_img_post);
        // the other images, then the video row, which plays the post's video inline
        assertEquals(first.post_attachments.size() - 1 + 1, images.getAdapter().getCount() - 2);
        // The list is wrapped in a HeaderViewListAdapter, which is why the count above drops its
        // two extra views; the rows adapter underneath owns the video WebView.
        BaseAdapter_ListView_ImgsPost rows = (BaseAdapter_ListView_ImgsPost) ((HeaderViewListAdapter) images.getAdapter()).getWrappedAdapter();
        assertTrue(shadowOf(rows.getVideoWebView()).getLastLoadData().data.contains(first.post_video));
        // Taking an image row away keeps the video row last.
        rows.remove(0);
        // getView with no convertView for the last position must return the row that holds the
        // same WebView.
        assertEquals(rows.getVideoWebView().getParent(), rows.getView(rows.getCount() - 1, null, images));

        // The long drag moves the centre to the next post. The short drag that follows is too
        // small to leave the column, so the title stays on posts.get(1).
        TestApp.drag(coverflow, 800, 300, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(posts.get(1).post_title_fr, title());

        TestApp.drag(coverflow, 500, 460, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(posts.get(1).post_title_fr, title());

        long down = SystemClock.uptimeMillis();
        // Two taps of 30 ms each, 100 ms apart, at the same point make the double tap. After it
        // the coverflow's width equals IMG_WIDTH, which is the full-screen state.
        for (int tap = 0; tap < 2; tap++) {
            coverflow.dispatchTouchEvent(MotionEvent.obtain(down + tap * 100, down + tap * 100, MotionEvent.ACTION_DOWN, 500, 100, 0));
            coverflow.dispatchTouchEvent(MotionEvent.obtain(down + tap * 100, down + tap * 100 + 30, MotionEvent.ACTION_UP, 500, 100, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(coverflow.getWidth(), CustomHorizontalScrollView.IMG_WIDTH);
    }

    @Test
    public void theLoadingCellAsksForOlderPostsWithoutMovingAndAppendsThem() {
        // Showing column 40, the loading cell, starts loading older posts but does not move the
        // centre, so the title stays on the first post.
        coverflow.showColumn(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(posts.get(0).post_title_fr, title());

        // 81 = 40 + 40 posts plus the loading cell, which is still last.
        TestApp.idleUntil(() -> coverflow.getAdapter().getCount() == 81);
        assertEquals("LOADING", coverflow.getAdapter().getItem(80));
    }

    @Test
    public void selectingAPostRefillsTheColumnsAroundIt() {
        // After post 39, the last post, is selected, the last child is the loading cell, which has
        // no image view.
        coverflow.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        // the loading cell stands right of the last post
        assertNull(coverflow.getChildAt(coverflow.getChildCount() - 1).findViewById(R.id.image));
        assertNotNull(coverflow.getChildAt(coverflow.getChildCount() - 2).findViewById(R.id.image));
    }

    @Test
    public void aPostWithoutAMainImageHasNoColumnNeitherStoredNorLoaded() throws Exception {
        // The newest post is stored without a main attachment, so it must get no column: the count
        // stays 41 and the first post is still centred.
        Post newest = TestApp.post(1, 0);
        newest.post_mainAttachment = null;
        TestApp.store(newest);
        activity = Robolectric.buildActivity(IT_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        coverflow = activity.findViewById(R.id.customhorrizontalscrollview_main);
        assertEquals(41, coverflow.getAdapter().getCount());
        assertEquals(posts.get(0).post_title_fr, title());

        // A page of two older posts, one of them with no main attachment, goes straight to the
        // private listener; only one column is added, giving 42.
        RootObject page = new RootObject();
        page.posts.add(TestApp.post(2, 50));
        page.posts.get(0).post_mainAttachment = null;
        page.posts.add(TestApp.post(3, 50));
        ((IT_GetPage.ListenerOldPost) GridTest.field(activity, "listeneroldpost")).onOldPost(page);
        assertEquals(42, coverflow.getAdapter().getCount());
    }

    @Test
    public void shareTabFollowsTheListScrollAndOpensTheSharePanel() {
        ListView list = activity.findViewById(R.id.listView_img_post);
        View tab = activity.findViewById(R.id.share_coverflow);
        View panel = activity.findViewById(R.id.container_share_coverflow);
        View trick = activity.findViewById(R.id.share_trick_coverflow);
        assertEquals(View.INVISIBLE, tab.getVisibility());

        // Scrolling the image list by 80 brings the share tab into view, 20 px above the bottom
        // edge of the share_trick_coverflow view.
        list.scrollListBy(80);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(trick.getY() + trick.getHeight() - 20, tab.getY(), 0);

        // After the open animation, the panel's bottom edge touches the tab's top, and the panel
        // holds the Facebook like view.
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(tab.getY() - panel.getHeight(), panel.getY(), 0);
        assertNotNull(activity.findViewById(R.id.facebook_like));
    }
}
