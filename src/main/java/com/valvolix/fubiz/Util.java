package com.valvolix.fubiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valvolix.fubiz.jsonobject.Category;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: screen dimensions of the coverflow images, keyboard, dialogs, and the dates of
 * the API, which come as "yyyy-MM-dd HH:mm:ss".
 */
public class Util {

	public static int IMG_WIDTH;
	public static int IMG_HEIGHT;

	public static void setAllDimension(Context context) {
		IMG_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.img_width);
		IMG_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.img_height);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void createDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	public static Date stringToDate(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
	}

	/**
	 * The date in words in the default locale, which the language switch sets, for example
	 * "3 décembre 2013".
	 */
	public static String longDate(String date) {
		try {
			return DateFormat.getDateInstance(DateFormat.LONG).format(stringToDate(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Whole calendar days from a "yyyy-MM-dd" date to today; 0 when the date does not parse.
	 */
	public static int diffBetweenDateAndToday(String date) {
		try {
			Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			return (int) Math.round((today.getTimeInMillis() - day.getTime()) / 86400000.0);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static boolean searchInList(List<Category> categories, String category_title) {
		for (Category category : categories) {
			if (category != null && category_title.equals(category.category_title))
				return true;
		}
		return false;
	}
}
