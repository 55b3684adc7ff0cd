/*
 * Abstract base screen that inflates a layout chosen by the subclass and wires up the top bar, a
 * slide-out side menu and a view-switch popover. The menu drives the search and category display.
 * The menu's list and search box are built lazily on the first menu-button tap. Category taps and
 * search-key presses start database AsyncTasks whose callbacks store the result in ObjJson and
 * then call the subclass's show_main_img or actionNoPostForCategory. Search and category tasks are
 * recorded so that onDestroy can cancel them, after it starts a trim of stored posts. Language
 * buttons set MyApplication.lang and the default locale, then restart the activity.
 */
package com.valvolix.fubiz;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolix.fubiz.asynctask.IT_GetCategoryInBdd;
import com.valvolix.fubiz.asynctask.IT_KeepXPosts;
import com.valvolix.fubiz.asynctask.IT_SearchPostInBdd;
import com.valvolix.fubiz.customadapter.BaseAdapter_Menu;
import com.valvolix.fubiz.customview.CustomTopBar;
import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.NetworkManage;
import com.valvolix.fubiz.sql.Model_Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the layout id, render posts from ObjJson, and react when a search finds
 * nothing. The layout must hold the toolbar, menu_button, menu_view_change, layout_page, menu,
 * stubMenu, block_popover, switchFr and switchEn views, because these are looked up and used
 * without null checks.
 */
public abstract class IT_BaseActivity extends Activity implements CustomTopBar.ListenerTopBar, BaseAdapter_Menu.ListenerFubizTv{

    protected Context mContext;
    protected View layout;
    /**
     * Search and category tasks are added here when they start, and onDestroy cancels each one.
     */
    protected List<AsyncTask<?, ?, ?>> list_asynctask_to_cancel = new ArrayList<AsyncTask<?, ?, ?>>();
    protected SharedPreferences preferences;
    protected NetworkManage network;
    /**
     * Holds the latest result from a search or category task and is replaced in each callback, so
     * it can be null.
     */
    protected RootObject ObjJson = null;
    /**
     * Cleared before each search or category load.
     */
    protected List<String> list_main_img = new ArrayList<String>();
    protected boolean isNetworkAvailable;
    private CustomTopBar container_top_bar;
    private RelativeLayout layout_page;
    private ImageButton menu_button, switchViewButton;
    /**
     * Stays true until the first menu-button click runs initMenu, so the menu listeners and
     * adapter are set up only once.
     */
    private boolean isMenuNeverOpen = true;
    private ListView listView_menu;
    private Model_Category model_category;
    /**
     * Null until initMenu runs. The item-click handler reads it to combine search text with the
     * tapped category.
     */
    protected EditText search_input = null;
    /**
     * Starts at the main category and is reset to it after a non-empty search from the keyboard.
     */
    protected String categorySelected = MyApplication.MAIN_CATEGORY;
    private BaseAdapter_Menu adapter_menu;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the given layout
        layout = View.inflate(this, getLayoutResourceId(),
                (ViewGroup) getWindow().getDecorView()
                        .findViewById(android.R.id.content)
        );

        mContext = this;
        // Resets the shared static flag on every activity creation. switchLangView and onFubizTv
        // read it to choose the selected colour.
        BaseAdapter_Menu.isFubizTv = false;

        network = new NetworkManage(mContext);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Sampled once at creation and not refreshed afterwards.
        isNetworkAvailable = network.isNetworkAvailable();

        //listener menu view change
        switchViewButton = (ImageButton) layout.findViewById(R.id.menu_view_change);
        switchViewButton.setOnClickListener(menu_view_change_listerner);

        //listener top bar
        container_top_bar = (CustomTopBar) layout.findViewById(R.id.toolbar);
        container_top_bar.setmListenerTopBar(this);

        //listener menu
        menu_button = (ImageButton) layout.findViewById(R.id.menu_button);
        menu_button.setOnClickListener(menu_button_listerner);

