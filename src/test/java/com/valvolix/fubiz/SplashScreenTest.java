/*
 * Drives the splash activity through its start-up paths against the stub server, and checks what
 * it leaves in the database and on its progress bar. A first start stores page one. A later start
 * with a six-day-old post adds fetched pages, while an eight-day-old one clears the tables and
 * reloads; without a network the grid opens at once. The firstRun preference separates first
 * starts from later ones. Each path ends by starting IT_MainGridActivity, which the tests wait for
 * by idling the main looper.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.valvolix.fubiz.customview.CustomLoadingSplashscreenView;
import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.manager.SdCard;
import com.valvolix.fubiz.sql.Model_Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @Test
    public void firstStartStoresPageOneWithTvPostsAndImagesThenOpensTheGrid() {
        IT_SplashScreen splash = Robolectric.buildActivity(IT_SplashScreen.class).setup().get();
        // Polls until the splash has started another activity, which marks the end of its sync.
        Intent next = TestApp.idleUntil(() -> shadowOf(splash).getNextStartedActivity());

        assertEquals(IT_MainGridActivity.class.getName(), next.getComponent().getClassName());
        Model_Post posts = new Model_Post(RuntimeEnvironment.getApplication());
        // Page one's 40 posts, with its 5 tv posts counted apart.
        assertEquals(40, posts.GetAll().size());
        assertEquals(5, posts.getFubizTv().size());
        // The first post Bdd returns has its French title with the accent decoded and its image
        // saved under the hash code of its URL.
        Post newest = new Bdd(RuntimeEnvironment.getApplication()).get(null).posts.get(0);
        assertEquals("Un pavillon de verre à Lisbonne", newest.post_title_fr);
        assertTrue(SdCard.isFileExisting(MyApplication.fullPath + newest.post_mainAttachment.attachment_url.hashCode()));
        // The image downloads fill 70 points from 20, the bar's value at the last post.
        assertEquals(20 + 44 * 70 / 45f, bar(splash), 0.01);
    }

    private static float bar(IT_SplashScreen splash) {
        // Reads the percentage the custom bar last received.
        return ((CustomLoadingSplashscreenView) splash.findViewById(R.id.progressbar_splashscreen)).get_pourcent();
    }

    /** Starts the splash as a later start, and returns it once its sync is done and it opens the next screen. */
    private static IT_SplashScreen laterStart() {
        // commit writes synchronously, so the preference is set before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstRun", false).commit();
        IT_SplashScreen splash = Robolectric.buildActivity(IT_SplashScreen.class).setup().get();
        // peek leaves the intent in place, so the caller can still take it with
        // getNextStartedActivity.
        TestApp.idleUntil(() -> shadowOf(splash).peekNextStartedActivity());
        return splash;
    }

    @Test
    public void laterStartWithinAWeekAddsTheFetchedPagesToTheStoredPostsAndKeepsTheBarWithinItsEnd() {
        // One stored post six days old makes this a start within the week.
        TestApp.store(TestApp.post(1, 6));

        IT_SplashScreen splash = laterStart();
        assertEquals(IT_MainGridActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Model_Post posts = new Model_Post(RuntimeEnvironment.getApplication());
        // 81 is the 1 stored post plus two fetched pages of 40; the tv posts are counted apart.
        assertEquals(81, posts.GetAll().size());
        assertEquals(5, posts.getFubizTv().size());
        // Six days ask for two pages; the second fills the bar's half from 51, the value at its last post.
        assertEquals(51 + 39 * 50 / 40f, bar(splash), 0.01);
    }

    @Test
    public void laterStartAfterMoreThanAWeekClearsTheTablesAndReloadsPageOne() {
        // At eight days the stored post is past the week.
        TestApp.store(TestApp.post(1, 8));

        laterStart();
        Model_Post posts = new Model_Post(RuntimeEnvironment.getApplication());
        assertEquals(45, posts.countAllRow());
        // Post 1 is gone, so the tables were cleared before page one's 45 rows were stored.
        assertEquals(0, posts.countRowWithId(1));
    }

    @Test
    public void offlineStartOpensTheGridWithoutFetching() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash skips its sync.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.store(TestApp.post(1, 2));

        IT_SplashScreen splash = Robolectric.buildActivity(IT_SplashScreen.class).setup().get();

        // No idling is needed here, because the grid has already been started by the time setup
        // returns.
        assertEquals(IT_MainGridActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The stored post remains, so nothing was cleared or fetched.
        assertEquals(1, new Model_Post(RuntimeEnvironment.getApplication()).countAllRow());
    }
}
