/*
 * Data access for the post table. Its columns are named by the constants here, which the schema in
 * MyBddSQLite and the other models' joins also use. Reads fetch all columns and map them by
 * position in ConvertCursorToObject, and the list and single-row helpers close the cursor. Posts
 * of type "tv" are kept apart: GetAll hides them, getFubizTv returns only them, and
 * KeepOnlyXRecords never deletes them. Save inserts only unseen ids, while Update and
 * UpdateFacebookLike rewrite by post_id.
 */
package com.valvolix.fubiz.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valvolix.fubiz.jsonobject.Post;

import java.util.ArrayList;
import java.util.List;

public class Model_Post extends Sql<Post> {

	public static final String POST_ID = "post_id";
	public static final String POST_AUTHOR = "post_author";
	public static final String POST_CONTENT_FR = "post_content_fr";
	public static final String POST_CONTENT_EN = "post_content_en";
	public static final String POST_TITLE_FR = "post_title_fr";
	public static final String POST_TITLE_EN = "post_title_en";
	public static final String POST_DATE = "post_date";
	public static final String POST_MODIFIED = "post_modified";
	public static final String POST_VIDEO = "post_video";
	public static final String POST_TYPE = "post_type";
	public static final String POST_URL = "post_url";
	public static final String POST_TWEETER = "post_tweeter";
	public static final String POST_FACEBOOK = "post_facebook";
	
	
	public Model_Post(Context context) {
		super();
		myBddSQLite = MyBddSQLite.getInstance(context, null);
		Open();
	}
	
	
	/**
	 * Returns the date part of the greatest post_date, or null when the table is empty, since max
	 * over no rows is null. The maximum is a text comparison, so it follows chronology only if
	 * dates are stored in a sortable form.
	 */
	public String GetMostRecentDateInPost() {
		Cursor c = maBDD.rawQuery("SELECT max(post_date) FROM post", null);
		c.moveToFirst();
		String post_date = c.getString(0);
		if(post_date != null)
		{
			// Keeps the text before the first space, so a value "D T" gives "D".
			String[] tokens = post_date.split(" ");
			post_date = tokens[0];
		}
		c.close();
		return post_date;
	}

	@Override
	public List<Post> GetAll() {
		// NOT LIKE 'tv' excludes tv posts, case-insensitively for ASCII, and results come newest
		// first.
		Cursor cursor = maBDD.query(MyBddSQLite.POST_TABLE, null, POST_TYPE + " NOT LIKE ?",
				new String[]{"tv"}, null, null, POST_DATE + " desc");
		return ConvertCursorToListObject(cursor);
	}
	
	public List<Post> getFubizTv() {
		Cursor cursor = maBDD.query(MyBddSQLite.POST_TABLE, null, POST_TYPE + " LIKE ?",
				new String[]{"tv"}, null, null, POST_DATE + " desc");
		return ConvertCursorToListObject(cursor);
	}
	
	/**
	 * Returns posts outside the nbRecords newest posts, counting tv posts too; KeepOnlyXRecords
	 * ranks only non-tv posts. With nbRecords 5 and 8 posts, the 3 oldest are returned.
	 */
	public List<Post> GetNotLastXRecords(int nbRecords) {
		Cursor cursor = maBDD.query(MyBddSQLite.POST_TABLE, null,
				POST_ID + " not in (select " + POST_ID + " from " + MyBddSQLite.POST_TABLE
						+ " order by " + POST_DATE + " desc limit ?)", new String[]{
						String.valueOf(nbRecords)}, null, null, null);
		return ConvertCursorToListObject(cursor);
	}
	
	public List<Post> GetAllWithCategory(String category) {
		// SELECT * puts the post columns before the category columns, so ConvertCursorToObject's
		// indices 0 to 12 still read the post. A post appears once per matching category row.
		Cursor c = maBDD.rawQuery("SELECT * FROM post, category WHERE post."
				+ POST_ID + " = category." + POST_ID + " AND category."
				+ Model_Category.CATEGORY_TITLE
				+ " = ? order by " + POST_DATE + " desc", new String[]{category});
		return ConvertCursorToListObject(c);
	}

	@Override
	public Post GetById(int id) {
		Cursor cursor = maBDD.query(MyBddSQLite.POST_TABLE, null, POST_ID
				+ " = ?", new String[] { String.valueOf(id) }, null, null, null);
		return ConvertCursorToOneObject(cursor);
	}
	
