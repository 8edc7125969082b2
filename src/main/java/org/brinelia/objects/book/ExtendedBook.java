/*
 * Holds three text fields of a book and writes them as one extendedBooks row: inserted the first
 * time, then updated by id. create reads them back from a row with matching column names. Any of
 * the fields may be null; ContentValues stores nulls and the cursor returns them.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.brinelia.objects.PersistentObject;

/**
 * A book's longer details, stored apart from the book in the "extendedBooks" table and loaded
 * only when asked for (Book.getExtended).
 */
public class ExtendedBook extends PersistentObject {

	public String annotation;

	/**
	 * Publication date as the source gives it.
	 */
	public String date;

	/**
	 * Language of the original text.
	 */
	public String srcLang;

	@Override
	public String tableName() {
		return "extendedBooks";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("annotation", annotation);
		cv.put("date", date);
		cv.put("srcLang", srcLang);
		// No book id is written, so the row is reachable only through its own id.
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			// A failed insert yields -1, which is stored as the id unchanged.
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = ?", new String[] { String.valueOf(getId()) });
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		annotation = cursor.getString(cursor.getColumnIndex("annotation"));
		date = cursor.getString(cursor.getColumnIndex("date"));
		srcLang = cursor.getString(cursor.getColumnIndex("srcLang"));
	}
}
