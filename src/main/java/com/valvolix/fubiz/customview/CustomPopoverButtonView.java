/*
 * Draws a fixed 93 by 72 pixel button: a vertical-gradient shape with an icon centred on it. The
 * tag picks the shape and icon. "GRID" gets a flat top edge and the grid icon, and any other tag
 * gets a small upward notch and the coverflow icon. isTextSelectable() picks the selected or
 * unselected look. The static BaseAdapter_Menu.isFubizTv flag swaps in the alternative colour set
 * and unselected icons. The four paints are built once in initView and reused by every onDraw.
 */
package com.valvolix.fubiz.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

import com.valvolix.fubiz.R;
import com.valvolix.fubiz.customadapter.BaseAdapter_Menu;

public class CustomPopoverButtonView extends Button
{
	/**
	 * Fixed size in pixels. onMeasure reports these whatever the parent allows, and the gradients
	 * and notch coordinates assume them.
	 */
	private int _width = 93;
	private int _height = 72;
	private Path _wallPath = new Path();
	private Paint _backgroundSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundSelectedPaintFubizTv = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _backgroundUnselectedPaintFubizTv = new Paint(Paint.ANTI_ALIAS_FLAG);
	   
	public CustomPopoverButtonView(Context context)
	{
		super(context);
		
		initView();
	}

	public CustomPopoverButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs); 
		
		initView();
	}
	
	private void initView()
	{
		// Needed for a custom view
        setFocusable(true);	
        
        // Each gradient runs top to bottom over _height, so its colours span the whole button
        // height.
        _backgroundSelectedPaint.setShader(new LinearGradient(0, 0, 0, _height, getResources().getColor(R.color.selected_start), getResources().getColor(R.color.selected_end), Shader.TileMode.REPEAT));
		_backgroundUnselectedPaint.setShader(new LinearGradient(0, 0, 0, _height, getResources().getColor(R.color.unselected_start), getResources().getColor(R.color.unselected_end), Shader.TileMode.REPEAT));
		
		_backgroundSelectedPaintFubizTv.setShader(new LinearGradient(0, 0, 0, _height, getResources().getColor(R.color.selected_fubiztv_start), getResources().getColor(R.color.selected_fubiztv_end), Shader.TileMode.REPEAT));
		_backgroundUnselectedPaintFubizTv.setShader(new LinearGradient(0, 0, 0, _height, getResources().getColor(R.color.unselected_fubiztv_start), getResources().getColor(R.color.unselected_fubiztv_end), Shader.TileMode.REPEAT));

	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{	
		// The outline starts at y 6, leaving the top 6 pixels free for the notch peak.
		_wallPath.reset();
		_wallPath.moveTo(0, 6);
		
		if(getTag().equals("GRID"))
			_wallPath.lineTo(_width, 6);
		else
		{
			// Notch: a 12-pixel-wide triangle from x 65 to 77 rising to y 0, with its tip at x 71.
			_wallPath.lineTo(65, 6);
			_wallPath.lineTo(65+6, 0);
			_wallPath.lineTo(65+6+6, 6);
			_wallPath.lineTo(_width, 6);
		}
		
		_wallPath.lineTo(_width, _height);
		_wallPath.lineTo(0, _height);
		_wallPath.lineTo(0, 6);
		
		// The selected look is chosen from isTextSelectable(), not from the view's selected state.
		if(isTextSelectable())
		{
			if(BaseAdapter_Menu.isFubizTv)
			{
				canvas.drawPath(_wallPath, _backgroundSelectedPaintFubizTv);
			}
			else
			{
				canvas.drawPath(_wallPath, _backgroundSelectedPaint);
			}
		}
		else
		{
			if(BaseAdapter_Menu.isFubizTv)
			{
				canvas.drawPath(_wallPath, _backgroundUnselectedPaintFubizTv);
			}
			else
			{
				canvas.drawPath(_wallPath, _backgroundUnselectedPaint);
			}
		}
		
		Bitmap img;
		
		if(getTag().equals("GRID"))
		{
			if(isTextSelectable())
			{
				img = BitmapFactory.decodeResource(getResources(),
					R.drawable.selected_grid);
			}
			else
			{
				if(BaseAdapter_Menu.isFubizTv)
				{
					img = BitmapFactory.decodeResource(getResources(),
						R.drawable.unselected_grid_fubiztv);
				}
				else
				{
					img = BitmapFactory.decodeResource(getResources(),
						R.drawable.unselected_grid);
				}
			}
		}
		else
		{
			if(isTextSelectable())
			{
				img = BitmapFactory.decodeResource(getResources(),
						R.drawable.selected_coverflow);
			}
			else
			{
				if(BaseAdapter_Menu.isFubizTv)
				{
					img = BitmapFactory.decodeResource(getResources(),
						R.drawable.unselected_coverflow_fubiztv);
				}
				else
				{
					img = BitmapFactory.decodeResource(getResources(),
						R.drawable.unselected_coverflow);
				}
			}
		}
		
		// Centres the icon horizontally at 46 and vertically at 39, the middle of the body between
		// y 6 and 72. For example, a 30 by 20 icon is drawn at (31, 29).
		canvas.drawBitmap(img, (_width / 2) - (img.getWidth() / 2), ((_height + 6) / 2) - (img.getHeight() / 2), null);		
		canvas.translate(0, 6);
		canvas.save();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(_width, _height);
	}
}
