/*
 * Manages the category table, which pairs a category title with a post_id and has no key of its
 * own. ConvertCursorToObject reads rows by column position, title first and then post_id, and the
 * list helpers close each cursor. GetAllDifferentCategory builds a menu list from fixed entries
 * plus each distinct stored title. KeepOnlyXRecords prunes rows the same way as the post and
 * attachment models.
 */
package com.valvolix.fubiz.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.jsonobject.Category;

import java.util.ArrayList;
import java.util.List;

public class Model_Category extends Sql<Category> {
	public static final String CATEGORY_TITLE = "category_title";
	/**
	 * Kept from the constructor to read string resources for the menu entries.
	 */
	private Context mContext;

	public Model_Category(Context context) {
		super();
		myBddSQLite = MyBddSQLite.getInstance(context, null);
		mContext = context;
		Open();
	}

	@Override
	public List<Category> GetAll() {
		Cursor cursor = maBDD.query(MyBddSQLite.CATEGORY_TABLE, null, null,
				null, null, null, null);
		return ConvertCursorToListObject(cursor);
	}
	
	public List<String> GetAllDifferentCategory() {
		List<String> liste = new ArrayList<String>();
		// The four fixed entries always come first, before any stored title.
		liste.add(MyApplication.MAIN_CATEGORY);
		liste.add(MyApplication.FUBIZ_TV);
		liste.add(mContext.getString(R.string.menu_settings));
		liste.add(mContext.getString(R.string.menu_title));
		// Grouping by title returns one row per distinct title, so each title appears once. Only
		// the title of each grouped row is used.
		Cursor cursor = maBDD.query(MyBddSQLite.CATEGORY_TABLE, null, null,
				null, CATEGORY_TITLE, null, null);
		
		if(cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do {
				Category category = ConvertCursorToObject(cursor);
				liste.add(category.category_title);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return liste;
	}

	/**
	 * Returns every category row of each post tagged with the given title, so a post's other
	 * titles come back too.
	 */
	public List<Category> GetAllWithCategory(String category) {
		Cursor cursor = maBDD.query(MyBddSQLite.CATEGORY_TABLE, null,
				"post_id in (select post." + Model_Post.POST_ID
						+ " FROM post, category WHERE post." + Model_Post.POST_ID
						+ " = category.post_id AND category." + CATEGORY_TITLE
						+ " = ? order by post_date desc)",
				new String[] { category }, null, null, null);
		return ConvertCursorToListObject(cursor);
	}

	@Override
	public Category GetById(int id) {
		Cursor cursor = maBDD.query(MyBddSQLite.CATEGORY_TABLE, null,
				"category_id = ?", new String[] { String.valueOf(id) }, null,
				null, null);
		return ConvertCursorToOneObject(cursor);
	}
	
	public int countRowWithId(int id)
	{
		Cursor c = maBDD.rawQuery("SELECT count(*) FROM category WHERE category_id = ?", new String[]{String.valueOf(id)});
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	@Override
	public void Save(Category entite) throws SQLException {
			// Nothing checks for an existing row, so saving the same title and post twice stores
			// two rows.
			ContentValues contentValues = new ContentValues();
			contentValues.put(CATEGORY_TITLE, entite.category_title);
			contentValues.put("post_id", entite.post_id);
			maBDD.insert(MyBddSQLite.CATEGORY_TABLE, null, contentValues);
	}

	@Override
	public void Update(Category entite) {
	}
	
	/**
	 * Deletes rows of non-tv posts outside the nbRecords newest non-tv posts, and keeps rows of tv
	 * posts. With nbRecords 10 and 12 non-tv posts, the rows of the 2 oldest are deleted.
	 */
	public void KeepOnlyXRecords(int nbRecords) {
		maBDD.delete(MyBddSQLite.CATEGORY_TABLE,
				"post_id not in (select post_id from " + MyBddSQLite.POST_TABLE
						+ " WHERE post_type NOT LIKE ? order by "
						+ Model_Post.POST_DATE
						+ " desc limit ?) AND post_id not in (select post_id from "
						+ MyBddSQLite.POST_TABLE + " WHERE post_type LIKE ?)",
				new String[] { "tv",
						String.valueOf(nbRecords), "tv" });
	}

	@Override
	public void Delete(int id) {
		maBDD.delete(MyBddSQLite.CATEGORY_TABLE, "category_id = ?",
				new String[] { String.valueOf(id) });

	}

	@Override
	public void DeleteAll() {
		maBDD.delete(MyBddSQLite.CATEGORY_TABLE, null, null);
	}

	@Override
	public List<Category> ConvertCursorToListObject(Cursor cursor) {
		List<Category> liste = new ArrayList<Category>();
		
		if(cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do {
				Category category = ConvertCursorToObject(cursor);
				liste.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return liste;
	}

	@Override
	public Category ConvertCursorToObject(Cursor cursor) {
		Category category = new Category();
		int idx = 0;
		// Index 0 is the title and index 1 the post_id, matching the CREATE TABLE order.
		category.category_title = cursor.getString(idx++);
		category.post_id = cursor.getInt(idx++);
		return category;
	}

	@Override
	public Category ConvertCursorToOneObject(Cursor cursor) {
		cursor.moveToFirst();
		Category category = ConvertCursorToObject(cursor);
		cursor.close();
		return category;
	}

}
