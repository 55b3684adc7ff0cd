/*
 * Draws a horizontal scrollbar for a grid wider than the screen. The indicator's position and
 * width mirror the visible part of the grid, and an optional tooltip above it shows a relative
 * date. The owner feeds in the grid's total width, the current scroll offset and a day count.
 * onMeasure must run before onDraw, because it fetches the screen size and derives the track
 * margin. Touches are not handled here; they are forwarded to a ListenerScrollForBar.
 */
package com.valvolix.fubiz.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvolix.fubiz.R;
import com.valvolix.fubiz.customadapter.BaseAdapter_Menu;
import com.valvolix.fubiz.grid.Layout;

public class CustomScrollBarGrid extends View
{
	private Context _context;
	
	public interface ListenerScrollForBar
	{
		public void onTouchBar(MotionEvent event);
	};
	
	private ListenerScrollForBar mListenerScrollForBar = null;
	
	/**
	 * Measured height. The bar and tooltip use only the top 45 pixels.
	 */
	private final int _height = 80; // In pixels

	/**
	 * Bottom of the 9-pixel-tall track, so the track spans y 36 to 45 and the tooltip sits above y
	 * 24.
	 */
	private final int _BottomOfScrollBarY = 36+9; // In pixels	
	private float _xLeft;
	
	private Point _screenSize = null;
	
	private float _totalWidthGrid = 0;
	private float _currentXGrid = 0;
	
	private String _date = "Il y a 1 jour";
	private boolean _drawTextDate = true;
	
	private Path _arrow = new Path();
	private Paint _backgroundScrollBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundIndicatorFubizTv = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundTextDate = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundTransparent = new Paint();
	
	public CustomScrollBarGrid(Context context)
	{
		super(context);
		
		_context = context;
		
		initView();
	}

