/*
 * Turns horizontal swipes on a top bar into menu open and close calls on a ListenerTopBar. Each
 * touch goes first to a GestureDetector, and a fast fling decides the result. Otherwise the down
 * and up positions are compared against a 50-pixel distance. Touching the bar also stops the
 * parent from intercepting the gesture and hides the soft keyboard.
 */
package com.valvolix.fubiz.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvolix.fubiz.Util;

public class CustomTopBar extends RelativeLayout 
{
	private final int mDistanceToOpen = 50;
	
	private GestureDetector mGesture;
	
	public interface ListenerTopBar
	{
		public void openMenu();
		public void closeMenu();
	};
	
	private ListenerTopBar mListenerTopBar = null;

	public void setmListenerTopBar(ListenerTopBar mListenerTopBar)
	{
		this.mListenerTopBar = mListenerTopBar;
	}
	
	public CustomTopBar(Context context, AttributeSet attrs)
	{
		super(context, attrs); 
		
		this.setOnTouchListener(touchListener);
		
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		
		int x_down, x_up;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// The context must be an Activity for this cast.
			Util.hideSoftKeyboard((Activity) getContext());
			
			try
			{
				// A fling is recognised on the up event. Returning here keeps the distance check
				// from firing a second menu call for the same gesture.
				if(mGesture.onTouchEvent(event))
					return true;			
								
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					x_down = (int) event.getX();
				}
				else if((event.getAction()==MotionEvent.ACTION_UP) || (event.getAction()==MotionEvent.ACTION_CANCEL))
				{
					x_up = (int) event.getX();
					
					// A rightward drag of more than 50 pixels opens the menu and a leftward one
					// closes it; 50 or less does nothing. Any exception, including one from the
					// listener, ends in false.
					if((x_up - x_down > 0) && ( x_up - x_down > mDistanceToOpen))
					{
						mListenerTopBar.openMenu();
						
					}
					else if((x_down - x_up > 0 ) && (x_down - x_up > mDistanceToOpen))
					{
						mListenerTopBar.closeMenu();
					}
				}
				else
				{
					// Other actions, such as moves, report the event as unhandled.
					return false;
				}
				return true;
			}
			catch(Exception e){
				return false;
			}
		}
	};

	GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener()
	{
		// A fling needs more than 5 pixels of horizontal travel and more than 300 pixels per
		// second horizontally. Leftward closes, rightward opens.
		private final int SWIPE_MIN_DISTANCE = 5;
		private final int SWIPE_THRESHOLD_VELOCITY = 300;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					mListenerTopBar.closeMenu();
					return true;
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					mListenerTopBar.openMenu();
					return true;
				}
			}
			catch(Exception e)
			{
				return false;
			}
			return false;
			
		}
	};
	
}
