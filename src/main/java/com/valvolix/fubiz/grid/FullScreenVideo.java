/*
 * Plays the link from the "VIDEO_LINK" intent extra in this screen's WebView, which
 * Video.settingView sets up along with the content view. The same WebView is kept in a field so
 * that every pause can hand it to Video.stopVideo.
 */
package com.valvolix.fubiz.grid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.valvolix.fubiz.R;
import com.valvolix.fubiz.manager.Video;

/**
 * Plays the "VIDEO_LINK" extra full screen.
 */
public class FullScreenVideo extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_video);
		webView = (WebView) findViewById(R.id.webview_video);
		new Video().settingView(this, findViewById(android.R.id.content), webView, getIntent().getStringExtra("VIDEO_LINK"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Video.stopVideo(webView);
	}
}
