/*
 * Genre record for the "genres" table. saveOrUpdateObject inserts a new row and takes its id, or
 * updates the existing row by id, and create reads a row back. Only the name is stored; the book
 * list is filled in memory. Equality and hash use the name alone, so a loaded genre equals an
 * unsaved one with the same name.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.book.Book;

/**
 * A book's genre, stored in the "genres" table, with its books (kept in memory only). Genres are
 * equal by name, saved or not.
 */
public class Genre extends PersistentObject {

	private String name;
	private List<Book> books = new ArrayList<Book>();

	public String getName() {
		return name;
	}

	public void addBook(Book book) {
		// Uses the Book's equals, so an equal book is not added twice.
		if (!books.contains(book)) {
			books.add(book);
		}
	}

	@Override
	public String tableName() {
		return "genres";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// A new object gets the row id returned by insert, so calling it again afterwards updates
		// that row.
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = ?", new String[] { String.valueOf(getId()) });
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		name = cursor.getString(cursor.getColumnIndex("name"));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Genre)) {
			return false;
		}
		String other = ((Genre) obj).name;
		// Null-safe comparison: two unnamed genres are equal.
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		// Based on the name alone, matching equals, so equal genres share a hash bucket.
		return name == null ? 0 : name.hashCode();
	}
}
