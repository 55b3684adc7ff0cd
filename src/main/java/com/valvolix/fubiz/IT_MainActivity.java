/*
 * Shows blog posts as a horizontal coverflow of main images and, below it, the details of the post
 * whose column is selected. onCreate loads ObjJson from the local database and calls
 * show_main_img, which builds list_main_img from each post's main image, adds a trailing "LOADING"
 * column and hands the list to the coverflow adapter. When the coverflow changes column,
 * OnChangePostListenerImpl fills the title, HTML content, author, date, up to three category
 * labels and the list of the post's other images. When the coverflow asks for older posts,
 * IT_GetPage fetches the next page of 40, and listeneroldpost inserts matching posts before the
 * "LOADING" column. The share tab follows the image list's scroll, and the Facebook and Twitter
 * buttons act on current_post.
 */
package com.valvolix.fubiz;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.valvolix.fubiz.asynctask.IT_GetPage;
import com.valvolix.fubiz.asynctask.IT_GetPages;
import com.valvolix.fubiz.asynctask.IT_LikeFacebookRequest;
import com.valvolix.fubiz.customadapter.BaseAdapter_Coverflow;
import com.valvolix.fubiz.customadapter.BaseAdapter_ListView_ImgsPost;
import com.valvolix.fubiz.customview.CustomHorizontalScrollView;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.jsonobject.Category;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.manager.Facebook;
import com.valvolix.fubiz.manager.Twitter;
import com.valvolix.fubiz.manager.Video;
import com.valvolix.fubiz.sql.Model_Post;

import java.util.Iterator;

public class IT_MainActivity extends IT_BaseActivity implements IT_LikeFacebookRequest.ListenerLikeFb{

	
	
	/**
	 * Holds the selected post's secondary images plus one separator item for its video; its video
	 * web view is stopped before content changes and in onStop.
	 */
	private BaseAdapter_ListView_ImgsPost adapter_img_of_post;

	/**
	 * Static reference to the live activity, set in onCreate and cleared in onDestroy only while
	 * it still points to this instance.
	 */
	public static IT_MainActivity instance=null;
	

	private ListView list_img_of_post;

	/**
	 * Share tab; its Y is driven by the list scroll listener, and its clickable flag is false
	 * while the panel animates.
	 */
	private View share_coverflow;

	/**
	 * Share panel, always placed directly above the tab (tab Y minus panel height) when open.
	 */
	private View container_share_coverflow;

	/**
	 * Reference view whose Y and height give the tab's rest positions.
	 */
	private View share_trick_coverflow;
	
	private Facebook facebookManager;
	private Twitter twitterManager;
	
	private ImageButton twitter_share_button;
	private ImageButton facebook_like_button;
	
	/**
	 * Post shown in the detail area, set by onChangePost and read by the share and like handlers.
	 */
	private Post current_post;
	
	private ProgressDialog progressDialog = null;
	
	CustomHorizontalScrollView customhorizontalscrollview;
	
	private BaseAdapter_Coverflow mAdapterCoverflow; 
	
	private Context context;
	
	
	//Gestion du coverflow
	private class OnChangePostListenerImpl implements CustomHorizontalScrollView.OnChangePostListener {
		
		/**
		 * Makes init_varUi look up the detail views only once; later calls reuse the cached
		 * references.
		 */
		boolean is_the_first_time=true;
		
		private TextView category3;

		private TextView category2;

		private TextView category1;

		private TextView post_date;

		private TextView author_name;

		private TextView title_post;

		private TextView description_post;

		/*
		 * Initialise les UI une première fois
		 */
		private void init_varUi(){
			if(is_the_first_time){
				title_post=(TextView) layout.findViewById(R.id.title_post);
				description_post=(TextView) layout.findViewById(R.id.description_post);
				author_name=(TextView) layout.findViewById(R.id.author_name);
				post_date=(TextView) layout.findViewById(R.id.author_date);
				
				category1=(TextView) layout.findViewById(R.id.category1);
				category2=(TextView) layout.findViewById(R.id.category2);
				category3=(TextView) layout.findViewById(R.id.category3);
				is_the_first_time=false;
			}
		}
		
