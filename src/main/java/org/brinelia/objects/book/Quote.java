/*
 * Writes a kept passage as a quotes row holding its book id, its text and its position. It inserts
 * the row when the object is new and otherwise updates it by id; create reads the same three
 * columns back together with the id.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.brinelia.objects.PersistentObject;

/**
 * A passage the reader kept from a book, stored in the "quotes" table with the book position of
 * its first word.
 */
public class Quote extends PersistentObject {

	public int bookId;
	public String quote;
	/**
	 * A book position, not a percentage; the renderer opens a chain at such positions.
	 */
	public int position;

	@Override
	public String tableName() {
		return "quotes";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookId);
		cv.put("quote", quote);
		cv.put("position", position);
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			// insert returns -1 if the row can't be written, and that becomes the id.
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = ?", new String[] { String.valueOf(getId()) });
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		quote = cursor.getString(cursor.getColumnIndex("quote"));
		position = cursor.getInt(cursor.getColumnIndex("position"));
	}
}
