package com.valvolix.fubiz;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened from the menu.
 */
public class IT_AboutUs extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
	}
}
