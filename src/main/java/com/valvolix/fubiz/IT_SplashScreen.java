/*
 * Shows the splash layout, brings the local post store up to date on a background task, then opens
 * the main grid and finishes. With no network it skips the update and opens the grid at once. The
 * background task takes one of three paths: a first fetch when "firstRun" is set or the post table
 * is empty, a wipe and refetch when the newest stored post is more than 7 days old, or a fetch of
 * enough pages to cover the gap. Each nested task is waited on with get(), so the grid opens only
 * after the data work ends.
 */
package com.valvolix.fubiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valvolix.fubiz.asynctask.IT_ClearAllTables;
import com.valvolix.fubiz.asynctask.IT_GetPage;
import com.valvolix.fubiz.asynctask.IT_GetPages;
import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.manager.NetworkManage;
import com.valvolix.fubiz.sql.Model_Post;

import java.util.ArrayList;
import java.util.List;

public class IT_SplashScreen extends Activity{

	private Context context = this;
	/**
	 * Holds the tasks that onDestroy may cancel; here only the launch task is added.
	 */
	private List<Object> list_asynctask = new ArrayList<Object>();
	private SharedPreferences preferences;
	/**
	 * Set by goToTheActivity so that onDestroy leaves running tasks alone once the app has moved
	 * on to the grid.
	 */
	private boolean isFinishing = false;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(! new NetworkManage(context).isNetworkAvailable()){
			goToTheActivity();
		} else {
			ManageLaunchAsyncTask managelaunchasynctask = new ManageLaunchAsyncTask();
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is used to
			// let this task and the nested tasks it starts and waits on run side by side.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				managelaunchasynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				managelaunchasynctask.execute();
			}
			list_asynctask.add(managelaunchasynctask);
		}		
				
	}
	
	
	public boolean getFirstRun(){
		// Defaults to true, so a fresh install counts as a first run until setRunned writes false.
		return preferences.getBoolean("firstRun", true);
	}
	
	
	public void setRunned(){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("firstRun", false);
		edit.commit();
	}
	
	
	
	
	public void goToTheActivity(){

		finish();
		isFinishing = true;
		Intent intent = new Intent(context, IT_MainGridActivity.class);
		startActivity(intent);
	}
	
	
	
	private class ManageLaunchAsyncTask extends AsyncTask<Object, Integer, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {
			
			Model_Post model_Post = new Model_Post(context);
			
			if( getFirstRun() || model_Post.countAllRow() == 0) {
				IT_GetPage it_getpostinthepageasynctask = new IT_GetPage(context);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					it_getpostinthepageasynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							40, 1);
				} else {
					it_getpostinthepageasynctask.execute(40, 1);
				}
				
				try {
					// Blocks this background thread until page 1 (40 posts) is stored; setRunned
					// is reached only if get() returns without throwing, so a failed first fetch
					// is tried again on the next launch.
					it_getpostinthepageasynctask.get();
					it_getpostinthepageasynctask = null;
					setRunned();
				} catch (Exception e) {
					if(it_getpostinthepageasynctask != null){
						it_getpostinthepageasynctask.cancel(true);
					}
				}
			} else {
				algo();
			}
			
			
			return null;
		}
		
		
	    protected void algo() {
	    	Model_Post model_Post = new Model_Post(context);
	    	String mostRecentDate = model_Post.GetMostRecentDateInPost();
	    	// A null date counts as 0 days, which leads to the one-page fetch below.
	    	int nbJourDiff = mostRecentDate == null ? 0 : Util.diffBetweenDateAndToday(mostRecentDate);
	    	
	    	if(nbJourDiff > 7){
	    		IT_ClearAllTables it_clearalltables = new IT_ClearAllTables(context);
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    			it_clearalltables.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					it_clearalltables.execute();
				}
	    		// Waits for the clear, so that it cannot delete the page fetched below.
	    		try {
					it_clearalltables.get();
				} catch (Exception e) {
				}
	    		
	    		IT_GetPage it_getpage = new IT_GetPage(context);
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    			it_getpage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						40, 1);
				} else {
					it_getpage.execute(40, 1);
				}	    		
	    		
	    		try {
					it_getpage.get();
				} catch (Exception e) {
					if(it_getpage != null){
						it_getpage.cancel(true);
					}
				}

	    		
	    	} else {
		    	// 10 articles par jour, 40 articles par page
		    	int nbPageGet = 1;
		    			    			    	
		    	if(nbJourDiff != 0){
		    		// Example: 5 days gives ceil(50 / 40.0) = 2 pages, 7 days also gives 2, and 0
		    		// days keeps 1.
		    		nbPageGet = (int) Math.ceil((nbJourDiff * 10) / 40.0 );
		    	}
		    	
		    	
		    	IT_GetPages it_getpages = new IT_GetPages(context);
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    		it_getpages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						40, nbPageGet);
				} else {
					it_getpages.execute(40, nbPageGet);
				}
		    	try {
					it_getpages.get();
				} catch (Exception e) {
					if(it_getpages != null){
						it_getpages.cancel(true);
					}
				}
	    	}
		    
	    		
			
	    	
		}

	    @Override
	    protected void onCancelled() {
	    }

	    
		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread after any of the paths ends; a cancelled task gets onCancelled
			// instead, so no navigation follows a cancel.
			goToTheActivity();
		}
		
		
		
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Running tasks are cancelled, with interrupt, only when the splash closes before
		// goToTheActivity has run, for example on Back.
		if( ! isFinishing){
			if(list_asynctask.size() > 0){
				for( Object asynctask : list_asynctask){
					if(asynctask.getClass() == ManageLaunchAsyncTask.class){
						((ManageLaunchAsyncTask) asynctask).cancel(true);
					} else if(asynctask.getClass() == IT_GetPages.class){
						((IT_GetPages) asynctask).cancel(true);
					}
				}
			}
		}
		
		
		System.gc();
		
	}

}