		/*
		 * Permet de supprimer les contenus des posts
		 */
		@Override
		public void clear_post_content(){
			// Runs first so this method works even before any onChangePost, as when
			// actionNoPostForCategory calls it.
			init_varUi();
			//clear des champs
			title_post.setText("");
			description_post.setText("");
			author_name.setText("");
			post_date.setText("");
			category1.setText("");
			category2.setText("");
			category3.setText("");
			//passe les catégories invisibles
			category1.setVisibility(View.INVISIBLE);
			category2.setVisibility(View.INVISIBLE);
			category3.setVisibility(View.INVISIBLE);
			//nétoie la liste pour les img
			adapter_img_of_post.removeAll();
		}
		
		// Se déclanche dès que le selectpostposition change de valeur dans customhorrizontal
		@Override 
		public void onChangePost(int columnToGo) {
			// columnToGo is used directly as an index into ObjJson.posts, which holds because
			// show_main_img and onOldPost keep one post per image column. The trailing "LOADING"
			// column has no post, so get throws, the catch absorbs it and the fields stay cleared.
			try {
				
				//permet d'arreter la vide si dans la liste il y en avait une
				if(adapter_img_of_post.getVideoWebView()!=null){
					// Stops the previous post's video before its list entry is removed.
					Video.stopVideo(adapter_img_of_post.getVideoWebView());
				}
				clear_post_content();
				
				//on récupère le post correspondant
				current_post = ObjJson.posts.get(columnToGo);
				
				title_post.setText(MyApplication.getLangForKey(current_post.post_title_fr, current_post.post_title_en));
				
				// Content is HTML: fromHtml renders it as styled text, and LinkMovementMethod plus
				// pink link color make its links clickable.
				description_post.setText(Html.fromHtml(MyApplication.getLangForKey(current_post.post_content_fr,current_post.post_content_en)));
				description_post.setMovementMethod(LinkMovementMethod.getInstance());
				
				description_post.setLinkTextColor(getResources().getColor(R.color.pink));
				description_post.setLinksClickable(true);
				
				//ajout des images du post, sauf la première
				int i=0;
				// The first attachment is skipped: with three attachments, only those at indexes 1
				// and 2 are added to the list.
				for(Attachment attachment : current_post.post_attachments){
					if(i>0){//ne l'ajoute pas si c'est la première
						adapter_img_of_post.add(attachment);
					}
					i++;
				}
				// Added after the images, so the video item comes last in the list.
				adapter_img_of_post.addSeparatorItem(current_post.post_video);
				// Author and date are shown only when both are present; otherwise both stay empty
				// from clear_post_content.
				if(current_post.post_author!=null && current_post.post_modified!=null){
					author_name.setText(current_post.post_author);
					post_date.setText(getString(R.string.the)+" "+Util.longDate(current_post.post_modified));
				}
				
				i=0;
				// Null categories are skipped without using a slot: [null, A, B] puts A in
				// category1 and B in category2. A fourth or later category is ignored, and unused
				// labels stay invisible.
				for(Category x_category : current_post.post_categories){
					if(x_category!=null){
						if(i==0){
							category1.setText(x_category.category_title);
							category1.setVisibility(View.VISIBLE);
						}else{
							if(i==1){
								category2.setText(x_category.category_title);
								category2.setVisibility(View.VISIBLE);	
							}else{
								if(i==2){
									category3.setText(x_category.category_title);
									category3.setVisibility(View.VISIBLE);	
								}
							}
						}
						i++;
					}
				} 
				
				
			} catch (Exception e) {

			}
		}
		
	}
	
	private CustomHorizontalScrollView.OnChangePostListener onchangepostlistener = new OnChangePostListenerImpl();
	
	//Gestion de la récupération des AnciensPosts
	private class OnTryToGetOldPostListenerImpl implements CustomHorizontalScrollView.OnTryToGetOldPostListener{
		
		/**
		 * Kept so a new page request starts only when none exists yet or the last one has
		 * finished.
		 */
		private IT_GetPage it_getpostinthepageasynctask = null;
		/**
		 * Used only to count stored posts when choosing the page number.
		 */
		private Model_Post model_Post = new Model_Post(IT_MainActivity.this);
		
