/*
 * Base for the table models: holds the database from the helper. Subclasses set myBddSQLite before
 * Open, and isOpen keeps Open and Close from repeating.
 */
package com.valvolix.fubiz.sql;

import android.database.sqlite.SQLiteDatabase;

public abstract class Sql<T> implements ISql<T>{
	
	protected SQLiteDatabase maBDD;
	protected MyBddSQLite myBddSQLite;
	protected boolean isOpen = false;

	public void Open() {
		if (!isOpen) {
			maBDD = myBddSQLite.getWritableDatabase();
			isOpen = true;
		}
	}

	public void Close() {
		if (isOpen) {
			maBDD.close();
			isOpen = false;
		}
	}

	public boolean getIsOpen() {
		return isOpen;
	}

}
