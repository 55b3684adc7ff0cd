/*
 * Sets up a WebView to play a video link inside a full-page iframe, and shows fullscreen video in
 * the activity's parent layout. settingView configures the WebView, installs a chrome client and a
 * page client, then loads the generated HTML. The chrome client adds the fullscreen view to the
 * parent stored in mparentOfActivity and removes it again. stopVideo pauses a WebView by calling
 * onPause reflectively.
 */
package com.valvolix.fubiz.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valvolix.fubiz.R;

public class Video {
	
	/**
	 * Parent layout that fullscreen views are added to. Each MyWebChromeClient constructor sets
	 * it, so the latest settingView call decides it. It must be a FrameLayout, since both
	 * callbacks cast it.
	 */
	private View mparentOfActivity;
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebView settingView(Context context,View parentOfActivity,WebView webView, String linkVideo)
	{
		WebSettings webviewSettings = webView.getSettings();
		webviewSettings.setJavaScriptEnabled(true);
		webviewSettings.setAppCacheEnabled(true);
		webviewSettings.setDomStorageEnabled(true);
		webviewSettings.setPluginState(WebSettings.PluginState.ON); 

		MyWebChromeClient mWebChromeClient = new MyWebChromeClient(context,parentOfActivity);
		webView.setWebChromeClient(mWebChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dumps the loaded page's HTML to the console
				view.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");
			}
		});

		// The iframe is stretched over the whole page. The link is HTML-encoded so a quote in it
		// cannot end the src attribute.
		String play = "<html><head><style type='text/css'>html,body{position:absolute;" 
				+ "top:0;left:0;margin: 0;width:100%; height:100%;}iframe{position:absolute;"
				+ "top:0;left:0;width:100%; height:100%;}</style> </head><body>"
				+ "<iframe src=\"" + TextUtils.htmlEncode(linkVideo)
				+ "\" frameBorder=\"0\" webkitAllowFullScreen mozallowfullscreen allowFullScreen></iframe></body></html>";
		webView.loadData(play, "text/html", "utf-8");
		return webView;
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		private View mCustomView = null;
		private int colorBlack;

		public MyWebChromeClient(Context context,View parentOfActivity) {
			mparentOfActivity = parentOfActivity;
			Resources mResources = context.getResources();
			colorBlack = mResources.getColor(R.color.black);
		}

		@Override
		public void onShowCustomView(View view,
				CustomViewCallback customViewCallback) {

			super.onShowCustomView(view, customViewCallback);

			// Only one fullscreen view is shown at a time: a second request is answered by
			// reporting it hidden at once.
			if (mCustomView != null) {
				customViewCallback.onCustomViewHidden();

			} else {

				view.setBackgroundColor(colorBlack);
				view.setLayoutParams(LayoutParameters);
				mCustomView = view;

				((FrameLayout) mparentOfActivity).addView(view,
						LayoutParameters);
			}
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView != null) {
				((FrameLayout) mparentOfActivity).removeView(mCustomView);
				mCustomView = null;
			}
		}
	}
	
	// Pauses the WebView through reflection
	public static void stopVideo(WebView webview)
	{
		// Any exception from the lookup or the call is ignored, so a failed pause leaves the video
		// running without notice.
		try {
			Class.forName("android.webkit.WebView")
			.getMethod("onPause", (Class[]) null)
			.invoke(webview, (Object[]) null);

		} catch (Exception e) {}
	}

}
