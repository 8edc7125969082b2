/*
 * Stores one place in a book as a bookmarks row. Every field is written on each save, so an update
 * replaces the whole row, and create reads them back under the same column names. The type decides
 * which fields matter: BookSourceRenderer opens a TYPE_CONTENT bookmark at the position its href
 * resolves to, and any other at positionData.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.brinelia.objects.PersistentObject;

/**
 * A place in a book, stored in the "bookmarks" table. Its type tells a user's bookmark, a
 * contents entry (which has an href and a level instead of a position) and the last-read position
 * apart. An unsaved bookmark of type 0 serves as a plain jump target.
 */
public class Bookmark extends PersistentObject {

	/**
	 * Values stored in the type column. An object never given a type keeps 0, which is none of
	 * these.
	 */
	public static final int TYPE_BOOKMARK = 1;
	public static final int TYPE_CONTENT = 2;
	public static final int TYPE_LAST_READ = 3;

	/**
	 * Id of the book row this place belongs to.
	 */
	public int bookId;
	public int type;
	/**
	 * Nesting depth of a contents entry, from 1.
	 */
	public int chapterLevel;
	public String name;
	/**
	 * Target inside the book's source for a contents entry; the reader turns it into a position
	 * through the source.
	 */
	public String href;
	/**
	 * Text shown for the bookmark, such as the start of its page.
	 */
	public String text;
	/**
	 * Book position.
	 */
	public int positionData;
	/**
	 * Position in percent of the book, 0 to 100.
	 */
	public double percentagePosition;

	@Override
	public String tableName() {
		return "bookmarks";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookId);
		cv.put("type", type);
		cv.put("chapterLevel", chapterLevel);
		cv.put("name", name);
		cv.put("href", href);
		cv.put("text", text);
		cv.put("positionData", positionData);
		// Saved as given. The renderer passes its 0-to-1 fraction multiplied by 100, so 0.25 is
		// stored as 25.
		cv.put("percentagePosition", percentagePosition);
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			// db.insert returns -1 on failure, and the cast keeps that value as the id.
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
		type = cursor.getInt(cursor.getColumnIndex("type"));
		chapterLevel = cursor.getInt(cursor.getColumnIndex("chapterLevel"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		href = cursor.getString(cursor.getColumnIndex("href"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		positionData = cursor.getInt(cursor.getColumnIndex("positionData"));
		percentagePosition = cursor.getDouble(cursor.getColumnIndex("percentagePosition"));
	}
}
