/*
 * TextView that always uses the platform's default bold typeface, set right after the XML
 * attributes are applied.
 */
package com.valvolix.fubiz.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the bold (700) weight.
 */
public class CustomTextView_700 extends TextView
{
	public CustomTextView_700(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(Typeface.DEFAULT_BOLD);
	}
}