	public int countAllRow()
	{
		// count(*) yields one row even on an empty table, so it is read without a check.
		Cursor c = maBDD.rawQuery("SELECT count(*) FROM post", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
	
	public int countRowWithId(int id)
	{
		Cursor c = maBDD.rawQuery("SELECT count(*) FROM post WHERE post_id = ?", new String[]{String.valueOf(id)});
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	@Override
	public void Save(Post entite) throws SQLException {
		// Duplicate ids are skipped, and the stored row is kept as is.
		if(countRowWithId(entite.post_id) <= 0)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(POST_ID, entite.post_id);
			contentValues.put(POST_AUTHOR, entite.post_author);
			contentValues.put(POST_CONTENT_FR, entite.post_content_fr);
			contentValues.put(POST_CONTENT_EN, entite.post_content_en);
			contentValues.put(POST_DATE, entite.post_date);
			contentValues.put(POST_MODIFIED, entite.post_modified);
			contentValues.put(POST_TITLE_FR, entite.post_title_fr);
			contentValues.put(POST_TITLE_EN, entite.post_title_en);
			contentValues.put(POST_VIDEO, entite.post_video);
			contentValues.put(POST_TYPE, entite.post_type);
			contentValues.put(POST_URL, entite.post_url);
			contentValues.put(POST_TWEETER, entite.post_tweeter);
			contentValues.put(POST_FACEBOOK, entite.post_facebook);
			maBDD.insert(MyBddSQLite.POST_TABLE, null, contentValues);
		}
	}

	@Override
	public void Update(Post entite) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(POST_ID, entite.post_id);
		contentValues.put(POST_AUTHOR, entite.post_author);
		contentValues.put(POST_CONTENT_FR, entite.post_content_fr);
		contentValues.put(POST_CONTENT_EN, entite.post_content_en);
		contentValues.put(POST_DATE, entite.post_date);
		contentValues.put(POST_MODIFIED, entite.post_modified);
		contentValues.put(POST_TITLE_FR, entite.post_title_fr);
		contentValues.put(POST_TITLE_EN, entite.post_title_en);
		contentValues.put(POST_VIDEO, entite.post_video);
		contentValues.put(POST_TYPE, entite.post_type);
		contentValues.put(POST_URL, entite.post_url);
		contentValues.put(POST_TWEETER, entite.post_tweeter);
		contentValues.put(POST_FACEBOOK, entite.post_facebook);
		maBDD.update(MyBddSQLite.POST_TABLE, contentValues, POST_ID
				+ " = ?", new String[] { String.valueOf(entite.post_id) });
	}
	
	/**
	 * Changes only post_facebook; an unknown post_id updates no row.
	 */
	public void UpdateFacebookLike(int isLike,int post_id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(POST_FACEBOOK, isLike);
		maBDD.update(MyBddSQLite.POST_TABLE, contentValues, POST_ID
				+ " = ?", new String[] { String.valueOf(post_id) });
	}
	
	/**
	 * Removes non-tv posts older than the nbRecords newest non-tv ones and never touches tv posts.
	 * With nbRecords 3, 5 non-tv posts and 2 tv posts, the 2 oldest non-tv posts are deleted and 5
	 * posts remain. Model_Attachment and Model_Category use the same filter for their rows.
	 */
	public void KeepOnlyXRecords(int nbRecords) {
		maBDD.delete(MyBddSQLite.POST_TABLE,
				POST_ID + " not in (select post_id from " + MyBddSQLite.POST_TABLE
						+ " WHERE " + POST_TYPE + " NOT LIKE ? order by "
						+ Model_Post.POST_DATE
						+ " desc limit ?) AND "+POST_ID+" not in (select post_id from "
						+ MyBddSQLite.POST_TABLE + " WHERE " + POST_TYPE + " LIKE ?)",
				new String[] { "tv",
						String.valueOf(nbRecords), "tv" });
	}

	@Override
	public void Delete(int id) {
		maBDD.delete(MyBddSQLite.POST_TABLE, POST_ID + " = ?",
				new String[] { String.valueOf(id) });

	}

	@Override
	public void DeleteAll() {
		maBDD.delete(MyBddSQLite.POST_TABLE, null, null);
	}

	@Override
	public List<Post> ConvertCursorToListObject(Cursor cursor) {
		List<Post> liste = new ArrayList<Post>();
		
		if(cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do {
				Post post = ConvertCursorToObject(cursor);
				liste.add(post);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return liste;
	}

	@Override
	public Post ConvertCursorToObject(Cursor cursor) {
		Post post = new Post();
		// Index order matches the post CREATE TABLE: id, author, French and English content, date,
		// modified, French and English titles, video, type, url, then the two integer flags.
		int idx = 0;
		post.post_id = cursor.getInt(idx++);
		post.post_author = cursor.getString(idx++);
		post.post_content_fr = cursor.getString(idx++);
		post.post_content_en = cursor.getString(idx++);
		post.post_date = cursor.getString(idx++);
		post.post_modified = cursor.getString(idx++);
		post.post_title_fr = cursor.getString(idx++);
		post.post_title_en = cursor.getString(idx++);
		post.post_video = cursor.getString(idx++);
		post.post_type = cursor.getString(idx++);
		post.post_url = cursor.getString(idx++);
		post.post_tweeter = cursor.getInt(idx++);
		post.post_facebook = cursor.getInt(idx++);
		return post;
	}

	@Override
	public Post ConvertCursorToOneObject(Cursor cursor) {
		// Expects at least one row, because the first position is read without checking
		// moveToFirst.
		cursor.moveToFirst();
		Post post = ConvertCursorToObject(cursor);
		cursor.close();
		return post;
	}

}
