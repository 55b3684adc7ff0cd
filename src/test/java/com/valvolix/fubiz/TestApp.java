package com.valvolix.fubiz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.jsonobject.Category;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Api;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.sql.MyBddSQLite;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import stubserver.BlogServer;

/**
 * Starts the stubs/ server once; before each test, lets the app's tasks that a former test left
 * running end, and resets the singletons that Robolectric keeps between tests, so that each test
 * gets a fresh database.
 */
public final class TestApp {

    public static BlogServer server;

    public static void start() throws Exception {
        if (server == null) {
            server = new BlogServer(Paths.get("stubs/data")).start(8089);
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int wait = 0; wait < 300 && tasks.getActiveCount() > 0; wait++) {
            Thread.sleep(100);
        }
        Field helper = MyBddSQLite.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        MyApplication.lang = "fr";
    }

    /** Stores these pages of the server's posts and tv posts, as the app's sync does. */
    public static void storePages(int... pages) {
        for (int page : pages) {
            RootObject posts = Api.callApi(40, page, false);
            posts.posts.addAll(Api.callApi(40, page, true).posts);
            store(posts.posts.toArray(new Post[0]));
        }
    }

    public static void store(Post... posts) {
        RootObject root = new RootObject();
        root.posts.addAll(Arrays.asList(posts));
        new Bdd(Robolectric.buildActivity(Activity.class).get()).insert(root, 30, 1);
    }

    /** A post dated daysAgo days back, with a main image and the given categories. */
    public static Post post(int id, double daysAgo, String... categories) {
        Post post = new Post();
        post.post_id = id;
        post.post_type = "post";
        post.post_title_fr = "Titre " + id;
        post.post_title_en = "Title " + id;
        post.post_content_fr = "Texte " + id;
        post.post_content_en = "Text " + id;
        post.post_author = "Auteur";
        post.post_url = "http://localhost:8089/posts/" + id;
        post.post_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - (long) (daysAgo * 86400000)));
        post.post_modified = post.post_date;
        post.post_mainAttachment = new Attachment();
        post.post_mainAttachment.attachment_id = id;
        post.post_mainAttachment.attachment_url = "http://localhost:8089/img/m" + (id % 8) + ".png?" + id;
        post.post_mainAttachment.attachment_path = MyApplication.fullPath + post.post_mainAttachment.attachment_url.hashCode();
        post.post_mainAttachment.attachment_is_main_img = 1;
        post.post_mainAttachment.post_id = id;
        for (String title : categories) {
            Category category = new Category();
            category.category_title = title;
            category.post_id = id;
            post.post_categories.add(category);
        }
        return post;
    }

    /** Runs the main looper until the supplier gives a value that is neither null nor false. */
    public static <T> T idleUntil(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    /**
     * Whether the grid's load-more task had ended and was still the last one after another second
     * of the main looper, in which a new last cell would have started the next.
     */
    public static boolean loadEnded(IT_MainGridActivity grid) {
        try {
            Field field = IT_MainGridActivity.class.getDeclaredField("it_getpostinthepageasynctask");
            field.setAccessible(true);
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(grid);
            boolean ended = task != null && task.getStatus() == AsyncTask.Status.FINISHED;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            return ended && task == field.get(grid);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Drags a finger across the view from fromX to toX in steps, as the dispatcher hands it over. */
    public static void drag(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            SystemClock.sleep(20);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A single tap, confirmed once the double-tap delay has passed. */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The view under root that shows this text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