		@Override
		public void onTryToGetOldPost(View progressBar) {			
			// Other categories never fetch older pages.
			if (categorySelected.equals(MyApplication.MAIN_CATEGORY)) {	//ne marche que pour la catégorie principale
				if (!network.isNetworkAvailable()) {
					Util.createDialog(context, "ERROR", getString(R.string.msg_do_connexion));
				}else{
					if(it_getpostinthepageasynctask==null || it_getpostinthepageasynctask.getStatus().equals(AsyncTask.Status.FINISHED)){
						it_getpostinthepageasynctask = new IT_GetPage(IT_MainActivity.this,progressBar,findViewById(R.id.progressBarTopBar),listeneroldpost);
						
						// Pages hold 40 posts: 85 stored rows give floor(85/40)+1 = 3. Any count
						// below 40 gives 1, which is raised to 2.
						int pageToGet = (int) Math.floor((double)(model_Post.countAllRow())/40)+1;
						if(pageToGet<=1){
							pageToGet=2;
						}
						// From Honeycomb on, plain execute runs tasks one at a time, so the thread
						// pool lets this fetch run alongside other tasks; older versions already
						// run execute in parallel.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							it_getpostinthepageasynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 40,pageToGet);
						} else {
							it_getpostinthepageasynctask.execute(40,pageToGet);
						}
						// Added to the same cancel list that onCreate adds IT_GetPages to.
						list_asynctask_to_cancel.add(it_getpostinthepageasynctask);
					}
				}
			}
		}

	}
	
	private CustomHorizontalScrollView.OnTryToGetOldPostListener ontrytogetoldpostlistener = new OnTryToGetOldPostListenerImpl();
	
	//Listener quand il y a de nouveaux récupérés dans la recherche anciens post
	private IT_GetPage.ListenerOldPost listeneroldpost = new IT_GetPage.ListenerOldPost() {
		
		@Override
		public void onOldPost(RootObject objjson) {
			// An empty search word, also used when there is no search field, matches every post.
			String searchWord = "";
			if(search_input!=null)
				searchWord= search_input.getText().toString();
			
			if(objjson!=null && objjson.posts!=null){
				for(Post x_post : objjson.posts){
					if(x_post==null)
						continue;
					String title_post = MyApplication.getLangForKey(x_post.post_title_fr, x_post.post_title_en);
					String post_content = MyApplication.getLangForKey(x_post.post_content_fr, x_post.post_content_en);
					// A post is kept only if it has a main image, matches the current search text in
					// its title or content (an empty search matches everything), is not already in
					// ObjJson.posts by equals(), and belongs to the selected category, unless the
					// main category is selected.
					if(x_post!=null && x_post.post_mainAttachment!=null && (searchWord.isEmpty()||title_post.contains(searchWord)||post_content.contains(searchWord)) && !ObjJson.posts.contains(x_post) && (categorySelected.equals(MyApplication.MAIN_CATEGORY)  || Util.searchInList(x_post.post_categories, categorySelected))){
						// Inserting before the last entry keeps "LOADING" at the end: [a, b,
						// LOADING] plus c gives [a, b, c, LOADING]. The post goes to the end of
						// ObjJson.posts, so column index and post index still agree.
						list_main_img.add(list_main_img.size()-1, x_post.post_mainAttachment.attachment_url);
						ObjJson.posts.add(x_post);
					}
				}
				if(list_main_img.size()>0){
					// The whole list is passed to the adapter again, then the view is told to
					// redraw.
					mAdapterCoverflow.addAll(list_main_img);
					mAdapterCoverflow.notifyDataSetChanged();
				}
			}
		}
	};
	
	//Gestion du bouton Twitter
	private View.OnClickListener twitter_share_button_listerner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			twitterManager.tweet(current_post);
		}
	};

	//Gestion du bouton FaceBook
	private View.OnClickListener facebook_like_button_listerner = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			// Spinner shown until onLikeFinished, onAlreadyLike or onCancelLike hides it.
			findViewById(R.id.progressbar_facebook).setVisibility(View.VISIBLE);
			facebookManager.like(current_post);
		}
	};

	//référence à l'asynctask IT_GetPages en cours
	private IT_GetPages refToAsynctask=null;

	//Se déclanche à la création de l'activité
	@Override 
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState); 
	
		instance = this;
		context = this;
		
		//utilisation d'une class util pour récupérer les dimensions de l'appareil
		Util.setAllDimension(context);
		
		//récupêration des view liées à la cardView
		share_trick_coverflow=findViewById(R.id.share_trick_coverflow);
		share_coverflow=findViewById(R.id.share_coverflow);
		container_share_coverflow=findViewById(R.id.container_share_coverflow);
		
		// Construction de la listview
		list_img_of_post=(ListView) layout.findViewById(R.id.listView_img_post);
		
		// Moves the share tab with the list: it hides while the list is near the top, then slides
		// up until it rests at the reference view's top.
		list_img_of_post.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//permet de gérer le coverflow
				//Lorsque l'on est en haut
				if(firstVisibleItem==0){
					//récupere la first view
					View c= list_img_of_post.getChildAt(0);
					//top à 0 quand on est en haut
					if(c!=null){
						int y= c.getTop();
						// Worked example: header top at -90 gives y = -(60 - 90) = 30, so the tab
						// sits 30 px above the reference view's bottom. -60 puts it exactly at the
						// bottom, and -123 puts it 63 px above.
						if(y<=-60 && y>=-123){
							share_coverflow.setVisibility(View.VISIBLE);
							y=-(60+y);
							share_coverflow.setY(share_trick_coverflow.getY()+share_trick_coverflow.getHeight()-y);
							container_share_coverflow.setY(share_coverflow.getY()-container_share_coverflow.getHeight());
						}else{
							// Above -60 the tab is hidden, and an open share panel is closed first
							// so it does not float without its tab, unless it is already sliding.
							if(y>-60){
								if(container_share_coverflow.isShown() && share_coverflow.isClickable()){
									closeShare();
								}
								share_coverflow.setVisibility(View.INVISIBLE);
							}else{
								// Past -123, the tab is fixed at the reference view's top, the
								// same position used once the header scrolls away.
								if(y<-123){
									share_coverflow.setVisibility(View.VISIBLE);
									share_coverflow.setY(share_trick_coverflow.getY()+share_trick_coverflow.getHeight()-share_trick_coverflow.getHeight());
									container_share_coverflow.setY(share_coverflow.getY()-container_share_coverflow.getHeight());
								}
							}
						}
					}
				}else{
					// Any first visible row other than the header means the list is scrolled past
					// it, so the tab stays at its rest position.
					share_coverflow.setVisibility(View.VISIBLE);
					share_coverflow.setY(share_trick_coverflow.getY()+share_trick_coverflow.getHeight()-share_trick_coverflow.getHeight());
					container_share_coverflow.setY(share_coverflow.getY()-container_share_coverflow.getHeight());
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
		
		LayoutInflater inflater = LayoutInflater.from(this);
		 
		// The header is passed as not selectable; the footer uses the default, selectable.
		list_img_of_post.addHeaderView(inflater.inflate(R.layout.header, null), null, false);
		list_img_of_post.addFooterView(inflater.inflate(R.layout.footer, null));
		
		// Starts with no data; entries come from onChangePost.
		adapter_img_of_post = new BaseAdapter_ListView_ImgsPost(this,null);
		list_img_of_post.setAdapter(adapter_img_of_post);
	
		//Initialisation de l'adapter customhorrizontal
		mAdapterCoverflow = new BaseAdapter_Coverflow(mContext,list_main_img);
		
		twitterManager = new Twitter(this);
		facebookManager = new Facebook(this);
		
		facebook_like_button=(ImageButton) layout.findViewById(R.id.facebook_like);
		facebook_like_button.setOnClickListener(facebook_like_button_listerner);
		
		twitter_share_button=(ImageButton) layout.findViewById(R.id.social_twitter);
		twitter_share_button.setOnClickListener(twitter_share_button_listerner);
		
		//Ajout de l'asynctask IT_GetPages à la liste de celles qui seront annulées
		refToAsynctask = IT_GetPages.instance;
		list_asynctask_to_cancel.add(refToAsynctask);
		
		//Affectation du customhorrizontal et gestion des event
		customhorizontalscrollview=(CustomHorizontalScrollView) layout.findViewById(R.id.customhorrizontalscrollview_main);
		customhorizontalscrollview.setOnTryToGetOldPostListener(ontrytogetoldpostlistener);
		customhorizontalscrollview.setOnChangePostListener(onchangepostlistener);
			
		//récupération du Json déjà présent sur Bdd
		ObjJson = new Bdd(context).get(null);
		show_main_img(1);
	}
	
	@Override
	protected void actionNoPostForCategory(){
		// Empties both image list and adapter, and reattaches the empty adapter so the coverflow
		// shows no columns.
		list_main_img.clear();
		mAdapterCoverflow.removeAll();
		customhorizontalscrollview.setAdapter(mAdapterCoverflow);
		onchangepostlistener.clear_post_content();
		Util.createDialog(context, "ERROR", getString(R.string.no_post));
	}
	
	@Override
	protected void show_main_img(int numberOfPage){
		if(adapter_img_of_post.getVideoWebView()!=null){
			Video.stopVideo(adapter_img_of_post.getVideoWebView());
		}
		// REMPLISSAGE ARRAY FROM JSON
		if(ObjJson.posts.size()>0){
			// A post without a main attachment leaves ObjJson.posts too, so that column i shows
			// post i.
			for (Iterator<Post> posts = ObjJson.posts.iterator(); posts.hasNext();) {
				Post x_Post = posts.next();
				if(x_Post.post_mainAttachment!=null){
					list_main_img.add(x_Post.post_mainAttachment.attachment_url);
				}else{
					posts.remove();
				}
			} 
		}
		// A trailing "LOADING" entry is added as the last column: three posts give four columns,
		// and index 3 is "LOADING".
		if(list_main_img.size()>0){
			list_main_img.add("LOADING");
			mAdapterCoverflow.addAll(list_main_img);
			customhorizontalscrollview.setAdapter(mAdapterCoverflow);
			// Scrolls the detail list back to its header.
			list_img_of_post.setSelection(0);
		}else{
			actionNoPostForCategory();
		}
	}
	
	/**
	 * Starts the panel at the tab's Y and slides it up by its own height over 500 ms.
	 */
	private void openShare(){
		container_share_coverflow.setY(share_coverflow.getY());
		container_share_coverflow.setVisibility(View.VISIBLE);
		
		ObjectAnimator animation = ObjectAnimator.ofFloat(container_share_coverflow, "Y",share_coverflow.getY(),share_coverflow.getY()-container_share_coverflow.getHeight());
		animation.setDuration(500);
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// While the tab is not clickable, the scroll listener does not call closeShare.
				share_coverflow.setClickable(false);
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {
				share_coverflow.setClickable(true);
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		animation.start();
	}
	
	private void closeShare(){
		// Reverse of openShare: slides the panel from above the tab back down to the tab's Y.
		ObjectAnimator animation = ObjectAnimator.ofFloat(container_share_coverflow, "Y",share_coverflow.getY()-container_share_coverflow.getHeight(),share_coverflow.getY());
		animation.setDuration(500);
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				share_coverflow.setClickable(false);
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hidden only after the slide ends, so isShown stays true during the animation.
				container_share_coverflow.setVisibility(View.INVISIBLE);
				share_coverflow.setClickable(true);
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		animation.start();
	}

	/** Monte et descend le panel de partage sur le coverflow*/
	public void click_shareCoverflow(View view){
		// isShown is true while the panel is visible, including during closeShare's slide.
		if(container_share_coverflow.isShown()){
			closeShare();
		}else{
			openShare();
		}
		
	}
	
	@Override
	public void onLikeFinished(boolean success) {
		findViewById(R.id.progressbar_facebook).setVisibility(View.INVISIBLE);
		if(success){
			// Only the in-memory post is marked as liked.
			current_post.post_facebook=1;
		}else{
			Toast.makeText(this,getString(R.string.msg_pb_like_facebook), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAlreadyLike() {
		findViewById(R.id.progressbar_facebook).setVisibility(View.INVISIBLE);
		Toast.makeText(this,getString(R.string.already_like), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCancelLike() {
		findViewById(R.id.progressbar_facebook).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the active Facebook session so its login or permission flow can
        // complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_main;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		// Stops any playing video once the activity is no longer visible.
		if(adapter_img_of_post.getVideoWebView()!=null){
			Video.stopVideo(adapter_img_of_post.getVideoWebView());
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is cancelled only if it exists and is showing, then the reference is dropped.
		if(progressDialog!=null)
			if(progressDialog.isShowing())
				progressDialog.cancel();
		progressDialog=null;
		// Clears the static reference only if it still points to this instance, so a newer
		// activity keeps its own.
		if(instance==this)
			instance=null;
		
		super.onDestroy();
	}
}
