/*
 * Shows a post's attachments at full size in a swipeable pager with a circle indicator. onCreate
 * fills list_img from the POST extra before the adapter is set, so the pager counts every image,
 * then moves to the optional POSITION extra. The adapter creates one ImageView per page, loads its
 * URL, and removes the view when the pager discards the page.
 */
package com.valvolix.fubiz.grid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.HttpProtocol;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LightboxGrid extends Activity {

	private List<String> list_img = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightbox_grid_view);
		setContentPost((Post) getIntent().getExtras().get("POST"));

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_lightbox);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_view_pager_lightbox);
		circlePageIndicator.setViewPager(viewPager);
		
		if (getIntent().getExtras().get("POSITION") != null) {
			// POSITION is optional, but when present it must hold an Integer, since the value is
			// cast.
			viewPager.setCurrentItem((Integer)getIntent().getExtras().get("POSITION"));
		}
	}

	/**
	 * Action du click sur le bouton du header (images seule). 
	 */
	public void closeOpengrid(View v) {
		finish();
	}

	private void setContentPost(Post post) {
		for (Attachment attachment : post.post_attachments) {
			// Pages follow the order of post_attachments, each showing that attachment's full-size
			// URL.
			list_img.add(attachment.attachment_url_full);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list_img.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = LightboxGrid.this;
			ImageView imageView = new ImageView(context);
			// The ImageView itself is returned as the page key, so isViewFromObject compares by
			// identity and destroyItem removes that same view.
			container.addView(imageView, 0);

			HttpProtocol.getInstance().universalLoad(
						list_img.get(position), 
						imageView,
						MyApplication.displayImageOptionsCache_viewPager_lightbox,
						ImageView.ScaleType.CENTER_INSIDE,
						ImageView.ScaleType.FIT_CENTER
					);
			
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}
	}

}
