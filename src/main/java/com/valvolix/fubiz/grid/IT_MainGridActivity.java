/*
 * Shows a category's posts as a grid of their main images, loads older pages as the user reaches
 * the last cell, and opens a detail screen when a cell is tapped. The inherited ObjJson.posts and
 * list_main_img are kept in step: show_main_img and the onOldPost listener add a URL and its post
 * at the same index. onItemClick and onScroll rely on that index match. getView calls loadMore at
 * the last cell, and the IT_GetPage result comes back through listeneroldpost, which appends it
 * and calls customGrid.addInAdapter. CustomGrid and CustomScrollBarGrid report scroll and touch
 * events here, and this activity passes dates and widths back to the bar.
 */
package com.valvolix.fubiz.grid;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.valvolix.fubiz.IT_BaseActivity;
import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.Util;
import com.valvolix.fubiz.asynctask.IT_GetPage;
import com.valvolix.fubiz.customview.CustomGrid;
import com.valvolix.fubiz.customview.CustomScrollBarGrid;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.manager.HttpProtocol;
import com.valvolix.fubiz.sql.Model_Post;

import java.util.Iterator;

/**
 * Activity du grid
 */
public class IT_MainGridActivity extends IT_BaseActivity implements AdapterView.OnItemClickListener, CustomGrid.ListenerScroll, CustomScrollBarGrid.ListenerScrollForBar{

	/**
	 * Request code that onActivityResult checks to know the OpacityGrid screen has closed.
	 */
	private static final int REQUEST_CODE_OPACITY_GRID = 50;
	private CustomGrid customGrid;
	private Model_Post model_Post;
	
