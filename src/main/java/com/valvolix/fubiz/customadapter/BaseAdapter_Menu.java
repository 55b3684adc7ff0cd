/*
 * Builds the side-menu rows from a list of labels: the menu_title label shows one shared
 * categories view, the menu_settings label shows the about layout, and every other label shows a
 * text row. When the text row at PositionSelected is drawn, it switches the theme: it sets the
 * static isFubizTv flag, passes it and the categories view to the ListenerFubizTv, invalidates two
 * popover views and repaints the toolbar and that row. The listener must be registered through
 * setmListenerFubizTv before a selected text row is drawn.
 */
package com.valvolix.fubiz.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.customview.CustomTextView_700;

import java.util.List;

public class BaseAdapter_Menu extends BaseAdapter
{

	private ListenerFubizTv mListenerFubizTv;

	/**
	 * Static, so it is shared beyond this adapter; it holds whether the last selected text row
	 * drawn carried the MyApplication.FUBIZ_TV label.
	 */
	public static boolean isFubizTv = false;

	public interface ListenerFubizTv
	{
		public void onFubizTv( boolean isFubizTv_tmp, View itemCategories_tmp );
	}

	private List<String> data;

	private LayoutInflater inflater;

	private final Context context;

	private View popover = null;

	private View toolbar = null;

	/**
	 * Index of the highlighted row; it starts at 0, and addAll sets it to -1 so that no row is
	 * highlighted.
	 */
	private int PositionSelected = 0;

	private View itemCategories = null;

	public BaseAdapter_Menu( Context context, List<String> data, View toolbar, View popover )
	{
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(this.context);
		this.toolbar = toolbar;
		this.popover = popover;

	}

	public void remove( int position )
	{

		data.remove(position);
		notifyDataSetChanged();
	}

	public void removeAll()
	{
		data.clear();
		notifyDataSetChanged();
	}

	public void addAll( List<String> data )
	{
		PositionSelected = -1;
		removeAll();
		// Keeps the caller's list object itself, not a copy; removeAll above has already cleared
		// the previously held list.
		this.data = data;
		notifyDataSetChanged();
	}

	public void add( String path )
	{
		data.add(path);
		notifyDataSetChanged();
	}

	public void setPositionSelected( int position )
	{
		PositionSelected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{

		View retval;
		CustomTextView_700 category;
		// The categories view is inflated once and reused for every title row, and this same view
		// is the one passed to the listener.
		if (itemCategories == null)
		{
			itemCategories = inflater.inflate(R.layout.menu_categories, parent, false);
		}
		// Row kinds are chosen by comparing labels with string resources, so the labels must match
		// the current locale's menu_title and menu_settings text.
		if (data.get(position).equals(context.getString(R.string.menu_title)))
		{
			retval = itemCategories;
		}
		else if (data.get(position).equals(context.getString(R.string.menu_settings)))
		{
			retval = inflater.inflate(R.layout.menu_aboutus, parent, false);
		}
		else
		{
			retval = inflater.inflate(R.layout.customitemlistview_menu, parent, false);
			category = (CustomTextView_700) retval.findViewById(R.id.item_menu);
			category.setText(data.get(position));

			// The theme switch runs inside getView, so the listener is called again each time the
			// selected row is redrawn.
			if (position == PositionSelected && data.get(position).equals(MyApplication.FUBIZ_TV))
			{
				isFubizTv = true;
				/* Interface Activity Main. */
				mListenerFubizTv.onFubizTv(isFubizTv, itemCategories);
				popover.findViewById(R.id.popover_coverflow_view).invalidate(); /* & Refresh list Popup. */
				popover.findViewById(R.id.popover_grid_view).invalidate();
				toolbar.setBackgroundResource(R.drawable.background_fubiz_tv_menu);
				toolbar.findViewById(R.id.menu_button).setBackgroundResource(R.drawable.background_fubiz_tv_menu_button);
				toolbar.findViewById(R.id.menu_view_change).setBackgroundResource(R.drawable.background_fubiz_tv_menu_view);
				category.setBackgroundResource(R.drawable.background_fubiz_tv_menu);

			}
			else if (position == PositionSelected)
			{
				isFubizTv = false;
				/* Interface Activity Main. */
				mListenerFubizTv.onFubizTv(isFubizTv, itemCategories);
				popover.findViewById(R.id.popover_coverflow_view).invalidate(); /* & Refresh list Popup. */
				popover.findViewById(R.id.popover_grid_view).invalidate();
				toolbar.setBackgroundResource(R.drawable.background_top_bar);
				toolbar.findViewById(R.id.menu_button).setBackgroundResource(R.drawable.background_menu_button);
				toolbar.findViewById(R.id.menu_view_change).setBackgroundResource(R.drawable.background_menu_view);
				category.setBackgroundResource(R.drawable.background_top_bar);
			}
			else
			{
				// Unselected text rows get the plain item background colour.
				category.setBackgroundColor(context.getResources().getColor(R.color.item_background));
			}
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

	public void setmListenerFubizTv( ListenerFubizTv mListenerFubizTv_tmp )
	{
		mListenerFubizTv = mListenerFubizTv_tmp;
	}
}
