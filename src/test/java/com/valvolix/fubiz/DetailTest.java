/*
 * Exercises the post detail screen, OpacityGrid, and the screens it starts, with the posts of page
 * 1 stored. It opens a detail either from a real tap on a grid cell or from an intent built like
 * the grid's, carrying "POST" and "Y_TOP". The tests then check the shown texts, closing, the
 * lightbox, the video button and Twitter and Facebook sharing. Started activities are read from
 * the shadow of the starting activity and then built from that same intent. Going offline is
 * simulated by clearing the active network info, which NetworkManage reads as no network.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvolix.fubiz.customview.CustomGrid;
import com.valvolix.fubiz.grid.FullScreenVideo;
import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.grid.LightboxGrid;
import com.valvolix.fubiz.grid.OpacityGrid;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.sql.Model_Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class DetailTest {

    private List<Post> posts;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        TestApp.storePages(1);
        posts = new Bdd(RuntimeEnvironment.getApplication()).get(null).posts;
    }

    /** The detail of a post, opened as the grid opens it. */
    private static OpacityGrid detail(Post post) {
        // The post is put in the intent as a Parcelable extra, so the detail gets its own copy,
        // and "Y_TOP" is given a fixed value of 110.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpacityGrid.class).putExtra("Y_TOP", 110).putExtra("POST", post);
        OpacityGrid detail = Robolectric.buildActivity(OpacityGrid.class, intent).setup().get();
        // 1500 ms of main-looper time lets the detail's opening animation finish before any view
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void goOffline(Activity activity) {
        // A null active network makes isNetworkAvailable return false for the rest of the test.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void tappingACellOpensItsDetailAndClosingItLetsTheGridScrollAgain() {
        IT_MainGridActivity grid = Robolectric.buildActivity(IT_MainGridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomGrid customGrid = grid.findViewById(R.id.custom_grid);
        View cell = customGrid.getChildAt(0);
        // The tap lands 10 px inside the first cell, and the detail is expected for posts.get(0).
        TestApp.tap(customGrid, cell.getLeft() + 10, cell.getTop() + 10);

        Intent intent = shadowOf(grid).getNextStartedActivity();
        Post post = intent.getParcelableExtra("POST");
        assertEquals(posts.get(0).post_id, post.post_id);
        OpacityGrid detail = Robolectric.buildActivity(OpacityGrid.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.colomn).getVisibility());
        assertEquals(post.post_title_fr, text(detail, R.id.title_post));
        // The description text is Spanned, and its first URLSpan must point at the post's URL.
        Spanned description = (Spanned) ((TextView) detail.findViewById(R.id.description_post)).getText();
        assertEquals(post.post_url, description.getSpans(0, description.length(), URLSpan.class)[0].getURL());
        assertEquals(post.post_author, text(detail, R.id.author_name));
        // The date line is "On " followed by the long date of post_modified, in the default
        // locale.
        assertEquals("On " + Util.longDate(post.post_modified), text(detail, R.id.author_date));
        assertEquals(post.post_categories.get(0).category_title, text(detail, R.id.category1));
        // The pager has one page for each attachment.
        assertEquals(post.post_attachments.size(), ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Tapping outside the detail finishes it. The grid then gets RESULT_CANCELED, and a drag
        // must move the cells again, which shows that the grid's scrolling was given back.
        detail.findViewById(R.id.parentview_to_close).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(grid).receiveResult(intent, Activity.RESULT_CANCELED, null);
        int left = customGrid.getChildAt(0).getLeft();
        TestApp.drag(customGrid, 900, 300, 300);
        assertNotEquals(left, customGrid.getChildAt(0).getLeft());

        // The cross button is a second way to close the detail.
        OpacityGrid again = detail(post);
        again.findViewById(R.id.btn_cross_opengrid).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void lightboxOpensOnTheFullImagesFromTheButtonOrAtTheTappedImage() {
        Post post = posts.get(1);
        OpacityGrid detail = detail(post);
        // From the lightbox button the intent has no "POSITION", so the lightbox opens at its own
        // default page.
        TestApp.withText(detail.getWindow().getDecorView(), detail.getString(R.string.lightbox)).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LightboxGrid.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras().get("POSITION"));

        ViewPager pager = detail.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager children need not be in item order, so the page on screen is found as the
        // child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        intent = shadowOf(detail).getNextStartedActivity();
        // Tapping page 2 passes "POSITION" 2, and the lightbox then opens at item 2 with every
        // attachment.
        assertEquals(2, intent.getExtras().get("POSITION"));

        LightboxGrid lightbox = Robolectric.buildActivity(LightboxGrid.class, intent).setup().get();
        ViewPager full = lightbox.findViewById(R.id.view_pager_lightbox);
        assertEquals(2, full.getCurrentItem());
        assertEquals(post.post_attachments.size(), full.getAdapter().getCount());
        TestApp.withText(lightbox.getWindow().getDecorView(), lightbox.getString(R.string.close)).performClick();
        assertTrue(lightbox.isFinishing());
    }

    @Test
    public void videoButtonPlaysThePostsVideoAndIsHiddenWithoutOne() {
        Post withVideo = posts.get(0);
        OpacityGrid detail = detail(withVideo);
        detail.findViewById(R.id.video_img).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The video button passes the post's video link under "VIDEO_LINK".
        assertEquals(withVideo.post_video, intent.getStringExtra("VIDEO_LINK"));

        FullScreenVideo video = Robolectric.buildActivity(FullScreenVideo.class, intent).setup().get();
        WebView webView = video.findViewById(R.id.webview_video);
        // FullScreenVideo loads HTML data whose src attribute is exactly that link.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("src=\"" + withVideo.post_video + "\""));

        OpacityGrid noVideo = detail(posts.get(1));
        // For a post without a video the button is collapsed to zero width, and a click on it
        // starts nothing.
        assertEquals(0, noVideo.findViewById(R.id.video_img).getLayoutParams().width);
        noVideo.findViewById(R.id.video_img).performClick();
        assertNull(shadowOf(noVideo).getNextStartedActivity());
    }

    @Test
    public void twitterShareStartsTheTwitterAppWithTitleUrlAndTagOrAsksToInstallIt() {
        Post post = posts.get(0);
        OpacityGrid detail = detail(post);
        // The Twitter button is found by its visible text, and the first click comes before any
        // Twitter activity is registered.
        View twitter = TestApp.withText(detail.getWindow().getDecorView(), "Twitter");
        twitter.performClick();
        // With no app to resolve the share, only the install prompt is shown as a toast.
        assertEquals(detail.getString(R.string.install_twitter), ShadowToast.getTextOfLatestToast());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "com.twitter.android.PostActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.twitter.android";
        // Registering an activity in the "com.twitter.android" package for ACTION_SEND of
        // "text/plain" lets the next click target it directly.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        twitter.performClick();
        Intent tweet = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
        // The tweet text is the French title, a space, the post URL, a space and "#Fubiz".
        assertEquals(post.post_title_fr + " " + post.post_url + " #Fubiz", tweet.getStringExtra(Intent.EXTRA_TEXT));

        // With the app registered but no network, the click gives the connection dialog instead.
        goOffline(detail);
        twitter.performClick();
        assertEquals(detail.getString(R.string.msg_do_connexion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void facebookLikeReachesTheServerMarksThePostThenSaysAlreadyAndReportsFailures() {
        Post post = posts.get(2);
        OpacityGrid detail = detail(post);
        // The click listener sits on the image's parent view, not on the image itself.
        View facebook = (View) detail.findViewById(R.id.facebook_img_share).getParent();
        facebook.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progressbar_facebook).getVisibility());

        Model_Post model = new Model_Post(detail);
        // The progress bar returns to INVISIBLE once the request ends. The stored post is then
        // flagged with post_facebook 1, and the test server has recorded the URL.
        TestApp.idleUntil(() -> detail.findViewById(R.id.progressbar_facebook).getVisibility() == View.INVISIBLE);
        assertEquals(1, model.GetById(post.post_id).post_facebook);
        assertTrue(TestApp.server.likes().contains(post.post_url));

        // A second like of an already flagged post only shows the already_like toast.
        facebook.performClick();
        assertEquals(detail.getString(R.string.already_like), ShadowToast.getTextOfLatestToast());

        Post noUrl = posts.get(3);
        // An empty URL makes the like fail: the failure toast appears and the stored flag stays 0.
        noUrl.post_url = "";
        OpacityGrid failing = detail(noUrl);
        ((View) failing.findViewById(R.id.facebook_img_share).getParent()).performClick();
        TestApp.idleUntil(() -> failing.getString(R.string.msg_pb_like_facebook).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, model.GetById(noUrl.post_id).post_facebook);

        // Offline, the click shows the connection dialog and never shows the progress bar.
        goOffline(failing);
        ((View) failing.findViewById(R.id.facebook_img_share).getParent()).performClick();
        assertEquals(failing.getString(R.string.msg_do_connexion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, failing.findViewById(R.id.progressbar_facebook).getVisibility());
    }
}
