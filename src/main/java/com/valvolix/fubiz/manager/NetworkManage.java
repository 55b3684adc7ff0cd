/*
 * Answers whether a network is connected by asking the system ConnectivityManager of the context
 * kept at construction.
 */
package com.valvolix.fubiz.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManage {

	private Context context;

	public NetworkManage(Context context_tmp) {
		context = context_tmp;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network, as when offline, counts as not available.
		return info != null && info.isConnected();
	}
}
