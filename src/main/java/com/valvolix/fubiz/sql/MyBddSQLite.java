/*
 * Single SQLite helper for the fubiz_db database, shared by all table models through getInstance.
 * It creates the post, category and attachment tables on first use. When DATABASE_VERSION rises,
 * it drops and recreates all three tables, discarding stored rows.
 */
package com.valvolix.fubiz.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public final class MyBddSQLite extends SQLiteOpenHelper {
	static private MyBddSQLite helper = null;

	/**
	 * Synchronized so that concurrent first calls create only one helper. The context and factory
	 * of the first call are kept, and later arguments are ignored.
	 */
	static public synchronized MyBddSQLite getInstance(Context contex, CursorFactory cusorfactory) {
		if (helper == null) {
			helper = new MyBddSQLite(contex, cusorfactory);
		}
		return helper;

	}

	/**
	 * Blocks copying so the helper stays single.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public static final String DATABASE_NAME = "fubiz_db";
	public static final int DATABASE_VERSION = 1;

	public static final String POST_TABLE = "post";
	public static final String CATEGORY_TABLE = "category";
	public static final String ATTACHMENT_TABLE = "attachment";

 
	/**
	 * Column order here fixes the positions that Model_Post.ConvertCursorToObject reads, and
	 * post_id is the key.
	 */
	private static final String REQUETE_CREATION_POST_BDD = "CREATE TABLE "
			+ POST_TABLE + " (" + Model_Post.POST_ID + " INTEGER PRIMARY KEY, " + Model_Post.POST_AUTHOR
			+ " TEXT NOT NULL, " + Model_Post.POST_CONTENT_FR + " TEXT NOT NULL, " + Model_Post.POST_CONTENT_EN
			+ " TEXT NOT NULL, " + Model_Post.POST_DATE + " TEXT NOT NULL, " + Model_Post.POST_MODIFIED
			+ " TEXT NOT NULL, " + Model_Post.POST_TITLE_FR + " TEXT NOT NULL, " + Model_Post.POST_TITLE_EN
			+ " TEXT NOT NULL, " + Model_Post.POST_VIDEO + " TEXT NOT NULL, " + Model_Post.POST_TYPE 
			+ " TEXT NOT NULL, " + Model_Post.POST_URL + " TEXT NOT NULL, " + Model_Post.POST_TWEETER + " INTEGER, " + Model_Post.POST_FACEBOOK + " INTEGER);";
 
	/**
	 * No primary key, so one post can have many titles and duplicate rows are allowed.
	 */
	private static final String REQUETE_CREATION_CATEGORY_BDD = "CREATE TABLE " + CATEGORY_TABLE
			+ " (" + Model_Category.CATEGORY_TITLE + " TEXT NOT NULL, " + Model_Post.POST_ID + " INTEGER);";
 
	/**
	 * Column order must match the indices read by Model_Attachment.ConvertCursorToObject.
	 */
	private static final String REQUETE_CREATION_ATTACHMENT_BDD = "CREATE TABLE " + ATTACHMENT_TABLE
			+ " (attachment_id INTEGER PRIMARY KEY, attachment_height"
			+ " INTERGER, attachment_url TEXT NOT NULL, attachment_url_full"
			+ " TEXT NOT NULL, attachment_path TEXT NOT NULL, attachment_is_main_img"
			+ " INTERGER, " + Model_Post.POST_ID + " INTEGER"+ ");";


	/**
	 * Package-private, so outside code goes through getInstance.
	 */
	MyBddSQLite(Context contexte, CursorFactory factory) {
		super(contexte, DATABASE_NAME, factory, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(REQUETE_CREATION_POST_BDD);
		db.execSQL(REQUETE_CREATION_CATEGORY_BDD);
		db.execSQL(REQUETE_CREATION_ATTACHMENT_BDD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DROP TABLE without IF EXISTS expects all three tables to exist.
		db.execSQL("DROP TABLE "+POST_TABLE+";");
		db.execSQL("DROP TABLE "+CATEGORY_TABLE+";");
		db.execSQL("DROP TABLE "+ATTACHMENT_TABLE+";");
		onCreate(db);

	}

}
