/*
 * Reads and writes rows of the attachment table, each linked to a post through post_id. Queries
 * select all columns and hand the cursor to ConvertCursorToListObject or ConvertCursorToOneObject.
 * Both close the cursor and map columns by position through ConvertCursorToObject. Several filters
 * join to the post table by post_id, separating tv posts from the others. The constructor opens
 * the database through the shared helper before any query runs.
 */
package com.valvolix.fubiz.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.valvolix.fubiz.jsonobject.Attachment;

import java.util.ArrayList;
import java.util.List;

public class Model_Attachment extends Sql<Attachment> {

	public Model_Attachment(Context context) {
		super();
		myBddSQLite = MyBddSQLite.getInstance(context, null);
		Open();
	}

	@Override
	public List<Attachment> GetAll() {
		Cursor cursor = maBDD.query(MyBddSQLite.ATTACHMENT_TABLE, null, null,
				null, null, null, null);
		return ConvertCursorToListObject(cursor);
	}

	/**
	 * Returns attachments of posts whose post_type matches "tv". In SQLite, LIKE without wildcards
	 * acts as a case-insensitive equality for ASCII text.
	 */
	public List<Attachment> getFubizTv() {
		Cursor cursor = maBDD.query(MyBddSQLite.ATTACHMENT_TABLE, null,
				"post_id in (select post_id FROM " + MyBddSQLite.POST_TABLE
						+ " WHERE post_type LIKE ?)",
				new String[] { "tv" }, null, null, null);
		return ConvertCursorToListObject(cursor);
	}

	/**
	 * Returns attachments of every post that has a category row with the given title.
	 */
	public List<Attachment> GetAllWithCategory(String category) {
		Cursor cursor = maBDD
				.query(MyBddSQLite.ATTACHMENT_TABLE, null,
						"post_id in (select post."
								+ Model_Post.POST_ID
								+ " FROM post, category WHERE post."
								+ Model_Post.POST_ID
								+ " = category.post_id AND category."
								+ Model_Category.CATEGORY_TITLE
								+ " = ? order by post_date desc)",
						new String[] { category }, null, null, null);
		return ConvertCursorToListObject(cursor);
	}

	@Override
	public Attachment GetById(int id) {
		Cursor cursor = maBDD.query(MyBddSQLite.ATTACHMENT_TABLE, null,
				"attachment_id = ?", new String[] { String.valueOf(id) }, null,
				null, null);
		return ConvertCursorToOneObject(cursor);
	}

	public int countRowWithId(int id) {
		Cursor c = maBDD.rawQuery(
				"SELECT count(*) FROM attachment WHERE attachment_id = ?",
				new String[] { String.valueOf(id) });
		// count(*) always returns exactly one row, so moveToFirst needs no check.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	@Override
	public void Save(Attachment entite) throws SQLException {
		// Inserts only when no row has this attachment_id. An existing row is left unchanged, so
		// use Update to change it.
		if (countRowWithId(entite.attachment_id) <= 0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("attachment_id", entite.attachment_id);
			contentValues.put("attachment_height", entite.attachment_height);
			contentValues.put("attachment_url", entite.attachment_url);
			contentValues.put("attachment_url_full", entite.attachment_url_full);
			contentValues.put("attachment_path", entite.attachment_path);
			contentValues.put("attachment_is_main_img",
					entite.attachment_is_main_img);
			contentValues.put("post_id", entite.post_id);
			maBDD.insert(MyBddSQLite.ATTACHMENT_TABLE, null, contentValues);
		}
	}

	@Override
	public void Update(Attachment entite) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("attachment_id", entite.attachment_id);
		contentValues.put("attachment_height", entite.attachment_height);
		contentValues.put("attachment_url", entite.attachment_url);
		contentValues.put("attachment_url_full", entite.attachment_url_full);
		contentValues.put("attachment_path", entite.attachment_path);
		contentValues.put("attachment_is_main_img",
				entite.attachment_is_main_img);
		contentValues.put("post_id", entite.post_id);
		maBDD.update(MyBddSQLite.ATTACHMENT_TABLE, contentValues,
				"attachment_id = ?", new String[] { String
						.valueOf(entite.attachment_id) });
	}

	/**
	 * Returns attachments whose post is neither among the nbRecords newest non-tv posts nor a tv
	 * post. With nbRecords 20 and 25 non-tv posts, attachments of the 5 oldest non-tv posts are
	 * returned, and tv attachments never are. KeepOnlyXRecords deletes exactly this set.
	 */
	public List<Attachment> GetNotLastXRecords(int nbRecords) {
		Cursor cursor = maBDD
				.query(MyBddSQLite.ATTACHMENT_TABLE,
						null,
						"post_id not in (select post_id from "
								+ MyBddSQLite.POST_TABLE
								+ " WHERE post_type NOT LIKE ? order by "
								+ Model_Post.POST_DATE
								+ " desc limit ?) AND post_id not in (select post_id from "
								+ MyBddSQLite.POST_TABLE
								+ " WHERE post_type LIKE ?)", new String[] {
								"tv",
								String.valueOf(nbRecords),
								"tv" }, null, null, null);
		return ConvertCursorToListObject(cursor);
	}

	/**
	 * Uses the same filter as GetNotLastXRecords, applied as a delete, so tv attachments survive
	 * whatever nbRecords is.
	 */
	public void KeepOnlyXRecords(int nbRecords) {
		maBDD.delete(
				MyBddSQLite.ATTACHMENT_TABLE,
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
		maBDD.delete(MyBddSQLite.ATTACHMENT_TABLE, "attachment_id = ?",
				new String[] { String.valueOf(id) });

	}

	@Override
	public void DeleteAll() {
		maBDD.delete(MyBddSQLite.ATTACHMENT_TABLE, null, null);
	}

	@Override
	public List<Attachment> ConvertCursorToListObject(Cursor cursor) {
		List<Attachment> liste = new ArrayList<Attachment>();
		
		// An empty cursor yields an empty list; the check avoids reading from a cursor with no
		// rows.
		if(cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do {
				Attachment attachment = ConvertCursorToObject(cursor);
				liste.add(attachment);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return liste;
	}

	@Override
	public Attachment ConvertCursorToObject(Cursor cursor) {
		Attachment attachment = new Attachment();
		// Indices follow the column order of the attachment CREATE TABLE, which the all-columns
		// queries return: id, height, url, full url, path, main-image flag, post_id. Reordering
		// the schema breaks this mapping.
		int idx = 0;
		attachment.attachment_id = cursor.getInt(idx++);
		attachment.attachment_height = cursor.getInt(idx++);
		attachment.attachment_url = cursor.getString(idx++);
		attachment.attachment_url_full = cursor.getString(idx++);
		attachment.attachment_path = cursor.getString(idx++);
		attachment.attachment_is_main_img = cursor.getInt(idx++);
		attachment.post_id = cursor.getInt(idx++);
		return attachment;
	}

	@Override
	public Attachment ConvertCursorToOneObject(Cursor cursor) {
		cursor.moveToFirst();
		Attachment attachment = ConvertCursorToObject(cursor);
		cursor.close();
		return attachment;
	}

}
