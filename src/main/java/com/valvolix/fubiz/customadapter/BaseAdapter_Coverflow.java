/*
 * Supplies the views of a horizontal image strip from a list of image paths: each position but the
 * last loads its path's image through HttpProtocol into a fixed-size item, and the last position
 * always shows a loading item instead. The mutators change the list without calling
 * notifyDataSetChanged, so a caller must call it after changing the data.
 */
package com.valvolix.fubiz.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.customview.CustomHorizontalScrollView;
import com.valvolix.fubiz.manager.HttpProtocol;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapter_Coverflow extends BaseAdapter
{

	private List<String> data = new ArrayList<String>();

	private LayoutInflater inflater;

	private final Context context;

	public BaseAdapter_Coverflow(
			Context context,
			List<String> data )
	{
		this.context = context;
		// Copies the entries into the adapter's own list, so later changes to the caller's list
		// don't reach the adapter.
		this.data.addAll(data);
		inflater = LayoutInflater.from(this.context);
	}

	public void remove( int position )
	{

		data.remove(position);
	}

	public void removeAll()
	{
		data.clear();
	}

	public void addAll( List<String> data )
	{
		removeAll();
		this.data.addAll(data);
	}

	public void add( String path )
	{
		data.add(path);
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View retval;
		// With 5 paths, positions 0 to 3 show images and position 4 shows the loading item, so the
		// last path is never loaded here.
		if (position == getCount() - 1)
		{
			retval = inflater.inflate(R.layout.viewitem_loading, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CustomHorizontalScrollView.IMG_AND_BORDER_W, CustomHorizontalScrollView.IMG_AND_BORDER_H);
			retval.setLayoutParams(layoutParams);
		}
		else
		{
			retval = inflater.inflate(R.layout.viewitem, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CustomHorizontalScrollView.IMG_AND_BORDER_W, CustomHorizontalScrollView.IMG_AND_BORDER_H);
			retval.setLayoutParams(layoutParams);
			ImageView imageview = (ImageView) retval.findViewById(R.id.image);
			HttpProtocol.getInstance().universalLoad(getItem(position), imageview, MyApplication.displayImageOptionsCache_list, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
			// The cast needs the image's parent in viewitem to be a RelativeLayout; the whole item
			// gets the IMG_AND_BORDER size while the image inside gets IMG_WIDTH by IMG_HEIGHT.
			layoutParams = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
			layoutParams.width = CustomHorizontalScrollView.IMG_WIDTH;
			layoutParams.height = CustomHorizontalScrollView.IMG_HEIGHT;
			imageview.setLayoutParams(layoutParams);
		}
		return retval;

	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public String getItem( int position )
	{
		return data.get(position);
	}

	@Override
	public long getItemId( int position )
	{
		// Every item reports id 0.
		return 0;
	}

}
