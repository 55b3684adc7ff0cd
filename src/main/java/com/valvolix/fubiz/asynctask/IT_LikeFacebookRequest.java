/*
 * Sends a like for a post URL with an access token to the URL from the base_url_facebook_like
 * resource, marks the post as liked in the local table on success, and reports the result to a
 * listener. execute takes the post URL and then the access token.
 */
package com.valvolix.fubiz.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.valvolix.fubiz.R;
import com.valvolix.fubiz.manager.HttpProtocol;
import com.valvolix.fubiz.sql.Model_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class IT_LikeFacebookRequest extends AsyncTask<String, Integer, Boolean> {


	private int post_id;
	private Context context;
	private ListenerLikeFb listenerlikefb = null;

	public interface ListenerLikeFb{
		void onAlreadyLike();
		void onCancelLike();
		void onLikeFinished(boolean isSuccess);
	}
	
	public IT_LikeFacebookRequest(Context context_tmp, int post_id_tmp, ListenerLikeFb listenerlikefb_tmp){
		context = context_tmp;
		post_id = post_id_tmp;
		listenerlikefb = listenerlikefb_tmp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Model_Post model_Post = new Model_Post(context);
		String urlPost =  params[0];
		String accessToken = params[1];

		HttpProtocol httpProtocol = HttpProtocol.getInstance();

		String DL_URL = context.getString(R.string.base_url_facebook_like);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("object", urlPost));
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		
		try {
			// The form fields are sent URL-encoded as UTF-8; any exception from the request ends
			// in false with no local change.
			String jsonResult = httpProtocol.readDataViaPost(DL_URL, new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			// Success is judged only by an "id" key in the response, which an error's "fbtrace_id"
			// is not. Otherwise false is returned and the local row is left unchanged.
			if(! jsonResult.contains("\"id\"")){
				return false;
			} else {
				// Stores 1 for this post_id, so later reads of the row see it as liked.
				model_Post.UpdateFacebookLike(1, post_id);
			}

		} catch (Exception e) {
			return false;
		}

		
		
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {

		
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// This task never calls onAlreadyLike or onCancelLike, only onLikeFinished; the listener
		// must be non-null.
		listenerlikefb.onLikeFinished(success);
	}
}
