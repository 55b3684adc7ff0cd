/*
 * Filters a category's stored posts by a text query and collects the category titles of the
 * matching posts for the menu. The background step takes the category name and the search text,
 * loads the category through Bdd and removes non-matching posts in place. onPostExecute fills the
 * menu adapter, selects the searched category and passes the filtered posts to the listener.
 */
package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.Util;
import com.valvolix.fubiz.customadapter.BaseAdapter_Menu;
import com.valvolix.fubiz.jsonobject.Category;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.manager.Bdd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class IT_SearchPostInBdd extends AsyncTask<String, Integer, RootObject> {

	private Context context;
	private BaseAdapter_Menu adapter_menu;
	private ListenerSearch listenersearch;
	
	private List<String> listCategories = new ArrayList<String>();
	private String category_name;
	
	public interface ListenerSearch{
		void onSearch(RootObject ObjJson_search);
	}
	
	
	public IT_SearchPostInBdd(Context context_tmp, BaseAdapter_Menu adapter_menu_tmp, ListenerSearch listenersearch_tmp){
		context = context_tmp;
		adapter_menu = adapter_menu_tmp;
		listenersearch = listenersearch_tmp;
		
		// "Home" stays first, so position 0 is the fallback selection.
		listCategories.add(MyApplication.MAIN_CATEGORY);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected RootObject doInBackground(String... params) {
		Bdd bdd = new Bdd(context);
		
		category_name = params[0];
		// The query and the text it is checked against are both lowercased with the French locale,
		// so the match ignores case.
		String searchText = params[1].toLowerCase(Locale.FRANCE);
		
		RootObject ObjJson_search =  bdd.get(category_name);
		

		Iterator <Post> it = ObjJson_search.posts.iterator();
			
		while(it.hasNext()){
			Post post = it.next();
			
			String titleLang = MyApplication.getLangForKey(post.post_title_fr, post.post_title_en);
			String contentLang = MyApplication.getLangForKey(post.post_content_fr, post.post_content_en);
			
			// && binds before ||, so a post is dropped when it is null, when a category is given
			// and the post is not in it, or when neither the title nor the content in the current
			// language contains the query.
			if( post == null ||
					category_name != null &&
					! Util.searchInList(post.post_categories, category_name) ||
					! titleLang
					.toLowerCase(Locale.FRANCE).contains(searchText) &&
					! contentLang 
					.toLowerCase(Locale.FRANCE).contains(searchText)){
				
				// Iterator.remove deletes during the loop without a
				// ConcurrentModificationException.
				it.remove();
			} else {
				for(Category category : post.post_categories){
					// Générer la liste des autres menus possible
					if( ! listCategories.contains(category.category_title) ){
						listCategories.add(category.category_title);
					}
				}
			}
		}
	
		return ObjJson_search;
	}

	@Override
	protected void onCancelled() {

		
	}

	@Override
	protected void onPostExecute(RootObject ObjJson_search) {
		int index = listCategories.indexOf(category_name);
		adapter_menu.addAll(listCategories);	
		// A null or unlisted category gives -1, which falls back to position 0.
		adapter_menu.setPositionSelected(index < 0 ? 0 : index);
		listenersearch.onSearch(ObjJson_search);
	}
}
