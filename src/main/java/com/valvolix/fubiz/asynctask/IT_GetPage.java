package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Api;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.manager.HttpProtocol;
import com.valvolix.fubiz.sql.Model_Post;

/**
 * Fetches one page of regular posts plus tv posts and stores them. It moves on to older pages
 * until an insert adds new rows or a page holds no posts.
 */
public class IT_GetPage extends AsyncTask<Integer, Integer, RootObject> {

	private Context context;
	private View progress_view = null;
	private View progress_view_top_bar = null;
	private int page;
	private ListenerOldPost listeneroldpost = null;
	
	
	
	public interface ListenerOldPost {
		void onOldPost(RootObject ObjJson);
	}
 
	

	/**
	 * Splash use: with no views or listener, the images are downloaded here.
	 */
	public IT_GetPage(Context context_tmp){
		context = context_tmp;
	}
	
	public IT_GetPage(Context context_tmp, View progress_view_tmp, View progress_view_top_bar_tmp, ListenerOldPost listeneroldpost_tmp){
		context = context_tmp;
		progress_view = progress_view_tmp;
		progress_view_top_bar = progress_view_top_bar_tmp;
		listeneroldpost = listeneroldpost_tmp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(progress_view != null){
			progress_view.setVisibility(View.VISIBLE);
		}
		if(progress_view_top_bar != null){
			progress_view_top_bar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected RootObject doInBackground(Integer... params) {

		RootObject ObjJson = null;
		int count = params[0];
		page = params[1];
		
		
		// Any failure, including a null main result, ends the loop and returns null.
		try {
			
			// Passe à la page suivante tant qu'aucun nouvel article n'a été inséré et que la page n'est pas vide
			while(true){

				ObjJson = Api.callApi(count, page, false);
				RootObject ObjJsonFubizTv = Api.callApi(count, page, true);
				
				if( ObjJsonFubizTv != null && ObjJsonFubizTv.posts.size() > 0){
					ObjJson.posts.addAll(ObjJsonFubizTv.posts);	
				}
				
				
				// Comparing row counts before and after the insert shows whether the page held any
				// post not already stored.
				int nb_post_before = new Model_Post(context).countAllRow();
				new Bdd(context).insert(ObjJson, 30, 1);
				int nb_post_after = new Model_Post(context).countAllRow();
				
				// Images are downloaded only when no listener is set.
				if( listeneroldpost == null){
					// téléchargement des images 
					HttpProtocol.getInstance().downloadAndSaveListImg(context, ObjJson.posts);
				}
				
				// Stops at the first page that added rows, or at a page with no posts (past the
				// oldest one). A page of only known posts moves on to page + 1.
				if(nb_post_before != nb_post_after || ObjJson.posts.isEmpty()){
					break;
				}

				page++;
			}

		} catch (Exception e) {
			ObjJson = null;
		}
		
		
		return ObjJson;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {

		
	}

	@Override
	protected void onPostExecute(RootObject result) {

		// The progress views are hidden only on the listener path, matching onPreExecute showing
		// them.
		if(listeneroldpost != null){
			listeneroldpost.onOldPost(result);
			if(progress_view != null){
				progress_view.setVisibility(View.INVISIBLE);
			}
			if(progress_view_top_bar != null){
				progress_view_top_bar.setVisibility(View.INVISIBLE);
			}
			
		}
	
	}
}
