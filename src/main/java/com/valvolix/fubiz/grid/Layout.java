/*
 * Computes the grid's pixel sizes once per process from the screen size and holds six fixed
 * templates of ItemGrid cells. getInstance builds the single instance from the first context it
 * receives, and getScreenSize casts that context to Activity. Cell width and height are scaled
 * from the screen, the static marge is added, and square types a to d are whole cells plus the
 * margins they span. The static layout_1 to layout_6 lists are filled once when the class loads
 * and are shared by all callers; dpToPx and pxToDp convert with an integer density factor.
 */
package com.valvolix.fubiz.grid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Layout {

	/**
	 * Created lazily and never replaced, so every later caller gets the sizes computed from the
	 * first screen measurement.
	 */
	private static Layout instance = null;
	public final int xLeft;
	public final int yTop;
	/**
	 * Gap in pixels between cells; it is read only when a Layout is built and when
	 * IT_MainGridActivity's adapter is created, so changing it later leaves an existing instance
	 * unchanged.
	 */
	public static int marge=8;
	public final int width_cell;
	public final int height_cell;
	public final int width_cell_and_marge;
	public final int height_cell_and_marge;
	public final int width_layout;
	public final int height_layout;
	
	
	public final Point square_type_a;
	public final Point square_type_b;
	public final Point square_type_c;
	public final Point square_type_d;
	public final Point column_type;
	public final Point opengrid_type;
	public final Point opengrid_header;
	
	/**
	 * Each entry gives a square type letter, a row ySquare (0 to 3 in every entry, matching the
	 * four rows of height_layout), colomn, then isEnd, newColomn and isTopAndColomnFull. In every
	 * list only the last entry sets isEnd, and the first entry sets both newColomn and
	 * isTopAndColomnFull.
	 */
	public static List<ItemGrid> layout_1 = new ArrayList<ItemGrid>();
	public static List<ItemGrid> layout_2 = new ArrayList<ItemGrid>();
	public static List<ItemGrid> layout_3 = new ArrayList<ItemGrid>();
	public static List<ItemGrid> layout_4 = new ArrayList<ItemGrid>();
	public static List<ItemGrid> layout_5 = new ArrayList<ItemGrid>();
	public static List<ItemGrid> layout_6 = new ArrayList<ItemGrid>();
	
	

	/**
	 * The context matters only on the first call; later calls return the same object whatever they
	 * pass.
	 */
	public static Layout getInstance(Context context) {
		if (instance == null) {
			instance = new Layout(context);
		}
		return instance;
	}
	
	static{
		// Adding for layout_1
				layout_1.add(new ItemGrid( 'a' , 0 , 4, false , true, true)); //n° case 1
				// layout_1 is twenty type-a cells whose rows run 0 to 3 five times; only the last
				// four have colomn values at or below zero.
				layout_1.add(new ItemGrid( 'a' , 1 , 3, false , false, false)); //2
				layout_1.add(new ItemGrid( 'a' , 2 , 2, false , false, false)); //3
				layout_1.add(new ItemGrid( 'a' , 3 , 1, false , false, false)); //4
				layout_1.add(new ItemGrid( 'a' , 0 , 4, false , true, true)); //5
				layout_1.add(new ItemGrid( 'a' , 1 , 3, false , false, false)); //6
				layout_1.add(new ItemGrid( 'a' , 2 , 2, false , false, false)); //7
				layout_1.add(new ItemGrid( 'a' , 3 , 1, false , false, false)); //8
				layout_1.add(new ItemGrid( 'a' , 0 , 4, false , true, true)); //9
				layout_1.add(new ItemGrid( 'a' , 1 , 3, false , false, false)); //10
				layout_1.add(new ItemGrid( 'a' , 2 , 2, false , false, false)); //11
				layout_1.add(new ItemGrid( 'a' , 3 , 1, false , false, false)); //12
				layout_1.add(new ItemGrid( 'a' , 0 , 4, false , true, true)); //13
				layout_1.add(new ItemGrid( 'a' , 1 , 3, false , false, false)); //14
				layout_1.add(new ItemGrid( 'a' , 2 , 2, false , false, false)); //15
				layout_1.add(new ItemGrid( 'a' , 3 , 1, false , false, false)); //16
				layout_1.add(new ItemGrid( 'a' , 0 , 0, false , true, true)); //17
				layout_1.add(new ItemGrid( 'a' , 1 , -1, false , false, false)); //18
				layout_1.add(new ItemGrid( 'a' , 2 , -2, false , false, false)); //19
				layout_1.add(new ItemGrid( 'a' , 3 , -3, true , false, false)); //20
				
		// Adding for layout_2
				layout_2.add(new ItemGrid('d', 0, 3, false, true,  true)); // n°1
				layout_2.add(new ItemGrid('a', 3, 2, false, false, false)); // 2
				layout_2.add(new ItemGrid('a', 3, 1, false, true,  false)); // 3
				layout_2.add(new ItemGrid('a', 0, 0, false, true,  true)); // 4
				layout_2.add(new ItemGrid('c', 1, 4, false, false, false)); // 5
				layout_2.add(new ItemGrid('a', 3, -2, false, false, false)); //6
				layout_2.add(new ItemGrid('a', 0, 2, false, true,  false)); // 7
				layout_2.add(new ItemGrid('a', 3, 1, false, false, false)); // 8
				layout_2.add(new ItemGrid('a', 0, 0, false, true,  true)); // 9
				layout_2.add(new ItemGrid('a', 1, -1, false, false, false)); // 10
				layout_2.add(new ItemGrid('b', 2, -2, true, false, false)); // 11
				
		// Adding for layout_3
				layout_3.add(new ItemGrid('c', 0, 6, false, true, true)); //		n°1
				layout_3.add(new ItemGrid('a', 2, 5, false, false, false)); // 	2
				layout_3.add(new ItemGrid('a', 3, 4, false, false, false)); // 	3
				layout_3.add(new ItemGrid('c', 2, 3, false, true, false)); // 		4
				layout_3.add(new ItemGrid('a', 0, 2, false, true, false)); // 		5
				layout_3.add(new ItemGrid('a', 1, 1, false, false, false)); // 	6
				layout_3.add(new ItemGrid('d', 0, 0, false, true, true)); // 		7
				layout_3.add(new ItemGrid('a', 3, -1, false, false, false)); // 	8
				layout_3.add(new ItemGrid('a', 3, -2, true, true, false)); // 		9
				
		// Adding for layout_4
				layout_4.add(new ItemGrid('b', 0, 3, false, true, true)); // n°1
				layout_4.add(new ItemGrid('a', 2, 2, false, false, false)); // 2
				layout_4.add(new ItemGrid('a', 3, 1, false, false, false)); // 3
				layout_4.add(new ItemGrid('a', 0, 0, false, true, true)); // 4
				layout_4.add(new ItemGrid('d', 1, -1, false, false, false)); // 5
				layout_4.add(new ItemGrid('a', 0, 1, false, true, false)); // 6
				layout_4.add(new ItemGrid('c', 0, 0, false, true, true)); // 7
				layout_4.add(new ItemGrid('a', 2, -1, false, false, false)); // 8
				layout_4.add(new ItemGrid('a', 3, -2, false, false, false)); // 9
				layout_4.add(new ItemGrid('b', 2, -3, true, true, false)); // 10
				
		// Adding for layout_5
				layout_5.add(new ItemGrid('b', 0, 4, false, true, true)); // n°1
				layout_5.add(new ItemGrid('c', 2, 3, false, false, false)); // 2
				layout_5.add(new ItemGrid('a', 0, 2, false, true, false)); // 3
				layout_5.add(new ItemGrid('a', 1, 1, false, false, false)); // 4
				layout_5.add(new ItemGrid('d', 0, 0, false, true, true)); // 5
				layout_5.add(new ItemGrid('a', 3, -1, false, false, false)); // 6
				layout_5.add(new ItemGrid('a', 3, 1, false, true, false)); // 7
				layout_5.add(new ItemGrid('a', 0, 0, false, true, true)); // 8
				layout_5.add(new ItemGrid('b', 1, -1, false, false, false)); // 9
				layout_5.add(new ItemGrid('a', 3, -2, true, false, false)); // 10
				
		// Adding for layout_6
				layout_6.add(new ItemGrid('b', 0, 3, false, true, true)); // n°1
				layout_6.add(new ItemGrid('a', 2, 2, false, false, false)); // 2
				layout_6.add(new ItemGrid('a', 3, 1, false, false, false)); // 3
				layout_6.add(new ItemGrid('a', 0, 0, false, true, true)); // 4
				layout_6.add(new ItemGrid('d', 1, -1, false, false, false)); // 5
				layout_6.add(new ItemGrid('a', 0, 1, false, true, false)); // 6
				layout_6.add(new ItemGrid('a', 0, 0, false, true, true)); // 7
				layout_6.add(new ItemGrid('c', 1, -1, false, false, false)); // 8
				layout_6.add(new ItemGrid('a', 3, -2, false, false, false)); // 9
				layout_6.add(new ItemGrid('a', 0, -3, false, true, false)); // 10
				layout_6.add(new ItemGrid('a', 3, -4, true, false, false)); // 11
	}
	
	
	/*
	 * Sizes are scaled from a 1024x768 reference screen
	 */
	public Layout(Context context) {
		
		Point screen_size = getScreenSize(context);
		int percentLeftX = 50;
		int percentTopY =  75;
		// On a 1280x800 screen xLeft = 1280*50/1024 = 62 and yTop = 800*75/768 = 78, because
		// integer division drops the fractions.
		this.xLeft = screen_size.x * percentLeftX / 1024; 
		this.yTop = screen_size.y * percentTopY / 768;
		// Same screen: width_cell = 225 and height_cell = 114, from 114.58 truncated.
		this.width_cell = screen_size.x * 180 / 1024;
		this.height_cell = screen_size.y * 110 / 768;
		this.width_cell_and_marge = this.width_cell + Layout.marge;
		this.height_cell_and_marge = this.height_cell + Layout.marge;
		// Five cell widths and four cell heights, each with its margin: 5*233 = 1165 and 4*122 =
		// 488 on the example screen.
		this.width_layout = this.width_cell_and_marge* 5;
		this.height_layout = this.height_cell_and_marge* 4;
		this.square_type_a = new Point(this.width_cell, this.height_cell);
		// Type b is one cell wide and two tall plus the gap between them (2*114+8 = 236). Type c
		// is two by two (458 by 236), and type d is two wide and three tall with two gaps
		// (3*114+16 = 358).
		this.square_type_b = new Point(this.width_cell, (this.height_cell*2)+marge);
		this.square_type_c = new Point((this.width_cell*2)+marge, (this.height_cell*2)+marge);
		this.square_type_d = new Point((this.width_cell*2)+marge, (this.height_cell*3)+marge*2);
		// Three cell widths with margins (699) by 800*522/768 = 543; opengrid_type is 600 by 543
		// and its header 600 by 281 on the example screen.
		this.column_type = new Point(this.width_cell_and_marge*3, screen_size.y * 522 / 768);
		this.opengrid_type = new Point(screen_size.x * 480 / 1024, screen_size.y * 522 / 768);
		this.opengrid_header = new Point(screen_size.x * 480 / 1024, screen_size.y * 270 / 768);
	}

	/**
	 * Obtains the screen size in pixels for both HoneyComb and older versions
	 */
	public static Point getScreenSize(Context context) {
		// The context must be an Activity, or this cast throws.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point screen_size = new Point();
		// Display.getSize(Point) is found by reflection so the code also runs where that method is
		// absent; any exception, including its absence, falls back to getWidth and getHeight.
		try {
			Class<Display> c = Display.class;
			Class<?> partypes[] = new Class[1];
			partypes[0] = Class.forName("android.graphics.Point");
			Method newGetSize = c.getMethod("getSize", partypes);
			Object arglist[] = new Object[1];
			arglist[0] = screen_size;
			newGetSize.invoke(display, arglist);
		} catch (Exception e) {
			// An exception is thrown on SDK versions older
			screen_size.x = display.getWidth();
			screen_size.y = display.getHeight();
		}
		return screen_size;
	}

	/**
	 * Converts dp to px
	 */
	public static int dpToPx(int dp, Context mContext) {
		Resources r = mContext.getResources();
		// The density factor is truncated to an int: 320 dpi gives 2 and 240 dpi gives 1, so 10 dp
		// is 10 px on the latter. Below 160 dpi it is 1 as well, never 0.
		int pixelsPerOneDp = Math.max(1, (int) (r.getDisplayMetrics().densityDpi / 160f));
		return dp*pixelsPerOneDp;
	}
	
	public static int pxToDp(int px, Context mContext) {
		Resources r = mContext.getResources();
		// Same integer factor as dpToPx; the floor of 1 keeps this division from dividing by zero
		// below 160 dpi, and the division truncates, so 25 px at factor 2 gives 12 dp.
		int pixelsPerOneDp = Math.max(1, (int) (r.getDisplayMetrics().densityDpi / 160f));
		return px/pixelsPerOneDp;
	}

}
