/*
 * Tests the slide-out menu that both the grid and the coverflow screens share, with the posts of
 * page 1 stored. Helpers open a screen, toggle the menu, tap a row by its title, type a search and
 * read colours and counts. The tests cover opening and shutting, category and TV filtering, the
 * no-post dialog, searching across pages, language switching, the About row, the view popover and
 * row styling. BaseAdapter_Menu.isFubizTv is static, so it is read across screens; choosing a
 * plain category, even on the other screen, must turn it back to false.
 */
package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolix.fubiz.customadapter.BaseAdapter_Menu;
import com.valvolix.fubiz.customview.CustomTextView_700;
import com.valvolix.fubiz.customview.CustomGrid;
import com.valvolix.fubiz.customview.CustomHorizontalScrollView;
import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Bdd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class MenuTest {

    private List<Post> posts;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        TestApp.storePages(1);
        posts = new Bdd(RuntimeEnvironment.getApplication()).get(null).posts;
    }

    /**
     * Builds the screen through its full lifecycle and gives the main looper 1000 ms, so menus and
     * animations settle.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    private static void openMenu(Activity activity) {
        // The menu button toggles the menu, so calling this twice shuts the menu again.
        activity.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static BaseAdapter_Menu menu(Activity activity) {
        // The menu list has header or footer views, so the menu adapter is unwrapped from the
        // HeaderViewListAdapter.
        return (BaseAdapter_Menu) ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.listView_menu)).getAdapter()).getWrappedAdapter();
    }

    /** Taps the menu row that shows this title. */
    private static void choose(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.listView_menu);
        // Every row whose item equals the title is clicked, since the loop does not stop at the
        // first match.
        for (int position = 0; position < list.getCount(); position++) {
            if (title.equals(list.getItemAtPosition(position))) {
                // Scrolling the row into view first ensures a child view exists for it; the child
                // index is taken relative to the first visible position.
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(row, position, 0);
            }
        }
    }

    /** Types the text in the menu's search box and presses the keyboard's search key. */
    private static void search(Activity activity, String text) {
        EditText box = activity.findViewById(R.id.search);
        box.setText(text);
        // Setting the text alone does not search; the search only runs when the keyboard's search
        // action is fired.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int lang(Activity activity, int id) {
        // Language switches are drawn with a plain ColorDrawable background, and the selected
        // state is read from its colour.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static int postsWith(List<Post> posts, String category) {
        int count = 0;
        for (Post post : posts) {
            // Counts a post once when any of its categories has exactly this title.
            count += Util.searchInList(post.post_categories, category) ? 1 : 0;
        }
        return count;
    }

    private static int gridCount(Activity activity) {
        return ((CustomGrid) activity.findViewById(R.id.custom_grid)).getAdapter().getCount();
    }

    @Test
    public void menuSlidesOpenAndShutByItsButtonAndBySwipesOnTheTopBarAndListsTheCategories() {
        IT_MainGridActivity activity = open(IT_MainGridActivity.class);
        View page = activity.findViewById(R.id.layout_page);
        // An open menu shifts the page right by exactly menu_width, and a shut menu brings it back
        // to x 0.
        float width = activity.getResources().getDimensionPixelOffset(R.dimen.menu_width);

        openMenu(activity);
        assertEquals(width, page.getX(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu(activity).getCount(); i++) {
            rows.add(menu(activity).getItem(i));
        }
        // Rows are the main category, the TV category, About, the "Categories" title row, then the
        // categories found in the stored posts.
        assertEquals(Arrays.asList(MyApplication.MAIN_CATEGORY, MyApplication.FUBIZ_TV, "About", "Categories",
                "Architecture", "Art", "Design", "Illustration", "Mode", "Musique", "Photographie", "Vidéo", "Voyage"), rows);

        openMenu(activity);
        assertEquals(0, page.getX(), 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu).getVisibility());

        View topBar = activity.findViewById(R.id.toolbar);
        // A rightward drag on the top bar opens the menu, and a leftward drag shuts it.
        TestApp.drag(topBar, 100, 500, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(width, page.getX(), 0);
        TestApp.drag(topBar, 500, 100, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, page.getX(), 0);
    }

    @Test
    public void choosingACategoryShowsOnlyItsPostsOnBothScreensAndTheTvCategoryInItsColours() {
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        openMenu(grid);
        choose(grid, "Design");
        int design = postsWith(posts, "Design");
        // Choosing Design leaves exactly the stored posts tagged Design in the grid.
        TestApp.idleUntil(() -> gridCount(grid) == design);

        choose(grid, MyApplication.FUBIZ_TV);
        // The TV category holds 5 posts here, and choosing it colours the French switch in the TV
        // selection colour.
        TestApp.idleUntil(() -> gridCount(grid) == 5);
        assertTrue(BaseAdapter_Menu.isFubizTv);
        assertEquals(grid.getResources().getColor(R.color.lang_fubiztv_selected), lang(grid, R.id.switchFr));

        IT_MainActivity coverflow = open(IT_MainActivity.class);
        openMenu(coverflow);
        choose(coverflow, "Art");
        CustomHorizontalScrollView covers = coverflow.findViewById(R.id.customhorrizontalscrollview_main);
        // On the coverflow the count is one more than the number of Art posts because of the
        // loading cell.
        TestApp.idleUntil(() -> covers.getAdapter().getCount() == postsWith(posts, "Art") + 1);
        assertFalse(BaseAdapter_Menu.isFubizTv);
    }

    @Test
    public void categoryWithNoPostToShowGivesTheNoPostDialog() {
        // The only post in "Sans image" has no main attachment, so choosing that category leaves
        // nothing to show.
        Post noImage = TestApp.post(1, 1, "Sans image");
        noImage.post_mainAttachment = null;
        TestApp.store(noImage);
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        openMenu(grid);
        choose(grid, "Sans image");

        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(grid.getString(R.string.no_post), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchKeepsMatchingPostsOfEveryPageRebuildsTheMenuAndAnEmptySearchShowsTheCategoryAgain() {
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        openMenu(grid);

        search(grid, "pavillon");
        // The 4 posts with an image stored from page 1, then 4 from page 2 and 1 from page 3 as the
        // last cell loads more, until page 4 holds none.
        TestApp.idleUntil(() -> TestApp.loadEnded(grid));
        // The results are kept from every page loaded while searching, not only from the first
        // one.
        assertEquals(9, gridCount(grid));
        assertEquals(MyApplication.MAIN_CATEGORY, menu(grid).getItem(0));
        // The menu is rebuilt for the search: 7 rows, starting with the main category.
        assertEquals(1 + 6, menu(grid).getCount());

        // A search that matches nothing gives the no_post dialog.
        search(grid, "introuvable");
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(grid.getString(R.string.no_post), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clearing the search restores the full list and puts the TV row back at index 1.
        search(grid, "");
        TestApp.idleUntil(() -> gridCount(grid) == 84);
        assertEquals(MyApplication.FUBIZ_TV, menu(grid).getItem(1));
    }

    @Test
    @Config(qualifiers = "fr-w1024dp-h768dp-land")
    public void languageSwitchRecreatesTheScreenWithEnglishThenFrenchTextsAndMarksTheChoice() {
        IT_MainActivity coverflow = open(IT_MainActivity.class);
        assertEquals("À propos", coverflow.getString(R.string.menu_settings));
        openMenu(coverflow);
        coverflow.findViewById(R.id.switchEn).performClick();
        // Switching language finishes the screen and starts a new IT_MainActivity, and that new
        // screen must be built from the started intent.
        assertTrue(coverflow.isFinishing());
        Intent again = shadowOf(coverflow).getNextStartedActivity();
        assertEquals(IT_MainActivity.class.getName(), again.getComponent().getClassName());

        IT_MainActivity english = Robolectric.buildActivity(IT_MainActivity.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the switch the coverflow shows post_title_en, and the chosen switch takes the
        // selected colour.
        assertEquals(posts.get(0).post_title_en, ((TextView) english.findViewById(R.id.title_post)).getText().toString());
        assertEquals("About", english.getString(R.string.menu_settings));
        openMenu(english);
        assertEquals(english.getResources().getColor(R.color.lang_selected), lang(english, R.id.switchEn));
        assertEquals(english.getResources().getColor(R.color.lang_unselected), lang(english, R.id.switchFr));

        // Switching back to French restores post_title_fr and the French strings.
        english.findViewById(R.id.switchFr).performClick();
        IT_MainActivity french = Robolectric.buildActivity(IT_MainActivity.class, shadowOf(english).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(posts.get(0).post_title_fr, ((TextView) french.findViewById(R.id.title_post)).getText().toString());
        assertEquals("À propos", french.getString(R.string.menu_settings));
    }

    @Test
    public void aboutRowOpensTheAboutScreen() {
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        openMenu(grid);
        ListView list = grid.findViewById(R.id.listView_menu);
        // The About row is found by the menu_settings text, which is locale-dependent.
        TestApp.withText(list, grid.getString(R.string.menu_settings)).performClick();

        Intent about = shadowOf(grid).getNextStartedActivity();
        assertEquals(IT_AboutUs.class.getName(), about.getComponent().getClassName());
        IT_AboutUs screen = Robolectric.buildActivity(IT_AboutUs.class, about).setup().get();
        assertTrue(TestApp.withText(screen.getWindow().getDecorView(), screen.getString(R.string.about_text)) != null);
    }

    @Test
    public void viewButtonTogglesThePopoverWhoseButtonsSwitchScreensButNotToTheCurrentOne() {
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        View popover = grid.findViewById(R.id.block_popover);
        grid.findViewById(R.id.menu_view_change).performClick();
        assertEquals(View.VISIBLE, popover.getVisibility());
        grid.findViewById(R.id.menu_view_change).performClick();
        // The view-change button toggles the popover between VISIBLE and INVISIBLE.
        assertEquals(View.INVISIBLE, popover.getVisibility());

        // The button for the screen already shown only becomes text-selectable and starts nothing.
        grid.findViewById(R.id.popover_grid_view).performClick();
        assertTrue(((TextView) grid.findViewById(R.id.popover_grid_view)).isTextSelectable());
        assertNull(shadowOf(grid).getNextStartedActivity());

        // The coverflow button starts IT_MainActivity and finishes the grid; on the coverflow
        // screen, the grid button starts IT_MainGridActivity.
        grid.findViewById(R.id.popover_coverflow_view).performClick();
        assertEquals(IT_MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());

        IT_MainActivity coverflow = open(IT_MainActivity.class);
        coverflow.findViewById(R.id.popover_grid_view).performClick();
        assertEquals(IT_MainGridActivity.class.getName(), shadowOf(coverflow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchTextFiltersWithinTheChosenCategoryWhateverItsCase() {
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        openMenu(grid);
        ((EditText) grid.findViewById(R.id.search)).setText("lisBONNE");
        choose(grid, "Design");

        int expected = 0;
        for (Post post : posts) {
            // Matching ignores case: "lisBONNE" and the French title are compared in lower case
            // under the French locale.
            expected += post.post_title_fr.toLowerCase(Locale.FRANCE).contains("lisbonne") && Util.searchInList(post.post_categories, "Design") ? 1 : 0;
        }
        int design = expected;
        // The expected count must lie strictly between zero and the number of all Design posts,
        // which shows that the text filter really narrows the result.
        assertTrue(design > 0 && design < postsWith(posts, "Design"));
        TestApp.idleUntil(() -> gridCount(grid) == design);
    }

    @Test
    public void menuRowsAreTheAboutRowTheTitleRowAndCategoriesWithTheSelectedTvRowInTvColours() {
        IT_MainGridActivity grid = open(IT_MainGridActivity.class);
        openMenu(grid);
        BaseAdapter_Menu menu = menu(grid);
        ListView list = grid.findViewById(R.id.listView_menu);

        // Row 2 is a plain TextView showing "About", and row 3 is the title row with its separator
        // line.
        assertEquals("About", ((TextView) menu.getView(2, null, list)).getText().toString());
        assertTrue(menu.getView(3, null, list).findViewById(R.id.line_for_title) != null);

        // Selecting row 1, the TV row, sets the static TV flag, and both that row and the top bar
        // then use the TV background.
        menu.setPositionSelected(1);
        View tv = menu.getView(1, null, list);
        assertTrue(BaseAdapter_Menu.isFubizTv);
        assertEquals(R.drawable.background_fubiz_tv_menu, shadowOf(tv.findViewById(R.id.item_menu).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.background_fubiz_tv_menu, shadowOf(grid.findViewById(R.id.toolbar).getBackground()).getCreatedFromResId());
        // The main-category row keeps the normal item_background colour.
        View home = menu.getView(0, null, list);
        assertEquals(grid.getResources().getColor(R.color.item_background),
                ((ColorDrawable) ((CustomTextView_700) home.findViewById(R.id.item_menu)).getBackground()).getColor());
    }
}