	public CustomScrollBarGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs); 
		
		_context = context;
		
		initView();
	}
	
	private void initView()
	{		
		_backgroundScrollBar.setColor(getResources().getColor(R.color.grid_scrollbar));
		_backgroundIndicator.setColor(getResources().getColor(R.color.grid_scrollbar_indicator));
		_backgroundIndicatorFubizTv.setColor(getResources().getColor(R.color.fubiz_tv));
        
        _backgroundTextDate.setColor(getResources().getColor(R.color.white));
        _backgroundTextDate.setTextSize(15);
        
        _backgroundTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{	
		// A grid narrower than the screen is treated as exactly screen-wide. The indicator then
		// fills the whole track, and a zero total never reaches the divisions below.
		if(_totalWidthGrid < _screenSize.x)
		{
			_totalWidthGrid = _screenSize.x;
		}
		
		// Maps the grid offset onto the track between the two margins. With a 1024 screen, margin
		// 50, track 924, total 3072 and offset 1024, the indicator starts at 50 + 924*1024/3072 =
		// 358 and is 1024*924/3072 = 308 wide.
		float xLeftIndicator = (_xLeft + ((getWidth() - (2 * _xLeft)) * _currentXGrid / _totalWidthGrid));
		float widthIndicator = _screenSize.x * (getWidth() - (2 * _xLeft)) / _totalWidthGrid;
		
		
		canvas.drawRect(0, 0, getWidth(), getHeight(), _backgroundTransparent);
		canvas.drawRect(_xLeft, _BottomOfScrollBarY - 9, getWidth() - _xLeft, _BottomOfScrollBarY, _backgroundScrollBar);
		
		if(BaseAdapter_Menu.isFubizTv)
		{
			canvas.drawRect(xLeftIndicator, _BottomOfScrollBarY - 9, xLeftIndicator + widthIndicator, _BottomOfScrollBarY, _backgroundIndicatorFubizTv);
		}
		else
		{
			canvas.drawRect(xLeftIndicator, _BottomOfScrollBarY - 9, xLeftIndicator + widthIndicator, _BottomOfScrollBarY, _backgroundIndicator);
		}		

		if(_drawTextDate)
		{
			_arrow.reset();
			// A downward triangle, 12 wide and 12 tall, whose tip touches the top of the track at
			// the indicator's centre.
			_arrow.moveTo(widthIndicator/2 + xLeftIndicator, _BottomOfScrollBarY - 9);
			_arrow.lineTo(widthIndicator/2 + xLeftIndicator - 6, _BottomOfScrollBarY - 9 - 12);
			_arrow.lineTo(widthIndicator/2 + xLeftIndicator + 6, _BottomOfScrollBarY - 9 - 12);
			_arrow.lineTo(widthIndicator/2 + xLeftIndicator, _BottomOfScrollBarY - 9);
			
			if(BaseAdapter_Menu.isFubizTv)
			{
				canvas.drawPath(_arrow, _backgroundIndicatorFubizTv);
			}
			else
			{
				canvas.drawPath(_arrow, _backgroundIndicator);
			}

			if(BaseAdapter_Menu.isFubizTv)
			{
				// Tooltip box 120 pixels wide, centred on the indicator, from y 0 down to the
				// arrow's base at y 24. The text is centred in it with baseline 16.
				canvas.drawRect(widthIndicator/2 + xLeftIndicator - 60, 0, widthIndicator/2 + xLeftIndicator + 60, _BottomOfScrollBarY - 9 - 12, _backgroundIndicatorFubizTv);
			}
			else
			{
				canvas.drawRect(widthIndicator/2 + xLeftIndicator - 60, 0, widthIndicator/2 + xLeftIndicator + 60, _BottomOfScrollBarY - 9 - 12, _backgroundIndicator);
			}
						
			canvas.drawText(_date, widthIndicator/2 + xLeftIndicator - _backgroundTextDate.measureText(_date)/2, 16, _backgroundTextDate);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if(_screenSize == null)
		{
			_screenSize = Layout.getScreenSize(_context);
		}
		
		// Margin scaled from 50 pixels on a 1024-wide screen. Integer arithmetic truncates, so an
		// 800-pixel screen gives 50*800/1024 = 39.
		_xLeft = 50 * _screenSize.x / 1024;
		
		setMeasuredDimension(_screenSize.x, _height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void set_totalWidthGrid(float _totalWidthGrid) 
	{
		if(this._totalWidthGrid == _totalWidthGrid)
		{
			return;
		}
		
		this._totalWidthGrid = _totalWidthGrid;
		
		postInvalidate();
	}
	
	public void set_currentXGrid(float _currentXGrid) 
	{
		// Only stores the offset. It appears at the next redraw, which this setter does not
		// request.
		this._currentXGrid = _currentXGrid;		
	}

	public void set_drawTextDate(boolean _drawTextDate) 
	{
		this._drawTextDate = _drawTextDate;
		
		postInvalidate();
	}
	
	public void set_date(int nbJour)
	{		
		String newDate;
		
		// Up to 30 days are shown in days, with 0 counted as 1. A count of 1 uses its own string,
		// and 2 to 30 use the formatted string plus an "s". Above 30 the count is rounded to
		// months, so 45 days gives 1.5, which rounds to 2.
		if(nbJour <= 30)
		{
			if(nbJour == 0)
			{
				nbJour = 1;
			}
			if(nbJour == 1)
			{
				newDate = _context.getString(R.string.scrollbar_day);
			}
			else
			{
				newDate = _context.getString(R.string.scrollbar_date_day, nbJour);
				
				if(nbJour > 1)
				{
					newDate += "s"; 
				}
			}
		}
		else
		{
			newDate = _context.getString(R.string.scrollbar_date_month, Math.round((float) (nbJour / 30.0)));
		}
		
		// The new text is not shown until something else invalidates the view.
		this._date = newDate;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(mListenerScrollForBar != null)
		{
			mListenerScrollForBar.onTouchBar(event);
		}
		
		// Always consumes the event, with or without a listener, so the rest of the gesture keeps
		// arriving here.
		return true;
	}
	
	public void setListenerScrollForBar(ListenerScrollForBar listenerScrollForBar) 
	{
		mListenerScrollForBar = listenerScrollForBar;
	}
}
