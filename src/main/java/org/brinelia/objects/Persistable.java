/*
 * Defines how every stored object meets the database. tableName names the table,
 * saveOrUpdateObject writes the row through a writable database, and create reads the fields back
 * from a cursor that sits on a row.
 */
package org.brinelia.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * An object kept as one row of its own table: it names the table, writes itself into it and reads
 * itself back from a cursor row.
 */
public interface Persistable {

	/**
	 * Table that the object's row is written to and read from.
	 */
	public String tableName();

	/**
	 * Inserts a new object or updates its row, and returns its id.
	 */
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception;

	/**
	 * Fills the object from the cursor's current row.
	 */
	public void create(Cursor cursor) throws IOException;
}
