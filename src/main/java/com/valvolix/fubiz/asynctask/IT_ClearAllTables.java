/*
 * Deletes every row from the post, category and attachment tables on a background thread.
 * onPostExecute does nothing, so a caller that needs the tables empty before going on must wait
 * with get(), as the splash screen does.
 */
package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.valvolix.fubiz.sql.Model_Attachment;
import com.valvolix.fubiz.sql.Model_Category;
import com.valvolix.fubiz.sql.Model_Post;

public class IT_ClearAllTables extends AsyncTask<Void, Integer, Void> {

	private Context context;
	
	public IT_ClearAllTables(Context context_tmp){
		context = context_tmp;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
	
		Model_Post model_Post = new Model_Post(context);
		Model_Category model_Category = new Model_Category(context);
		Model_Attachment model_Attachment = new Model_Attachment(context);

		
		model_Post.DeleteAll();
		model_Category.DeleteAll();
		model_Attachment.DeleteAll();
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void result) {
	}
}
