/*
 * Trims the stored posts, categories and attachments to the most recent nbRecord entries when
 * there are more posts than that, deleting the attachment files on the SD card first.
 */
package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.manager.SdCard;
import com.valvolix.fubiz.sql.Model_Attachment;
import com.valvolix.fubiz.sql.Model_Category;
import com.valvolix.fubiz.sql.Model_Post;

import java.util.List;

public class IT_KeepXPosts extends AsyncTask<Integer, Integer, Void>{
	
	private Context context;
	
	
	public IT_KeepXPosts(Context context_tmp){
		context = context_tmp;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Integer... params) {
		int nbRecord = params[0];
		Model_Post model_Post = new Model_Post(context);
		
		// With nbRecord posts or fewer nothing is touched; e.g. 120 posts with nbRecord 100 leads
		// to a trim.
		if(model_Post.countAllRow() > nbRecord){
			Model_Category model_Category = new Model_Category(context);
			Model_Attachment model_Attachment = new Model_Attachment(context);
			
			// Read before the trims below run, while those attachment rows still exist; null
			// attachments and empty paths are skipped.
			List<Attachment> list_attachment = model_Attachment.GetNotLastXRecords(nbRecord);
			for(Attachment attachment : list_attachment ){
				if(attachment != null && ! attachment.attachment_path.equals("")){
					SdCard.deleteFile(attachment.attachment_path);
				}
			}
			
			model_Category.KeepOnlyXRecords(nbRecord);
			model_Attachment.KeepOnlyXRecords(nbRecord);
			model_Post.KeepOnlyXRecords(nbRecord);
			
		}
		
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