        layout_page = (RelativeLayout) layout.findViewById(R.id.layout_page);
    }

    /**
     * "fr" maps to French and any other value, "en" included, maps to English. The configuration
     * is rewritten only when its locale differs. The activity then finishes and relaunches its own
     * intent, so the views are inflated again with the new language resources.
     */
    protected void changeLanguage(String lang){
        MyApplication.lang = lang;

        Locale mLocale;
        if (lang.equals("fr")) mLocale = Locale.FRENCH;
        else mLocale = Locale.ENGLISH;

        Locale.setDefault(mLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (!config.locale.equals(mLocale)) {
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, null);
        }
        finish();
        startActivity(getIntent());
    }

    protected abstract int getLayoutResourceId();

    //////////////////////////////////// Listener Popover Menu /////////////////////////////:
    private View.OnClickListener menu_view_change_listerner =
            new View.OnClickListener() {
                public void onClick(View v) {
                    // isShown is false when the popover or any of its ancestors is hidden, and in
                    // that case it is set visible.
                    RelativeLayout blockPopover = (RelativeLayout) findViewById(R.id.block_popover);

                    if (blockPopover.isShown()) {
                        blockPopover.setVisibility(View.INVISIBLE);
                    } else {
                        blockPopover.setVisibility(View.VISIBLE);
                    }
                }
            };


    //////////////////////////////////// Listener Menu /////////////////////////////:
    public void openMenu() {
        // An X of 0 for layout_page means the menu is closed. Both openMenu and closeMenu go
        // through the button click, so they share the lazy-init and animation path.
        if (layout_page.getX() == 0.0f) //open menu closed
            menu_button.performClick();
    }

    public void closeMenu() {
        if (layout_page.getX() != 0.0f) //close menu opened
            menu_button.performClick();
    }

    private View.OnClickListener menu_button_listerner =
            new View.OnClickListener() {
                // Reassigned on every click to the animator for that direction.
                ObjectAnimator animation;
                public void onClick(View v) {
                    // The page slides right by this pixel width to reveal the menu underneath.
                    int width_menu = mContext.getResources().getDimensionPixelOffset(R.dimen.menu_width);

                    if (isMenuNeverOpen)
                        initMenu();

                    // Example: with a 300 px menu width, opening animates X from 0 to 300 and
                    // closing animates it from 300 back to 0.
                    if (layout_page.getX() == 0.0f) { //open menu
                        layout.findViewById(R.id.menu).setVisibility(View.VISIBLE);
                        animation = ObjectAnimator
                                .ofFloat(layout_page, "X", 0, width_menu);

                    } else { //close menu
                        animation = ObjectAnimator
                                .ofFloat(layout_page, "X", width_menu, 0);
                        // The keyboard is hidden on close because the search box lives inside the
                        // menu.
                        Util.hideSoftKeyboard(IT_BaseActivity.this);
                    }

                    animation.setDuration(700);
                    animation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The button is disabled for the 700 ms run. Otherwise a tap
                            // mid-animation would see a non-zero X and start a competing close
                            // animation.
                            menu_button.setClickable(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            menu_button.setClickable(true);
                            // After a close the page is back at 0, so the menu is hidden. After an
                            // open it stays visible.
                            if (layout_page.getX() == 0.0f) { //menu closed
                                layout.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    animation.start();
                }
            };

    public void initMenu() {
        isMenuNeverOpen = false;

        // Reveals stubMenu before its children, search and listView_menu, are looked up.
        layout.findViewById(R.id.stubMenu).setVisibility(View.VISIBLE);

        //Listener search box
        search_input = (EditText) layout.findViewById(R.id.search);
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is handled. Any other action returns false, so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Perform action on Search key press
                    String txt_search = search_input.getText().toString();
                    // Non-empty text searches across the main category and resets the selection.
                    // Empty text reloads the currently selected category.
                    if (txt_search != null && !txt_search.isEmpty()) {
                        performSearch(MyApplication.MAIN_CATEGORY, txt_search);
                        categorySelected = MyApplication.MAIN_CATEGORY;
                    } else {
                        show_category(categorySelected);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        listView_menu = (ListView) layout.findViewById(R.id.listView_menu);
        // The footer is added before setAdapter, which older ListView versions require.
        listView_menu.addFooterView(getLayoutInflater().inflate(R.layout.footer_menu, null));

        model_category = new Model_Category(mContext);
        adapter_menu = new BaseAdapter_Menu(mContext, model_category.GetAllDifferentCategory(),
                container_top_bar, findViewById(R.id.block_popover));
        adapter_menu.setmListenerFubizTv(this);
        listView_menu.setAdapter(adapter_menu);

        //Listener item on click
        listView_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long l) {
                // Clicks on views with other ids are ignored.
                if (view.getId() == R.id.linearlayout_item_menu) {
                    //add the name to the top bar
                    adapter_menu.setPositionSelected(position);

                    categorySelected = adapter_menu.getItem(position);

                    // If the search box has text, the tapped category filters that search.
                    // Otherwise the category is simply loaded.
                    String txt_search = search_input.getText().toString();
                    if (txt_search != null && !txt_search.isEmpty()) {
                        performSearch(categorySelected, txt_search);
                    } else {
                        show_category(categorySelected);
                    }
                }
            }
        });
        //uniformly set view lang
        switchLangView();
    }

    //when switch to fubiztv
    @Override
    public void onFubizTv(boolean isFubizTv, View itemCategories) {
        //change the background color of the lang
        if(BaseAdapter_Menu.isFubizTv)
            itemCategories.findViewById(R.id.line_for_title).setBackgroundColor(mContext.getResources().getColor(R.color.lang_fubiztv_selected));
        else
            itemCategories.findViewById(R.id.line_for_title).setBackgroundColor(mContext.getResources().getColor(R.color.lang_selected));

        // The colour above follows the static BaseAdapter_Menu.isFubizTv flag, not the isFubizTv
        // argument.
        switchLangView();
    }

    /**
     * The view for the current language gets the selected colour, using the TV variant when the
     * static flag is set, and the other view gets the unselected colour. Any lang other than "fr"
     * is treated as English.
     */
    protected void switchLangView() {
        View viewFr = findViewById(R.id.switchFr);
        View viewEn = findViewById(R.id.switchEn);
        if (MyApplication.lang.equals("fr")){
            if(BaseAdapter_Menu.isFubizTv)
                viewFr.setBackgroundColor(mContext.getResources().getColor(R.color.lang_fubiztv_selected));
            else
                viewFr.setBackgroundColor(mContext.getResources().getColor(R.color.lang_selected));
            viewFr.invalidate();
            viewEn.setBackgroundColor(mContext.getResources().getColor(R.color.lang_unselected));
            viewEn.invalidate();
        } else {
            if(BaseAdapter_Menu.isFubizTv)
                viewEn.setBackgroundColor(mContext.getResources().getColor(R.color.lang_fubiztv_selected));
            else
                viewEn.setBackgroundColor(mContext.getResources().getColor(R.color.lang_selected));
            viewEn.invalidate();
            viewFr.setBackgroundColor(mContext.getResources().getColor(R.color.lang_unselected));
            viewFr.invalidate();
        }
    }

    //////////////////////////////////// Listener Menu /////////////////////////////:
    public void switchFr(View view) {
        changeLanguage("fr");
    }

    public void switchEn(View view) {
        changeLanguage("en");
    }

    public void openAboutUs(View view) {
        Intent intent = new Intent(mContext, IT_AboutUs.class);
        startActivity(intent);
    }

    public void goToGrid(View view) {
        // Navigation happens only when the button's text is not selectable.
        if (!((Button) view).isTextSelectable())
            goToTheActivity(IT_MainGridActivity.class);
    }

    public void goToCoverflow(View view) {
        if (!((Button) view).isTextSelectable())
            goToTheActivity(IT_MainActivity.class);
    }

    /**
     * Calling finish after starting the new screen removes this one from the back stack.
     */
    public void goToTheActivity(Class<?> classToGO) {
        Intent intent = new Intent(mContext, classToGO);
        startActivity(intent);
        finish();
    }


    /**
     * Clears the image list and starts a search task. The main category is sent as a null
     * category, and any other category is sent by name, followed by the search text. The task is
     * recorded so it can be cancelled.
     */
    private void performSearch(final String category, final String txtSearch) {
        list_main_img.clear();

        IT_SearchPostInBdd it_searchPostInBddAsynctask = new IT_SearchPostInBdd(mContext, adapter_menu,
                new IT_SearchPostInBdd.ListenerSearch() {
                    @Override
                    public void onSearch(RootObject ObjJson_search) {
                        ObjJson = ObjJson_search;
                        // Only a result with at least one post is displayed from position 1. A
                        // null result, null posts or an empty list goes to
                        // actionNoPostForCategory.
                        if (ObjJson != null && ObjJson.posts != null && ObjJson.posts.size() > 0)
                            show_main_img(1);
                        else{
                            actionNoPostForCategory();
                        }
                    }
                });

        //proceed search
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            it_searchPostInBddAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    (category.equals(MyApplication.MAIN_CATEGORY)) ? null : category,
                    txtSearch);
        else
            it_searchPostInBddAsynctask.execute(
                    (category.equals(MyApplication.MAIN_CATEGORY)) ? null : category,
                    txtSearch);
        list_asynctask_to_cancel.add(it_searchPostInBddAsynctask);
    }


    /**
     * Called with position 1 after each search or category load.
     */
    protected abstract void show_main_img(int position);


    /**
     * Reloads the menu with a fresh category list and highlights categorySelected, not the
     * category argument. If it is absent, indexOf returns -1 and row 0 is selected instead. For
     * example, a category that no longer exists in the database highlights the first row. It then
     * loads that category's posts asynchronously.
     */
    private void show_category(final String category) {
        List<String> categories_menu = model_category.GetAllDifferentCategory();
        int index = categories_menu.indexOf(categorySelected);
        adapter_menu.addAll(model_category.GetAllDifferentCategory());
        adapter_menu.setPositionSelected((index >= 0) ? index : 0);

        list_main_img.clear();

        IT_GetCategoryInBdd it_getCategoryInBddAsynctask = new IT_GetCategoryInBdd(mContext, new IT_GetCategoryInBdd.ListenerCategoryLoaded() {
            @Override
            public void onCategoryLoaded(RootObject ObjJson_category) {
                ObjJson = ObjJson_category;
                // Unlike the search path, no emptiness check is made here, so show_main_img(1)
                // runs even when the result is null.
                show_main_img(1);
            }
        });

        // write to screen the posts of the given category
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            it_getCategoryInBddAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    (category.equals(MyApplication.MAIN_CATEGORY)) ? null : category);
        else
            it_getCategoryInBddAsynctask.execute((category.equals(MyApplication.MAIN_CATEGORY)) ? null : category);
        list_asynctask_to_cancel.add(it_getCategoryInBddAsynctask);
    }

    @Override
    protected void onDestroy() {
        // The trim task receives 100 and is not added to the cancel list, so it keeps running
        // after the activity is gone. Any exception is swallowed so that super.onDestroy always
        // runs.
        try {
            //keep only X posts in database
            IT_KeepXPosts it_keepxrecordsasynctask = new IT_KeepXPosts(mContext);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                it_keepxrecordsasynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 100);
            } else
                it_keepxrecordsasynctask.execute(100);

            //cancel all async task working
            if (list_asynctask_to_cancel.size() > 0)
                for (AsyncTask<?, ?, ?> task : list_asynctask_to_cancel)
                    task.cancel(true);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Called from the search callback when the result is null or has no posts.
     */
    protected abstract void actionNoPostForCategory();
}
