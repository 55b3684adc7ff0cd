/*
 * Generic data-access contract implemented by the table models: save, update, delete and fetch
 * rows of type T, and turn cursors into T objects or lists.
 */
package com.valvolix.fubiz.sql;

import android.database.Cursor;
import android.database.SQLException;

import java.util.List;

public interface ISql<T> {

	public void Save(T entite) throws SQLException;

	public void Update(T entite);

	public void Delete(int id);

	public void DeleteAll();

	public List<T> GetAll();

	public T GetById(int id);

	public List<T> ConvertCursorToListObject(Cursor cursor);

	public T ConvertCursorToObject(Cursor cursor);

	public T ConvertCursorToOneObject(Cursor cursor);

}
