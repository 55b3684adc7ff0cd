/*
 * Loads the stored posts of one category off the UI thread and hands the result to a listener on
 * the UI thread. Callers pass the category name as the first execute argument.
 */
package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Bdd;

public class IT_GetCategoryInBdd extends AsyncTask<String, Integer, RootObject> {

	private Context context;
	private ListenerCategoryLoaded listenercategoryloaded;

	public interface ListenerCategoryLoaded{
		void onCategoryLoaded(RootObject ObjJson_category);
	}
	
	
	public IT_GetCategoryInBdd(Context context_tmp, ListenerCategoryLoaded listenercategoryloaded_tmp){
		context = context_tmp;
		listenercategoryloaded = listenercategoryloaded_tmp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected RootObject doInBackground(String... params) {
		Bdd bdd = new Bdd(context);
		
		String category_name = params[0];
		RootObject ObjJson_category =  bdd.get(category_name);
		
		return ObjJson_category;
	}

	@Override
	protected void onCancelled() {

		
	}

	@Override
	protected void onPostExecute(RootObject ObjJson_category) {
		
		// The listener must be non-null; a cancelled task skips onPostExecute, so the listener is
		// not called in that case.
		listenercategoryloaded.onCategoryLoaded(ObjJson_category);
		
		
	}
}
