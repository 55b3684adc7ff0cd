/*
 * Lists a post's attachment images vertically at one shared width and a common left offset, plus
 * an optional video row held in a WebView. Image rows are built from each Attachment's url and
 * height, while addSeparatorItem appends a null entry for the video row and records its index in
 * savePositionLinkVideo. getItemViewType compares each position with that index, and remove and
 * removeAll keep it in step as rows go away. getVideoWebView hands the WebView from the latest
 * addSeparatorItem call to the caller.
 */
package com.valvolix.fubiz.customadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.Util;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.manager.HttpProtocol;
import com.valvolix.fubiz.manager.Video;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapter_ListView_ImgsPost extends BaseAdapter
{
	// Type
	private static final int TYPE_ITEM = 0;

	private static final int TYPE_SEPARATOR = 1;

	private List<Attachment> data;

	private Context mContext;

	private WebView webView = null;

	private LinearLayout linearLayoutWebView = null;

	/**
	 * Left offset in pixels that centres an image of width Util.IMG_WIDTH on the screen; it is set
	 * once, in the constructor.
	 */
	private int xLeft;

	private String linkVideo;

	/**
	 * Index of the null entry that marks the video row; getItemViewType compares each position
	 * with it.
	 */
	private int savePositionLinkVideo;

	public BaseAdapter_ListView_ImgsPost( Activity activity, List<Attachment> d )
	{
		if (d != null)
		{
			data = d;
		}
		else
		{
			data = new ArrayList<Attachment>();
		}
		mContext = activity;
		setXLeft(activity);

	}

	public WebView getVideoWebView()
	{
		return webView;
	}

	private void setXLeft( Activity activity )
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For a display 1080 pixels wide and an IMG_WIDTH of 600, xLeft is 540 - 300 = 240.
		xLeft = metrics.widthPixels / 2 - Util.IMG_WIDTH / 2;
	}

	public void remove( int position )
	{
		// A row above the video row moves it up one. Removing the video row itself leaves -1, which
		// no row matches.
		if (position < savePositionLinkVideo)
		{
			savePositionLinkVideo--;
		}
		else if (position == savePositionLinkVideo)
		{
			savePositionLinkVideo = -1;
			linkVideo = "";
		}
		data.remove(position);
		notifyDataSetChanged();

	}

	public void removeAll()
	{
		// Clears the video marker along with the list, so that no position is treated as the video
		// row.
		savePositionLinkVideo = -1;
		linkVideo = "";
		data.clear();
		notifyDataSetChanged();
	}

	public void add( Attachment attachment )
	{
		data.add(attachment);
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void addSeparatorItem( String linkVideo_tmp )
	{

		// A null, empty or whitespace-only link adds no row.
		if (linkVideo_tmp != null && !linkVideo_tmp.trim().equals(""))
		{
			linkVideo = linkVideo_tmp;
			linearLayoutWebView = new LinearLayout(mContext);
			linearLayoutWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.IMG_HEIGHT));
			linearLayoutWebView.setGravity(Gravity.CENTER);
			webView = new WebView(mContext);
			webView.setLayoutParams(new AbsListView.LayoutParams(Util.IMG_WIDTH, Util.IMG_HEIGHT));
			// setBackground exists only from API 16 (Jelly Bean); older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				webView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.background_img_default));
			}
			else
			{
				webView.setBackground(mContext.getResources().getDrawable(R.drawable.background_img_default));
			}
			webView.setId(R.id.webview_video);
			// The cast works because the constructor accepts only an Activity; settingView
			// receives the activity's content view together with the new WebView and the link.
			new Video().settingView(mContext, ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content), webView, linkVideo);
			linearLayoutWebView.addView(webView);
			// The video row is marked by a null entry at the end of the list
			data.add(null);
			// With 3 images already listed, the null entry sits at index 3, and that index is
			// stored here.
			savePositionLinkVideo = data.size() - 1;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem( int position )
	{
		// Returns the position itself, boxed, not the Attachment.
		return position;
	}

	@Override
	public int getItemViewType( int position )
	{
		return position == savePositionLinkVideo ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View itemView;
		int typeOfView = getItemViewType(position);

		switch (typeOfView)
		{
			case TYPE_ITEM:
				ImageView imageView = new ImageView(mContext);
				imageView.setX(xLeft);
				itemView = imageView;
				// Row height comes from the attachment's attachment_height, so each image row
				// takes its own height while all rows share Util.IMG_WIDTH.
				AbsListView.LayoutParams listViewParams = new AbsListView.LayoutParams(Util.IMG_WIDTH, data.get(position).attachment_height, 1);
				itemView.setLayoutParams(listViewParams);
				HttpProtocol.getInstance().universalLoad(data.get(position).attachment_url, imageView, MyApplication.displayImageOptionsCache_list, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
				break;
			case TYPE_SEPARATOR:
				// The same wrapper built in addSeparatorItem is returned every time, so the
				// WebView is not rebuilt when the row scrolls back into view.
				itemView = linearLayoutWebView;
				break;
			default:
				itemView = linearLayoutWebView;
				break;
		}

		return itemView;
	}
}
