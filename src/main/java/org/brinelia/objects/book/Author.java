/*
 * Keeps an author's name and writes it as the only column of an authors row, inserting or updating
 * depending on isNew. The book list lives only in memory and is filled through addBook, which
 * skips a book already in the list as judged by Book.equals. equals and hashCode both use the name
 * alone, so two authors with the same name count as one in sets and maps.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.PersistentObject;

/**
 * A book's author, stored in the "authors" table, with the library's books it wrote (kept in
 * memory only). Authors are equal by name, saved or not.
 */
public class Author extends PersistentObject {

	/**
	 * Starts empty rather than null, but create can set it to null from a null column; equals and
	 * hashCode both handle that.
	 */
	private String firstName = "";
	private List<Book> books = new ArrayList<Book>();

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getAuthorName() {
		return firstName;
	}

	public List<Book> getBooks() {
		return books;
	}

	public void addBook(Book book) {
		if (!books.contains(book)) {
			books.add(book);
		}
	}

	@Override
	public String tableName() {
		return "authors";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("firstName", firstName);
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
		firstName = cursor.getString(cursor.getColumnIndex("firstName"));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Author)) {
			return false;
		}
		String name = ((Author) obj).firstName;
		return firstName == null ? name == null : firstName.equals(name);
	}

	@Override
	public int hashCode() {
		// Name-based like equals, so equal authors share a hash; a null name hashes to 0.
		return firstName == null ? 0 : firstName.hashCode();
	}
}