	private CustomScrollBarGrid customScrollBarGrid;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live grid screen
	 * through this static field.
	 */
	public static IT_MainGridActivity instance = null;
	/**
	 * Holds the page load in progress; loadMore starts a new one only when this is null or
	 * FINISHED, so repeated binds of the last cell don't start parallel loads.
	 */
	private IT_GetPage it_getpostinthepageasynctask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// ObjJson must be loaded before show_main_img walks its posts, and the grid views are
		// wired first so the adapter and listeners exist when cells are built.
		ObjJson = new Bdd(this).get(null);
		model_Post = new Model_Post(this);
		customScrollBarGrid = (CustomScrollBarGrid) findViewById(R.id.scrollbar_grid);
		customScrollBarGrid.setListenerScrollForBar(this);
		customGrid = (CustomGrid) findViewById(R.id.custom_grid);
		customGrid.setOnItemClickListener(this);
		customGrid.setListenerScroll(this);
		show_main_img(-1);
	}

	@Override
	protected void actionNoPostForCategory() {
		// The grid still gets its adapter, with zero cells, before the error dialog appears.
		customGrid.setAdapter(mAdapter);
		Util.createDialog(this, "ERROR", getString(R.string.no_post));
	}

	@Override
	protected void show_main_img(int position) {
		// Posts without a main attachment add no cell, and leave ObjJson.posts so that cell i shows
		// post i.
		for (Iterator<Post> posts = ObjJson.posts.iterator(); posts.hasNext();) {
			Post post = posts.next();
			if (post.post_mainAttachment != null) {
				list_main_img.add(post.post_mainAttachment.attachment_url);
			} else {
				posts.remove();
			}
		}
		// An empty list, for example when no post has a main attachment, takes the no-post path
		// instead.
		if (list_main_img.size() > 0) {
			customGrid.setAdapter(mAdapter);
		} else {
			actionNoPostForCategory();
		}
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		// Half of Layout.marge, read when the adapter is created: with marge 8 each cell gets 4 px
		// on every side, so neighbouring images are 8 px apart, the same gap Layout leaves between
		// cells.
		int padding = Layout.marge/2;

		@Override
		public int getCount() {
			return list_main_img.size();
		}

		@Override
		public Object getItem(int position) {
			return list_main_img.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled views keep their ViewHolder in the tag, so only new views are inflated and
			// searched for the image.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_grid, null);
				convertView.setPadding(padding, padding, padding, padding);
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The size comes from the square type CustomGrid gives this position and is set on
			// every bind, because a recycled view may have held a different type.
			setLayoutParamForType(customGrid.getSquareTypeAtPosition(position), viewHolder.imageview);
			
			HttpProtocol.getInstance().universalLoad(
						list_main_img.get(position), 
						viewHolder.imageview, 
						MyApplication.displayImageOptionsCache_grid,
						ImageView.ScaleType.FIT_XY,
						ImageView.ScaleType.CENTER_CROP
				);

			
			// Quand on arrive à la fin de la liste on charge les post suivant.
			if (list_main_img.size()-1 == position && categorySelected.equals(MyApplication.MAIN_CATEGORY)) {
				// Runs when the last cell is bound (position 9 of 10 images) and the main category
				// is selected.
				loadMore();
			}

			return convertView;
		}
	};

	static class ViewHolder {
		ImageView imageview;
	}

	/****************************************************
	 ***                LOAD MORE
	 ***************************************************/
	public void loadMore() {
		// Without a network connection only a dialog is shown and nothing is requested.
		if (!network.isNetworkAvailable())
			Util.createDialog(this, "ERROR", getString(R.string.msg_do_connexion));
		else {
			if (it_getpostinthepageasynctask == null || it_getpostinthepageasynctask.getStatus().equals(AsyncTask.Status.FINISHED)) {
				it_getpostinthepageasynctask = new IT_GetPage(this, null, findViewById(R.id.progressBarTopBar), listeneroldpost);

				// Pages hold 40 rows: 85 stored rows give floor(2.125) + 1 = page 3, and 40 rows
				// give page 2. Fewer than 40 rows give page 1, which the next lines raise to 2.
				int pageToGet = (int) Math.floor((double) model_Post.countAllRow()/40D) + 1;
				if (pageToGet<=1) { // sécurité
					pageToGet=2;
				}
				/*
				 * ASYNCTASK PARALLEL (Android 3.0+) 
				 */
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { // Android 3.0
					// On Android 3.0 and later the thread pool lets this task run alongside other
					// AsyncTasks instead of waiting in the serial queue; both branches pass 40 and
					// the page number.
					it_getpostinthepageasynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40, pageToGet);
				} else {
					it_getpostinthepageasynctask.execute(40, pageToGet);
				}

				list_asynctask_to_cancel.add(it_getpostinthepageasynctask);
			}
		}
	}

	/**
	 * Appends only the posts that pass the search, duplicate, attachment and category checks,
	 * adding URL and post together so their indexes stay equal.
	 */
	private IT_GetPage.ListenerOldPost listeneroldpost = new IT_GetPage.ListenerOldPost() {
		@Override
		public void onOldPost(RootObject objjson) {

			// With no search field the empty text lets every post pass the search test.
			String searchText = "";
			if (search_input != null) {
				searchText = search_input.getText().toString();
			}
			int nbNewImg = 0;
			if (objjson != null && objjson.posts != null) {
				
				for (Post post : objjson.posts) {
					String titleLang = MyApplication.getLangForKey(post.post_title_fr, post.post_title_en);
					String contentLang = MyApplication.getLangForKey(post.post_content_fr, post.post_content_en);
					
					if (post!=null) {
						// String.contains is case-sensitive, so a search that differs in
						// capitalisation doesn't match.
						if (/* si pas de recherche */ searchText.isEmpty() || /* OU si match avec la recherche */ (titleLang.contains(searchText) || contentLang.contains(searchText))) {
							// Duplicates are judged by ObjJson.posts.contains, that is by
							// Post.equals.
							if (/* controle que je ne rajoute pas 2 fois le meme post*/ !ObjJson.posts.contains(post)) {

								// A post needs a non-empty main attachment URL, and outside the
								// main category it must list the selected category.
								if (post.post_mainAttachment != null && !post.post_mainAttachment.attachment_url.equals("") 
										&& /*si je suis dans toutes les catégories */(	categorySelected.equals(MyApplication.MAIN_CATEGORY) 
											|| /*OU */ /* si ce post contient la category actuelle */ Util.searchInList(post.post_categories, categorySelected)) ) {
									
									list_main_img.add(post.post_mainAttachment.attachment_url);
									ObjJson.posts.add(post);
									
									nbNewImg++;
								}
							}
						}
					}
				}
				// The grid is told only how many cells were appended, and only when that count is
				// at least one.
				if (nbNewImg > 0) {
					customGrid.addInAdapter(nbNewImg);
				}
			}
		}
	};

	private void setLayoutParamForType(char square_type, ImageView imageView) {
		LinearLayout.LayoutParams lp = null;
		// Each type letter from CustomGrid picks the matching Layout size, with weight 1.
		if (square_type == 'a') {
			lp = new LinearLayout.LayoutParams(Layout.getInstance(this).square_type_a.x, Layout.getInstance(this).square_type_a.y, 1f);
		} else if (square_type == 'b') {
			lp = new LinearLayout.LayoutParams(Layout.getInstance(this).square_type_b.x, Layout.getInstance(this).square_type_b.y, 1f);
		} else if (square_type == 'c') {
			lp = new LinearLayout.LayoutParams(Layout.getInstance(this).square_type_c.x, Layout.getInstance(this).square_type_c.y, 1f);
		} else if (square_type == 'd') {
			lp = new LinearLayout.LayoutParams(Layout.getInstance(this).square_type_d.x, Layout.getInstance(this).square_type_d.y, 1f);
		}
		imageView.setLayoutParams(lp);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, final View viewClicked, int xLeft, long position) {
		
		Intent intent = new Intent(this, OpacityGrid.class);
		// Offset that centres the opened view on the grid below the menu button: a 60 px menu, a
		// 600 px grid and a 522 px opengrid height give 60 + 300 - 261 = 99.
		intent.putExtra("Y_TOP", findViewById(R.id.menu_button).getHeight()+(customGrid.getHeight()/2) - (Layout.getInstance(this).opengrid_type.y/2));
		// getItemId returns the position, so this long value indexes ObjJson.posts in cell order.
		intent.putExtra("POST", ObjJson.posts.get(((int) position)));
		startActivityForResult(intent,REQUEST_CODE_OPACITY_GRID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode==REQUEST_CODE_OPACITY_GRID) {
			// On return from OpacityGrid the grid scroll is unblocked and removeColomn is called.
			customGrid.setmBlockScroll(false);
			customGrid.removeColomn();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_grid;
	}
	
	/*************************************************************
	 *** Scrollbar apparait 
	 *************************************************************/
	@Override
	public void onScroll(int currentXGrid, int position) {
		try {
			// Age of the post at the scroll position in seconds; integer division then truncates
			// to whole days, so 3 days and 5 hours shows 3. Any exception, such as a position past
			// ObjJson.posts, leaves the bar unchanged.
			long differenceTimestamp = (System.currentTimeMillis() / 1000l) - (Util.stringToDate(ObjJson.posts.get(position).post_date).getTime()/1000l);
			int nbJour = (int) (differenceTimestamp/3600/24);
			customScrollBarGrid.set_date(nbJour);
			customScrollBarGrid.set_currentXGrid(currentXGrid);
			customScrollBarGrid.set_drawTextDate(true);
		} catch(Exception ex) {
		}
	}

	@Override
	public void onTouchBar(MotionEvent event) {
		// Touches on the scrollbar are passed on so the grid itself scrolls.
		customGrid.onTouchEventForScrollBar(event);
	}

	@Override
	public void onTotalWidthGrid(int totalWidthGrid) {
		customScrollBarGrid.set_totalWidthGrid(totalWidthGrid);
	}

	@Override
	public void onScrollEnd() {
		// Hides the date text when scrolling ends; the next onScroll shows it again.
		customScrollBarGrid.set_drawTextDate(false);
	}
	

	/*
	 ************************************************************ GOOGLE ANALYTICS ************************************************************
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/*
	 ************************************************************ GOOGLE ANALYTICS ************************************************************
	 */
	
	@Override
	protected void onDestroy() {
		// Clears the static reference only if no newer grid activity has replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
