/*
 * Tests the grid screen, its scroll bar and its cell layout under Robolectric on a landscape
 * tablet configuration. Most tests store a known set of posts through TestApp, build
 * IT_MainGridActivity and idle the main looper. They then read the private state of views, such as
 * the scroll bar's date label and total width, through the reflective field helper. Paging is
 * checked both by drags that reach the last cell and by feeding a page straight to the activity's
 * private old-post listener.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;

import com.valvolix.fubiz.asynctask.IT_GetPage;
import com.valvolix.fubiz.customview.CustomGrid;
import com.valvolix.fubiz.customview.CustomScrollBarGrid;
import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.grid.Layout;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class GridTest {

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    /**
     * Reads a private field by reflection, looking only at fields declared on the object's own
     * runtime class and not at inherited ones.
     */
    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Stores 40 posts with ids 100 to 139 and second arguments 0.5 to 39.5, one for each grid
     * cell.
     */
    private static IT_MainGridActivity gridWithPostsAged0To39Days() {
        Post[] posts = new Post[40];
        for (int i = 0; i < 40; i++) {
            posts[i] = TestApp.post(100 + i, i + 0.5);
        }
        TestApp.store(posts);
        IT_MainGridActivity activity = Robolectric.buildActivity(IT_MainGridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void gridShowsStoredPostsAndDraggingTheBarScrollsItAndLabelsTheAge() throws Exception {
        IT_MainGridActivity activity = gridWithPostsAged0To39Days();
        CustomGrid grid = activity.findViewById(R.id.custom_grid);
        CustomScrollBarGrid bar = activity.findViewById(R.id.scrollbar_grid);

        assertEquals(40, grid.getAdapter().getCount());
        assertTrue(grid.getChildCount() > 0);
        // The first post is under one day old, and the label never goes below "1 day".
        assertEquals("1 day", field(bar, "_date"));

        int left = grid.getChildAt(0).getLeft();
        // Dragging the scroll bar must both move the grid and relabel it with an age of at least
        // two days.
        TestApp.drag(bar, 100, 900, 40);

        assertTrue(grid.getChildAt(0).getLeft() != left);
        assertTrue(((String) field(bar, "_date")).matches("[2-9] days|\\d\\d days"));
    }

    @Test
    public void aSecondGridKeepsTheFirstGridsCellsAndAChangedAdapterRebuildsThem() {
        IT_MainGridActivity activity = gridWithPostsAged0To39Days();
        CustomGrid grid = activity.findViewById(R.id.custom_grid);
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Records the square type of every position, so the layout can be compared after a
            // second grid screen has been built.
            types.append(grid.getSquareTypeAtPosition(i));
        }

        Robolectric.buildActivity(IT_MainGridActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 40; i++) {
            assertEquals(types.charAt(i), grid.getSquareTypeAtPosition(i));
        }

        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildCount() > 0);
    }

    @Test
    public void aPostWithoutAMainImageHasNoCellNeitherStoredNorLoaded() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network nothing is fetched, so only the three stored posts are in play.
        shadowOf(cm).setActiveNetworkInfo(null);
        Post newest = TestApp.post(1, 1);
        newest.post_mainAttachment = null;
        TestApp.store(newest, TestApp.post(2, 2), TestApp.post(3, 3));
        IT_MainGridActivity activity = Robolectric.buildActivity(IT_MainGridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomGrid grid = activity.findViewById(R.id.custom_grid);

        // Post 1 has no main attachment, so 2 of the 3 stored posts get a cell.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        TestApp.tap(grid, cell.getLeft() + 10, cell.getTop() + 10);
        // The first cell therefore opens post 2.
        assertEquals(2, ((Post) shadowOf(activity).getNextStartedActivity().getParcelableExtra("POST")).post_id);

        RootObject page = new RootObject();
        page.posts.add(TestApp.post(4, 4));
        page.posts.get(0).post_mainAttachment = null;
        page.posts.add(TestApp.post(5, 5));
        ((IT_GetPage.ListenerOldPost) field(activity, "listeneroldpost")).onOldPost(page);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void drawingTheLastCellAppendsTheNextPageAndOfflineShowsTheError() {
        TestApp.storePages(1);
        IT_MainGridActivity activity = Robolectric.buildActivity(IT_MainGridActivity.class).setup().get();
        CustomGrid grid = activity.findViewById(R.id.custom_grid);
        CustomScrollBarGrid bar = activity.findViewById(R.id.scrollbar_grid);

        // Drags the bar, at most 8 times, until drawing the last cell has started loading page 2;
        // then the test waits for the 80 cells of two pages.
        for (int drag = 0; drag < 8 && grid.getAdapter().getCount() == 40; drag++) {
            TestApp.drag(bar, 100, 900, 40);
        }
        TestApp.idleUntil(() -> grid.getAdapter().getCount() == 80);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, further drags toward the end reach the last cell again, which must show the
        // connection dialog and add no cells.
        for (int drag = 0; drag < 16 && ShadowAlertDialog.getLatestAlertDialog() == null; drag++) {
            TestApp.drag(bar, 100, 900, 40);
        }
        assertEquals(activity.getString(R.string.msg_do_connexion),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(80, grid.getAdapter().getCount());
    }

    @Test
    public void loadMorePastTheLastPageEndsAndHidesTheProgressBar() {
        TestApp.storePages(1, 2, 3);
        IT_MainGridActivity activity = Robolectric.buildActivity(IT_MainGridActivity.class).setup().get();
        CustomGrid grid = activity.findViewById(R.id.custom_grid);
        int cells = grid.getAdapter().getCount();

        // With pages 1 to 3 stored, the next load brings no cells. The top-bar progress bar shows
        // during the load, hides when it ends, and the cell count is unchanged.
        activity.loadMore();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarTopBar).getVisibility());
        TestApp.idleUntil(() -> TestApp.loadEnded(activity));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBarTopBar).getVisibility());
        assertEquals(cells, grid.getAdapter().getCount());
    }

    @Test
    public void scrollBarLabelsOneDayDaysThenRoundedMonths() throws Exception {
        CustomScrollBarGrid bar = gridWithPostsAged0To39Days().findViewById(R.id.scrollbar_grid);
        // Worked values: 0 and 1 day both read "1 day"; 31 days is 31/30 ≈ 1.03, which rounds to
        // "1 month(s)"; 45 days is 1.5, which rounds up to "2 month(s)".
        int[] days = {0, 1, 2, 30, 31, 45};
        String[] labels = {"1 day", "1 day", "2 days", "30 days", "1 month(s)", "2 month(s)"};
        for (int i = 0; i < days.length; i++) {
            bar.set_date(days[i]);
            assertEquals(labels[i], field(bar, "_date"));
        }
    }

    @Test
    public void totalWidthCountsEachNewColumnAndOneMoreAfterAWideLastCell() throws Exception {
        IT_MainGridActivity activity = gridWithPostsAged0To39Days();
        CustomGrid grid = activity.findViewById(R.id.custom_grid);
        Field random = CustomGrid.class.getDeclaredField("random");
        random.setAccessible(true);
        // Layouts 1 (20 cells, 5 columns), 2 (11 cells, 5 columns), then the first 9 cells of 4 (4
        // columns), which end on a two-column 'c' cell.
        random.set(grid, new Random() {
            // nextInt ignores its bound and returns these picks in turn. The three picks cover all
            // 40 cells (20 + 11 + 9), and a fourth call would run past the array.
            int[] picks = {0, 0, 1};
            int next = 0;

            @Override
            public int nextInt(int bound) {
                return picks[next++];
            }
        });
        // Setting the same adapter again lays the cells out afresh with the scripted choices.
        grid.setAdapter(grid.getAdapter());

        Layout layout = Layout.getInstance(activity);
        // 5 + 5 + 4 columns, plus one because the last cell is two columns wide, gives 15 columns
        // between the two left margins.
        assertEquals(2 * layout.xLeft + 15 * layout.width_cell_and_marge,
                (float) field(activity.findViewById(R.id.scrollbar_grid), "_totalWidthGrid"), 0);
    }
}
