/*
 * Fetches pages 1 to nbPage of regular and tv posts and stores each page in order as it arrives.
 */
package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Api;
import com.valvolix.fubiz.manager.Bdd;

import java.util.ArrayList;
import java.util.List;

public class IT_GetPages extends AsyncTask<Integer, Integer, Void> {

	/**
	 * Points to the most recently constructed task.
	 */
	public static IT_GetPages instance = null;
	private Context context;
	
	List<RootObject>list_objjson = new ArrayList<RootObject>();
	
	
	public IT_GetPages(Context context_tmp){
		
		instance = this;
		context = context_tmp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	

	
	@Override
	protected Void doInBackground(Integer... params) {

		Bdd bdd = new Bdd(context);
		int pourcent_beg = 1;
		
		int count = params[0];
		int nbPage = params[1];
		
		
		// params are the count per page and then the page count; pages always start at 1.
		for(int page = 1; page <= nbPage; page++){

			RootObject ObjJson = Api.callApi(count, page, false);
			RootObject ObjJsonFubizTv = Api.callApi(count, page, true);
			
			// tv posts are merged only when both calls returned a result; a null regular page is
			// skipped along with its tv posts.
			if( ObjJson != null && ObjJsonFubizTv != null && ObjJsonFubizTv.posts.size() > 0){
				ObjJson.posts.addAll(ObjJsonFubizTv.posts);	
			}
			
			
			if(ObjJson != null) {
				list_objjson.add(ObjJson);
			}
			
			if(bdd != null && ObjJson != null && ObjJson.posts != null) {
				bdd.insert(ObjJson, 100 / nbPage, pourcent_beg );
			}
			
			// Integer slice: nbPage 3 gives 33, so the starts are 1, 34 and 67. It advances even
			// when a page returned nothing.
			pourcent_beg +=  (100 / nbPage);
		}
			

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		
	}

	@Override
	protected void onPostExecute(Void result) {
		
	}
}
