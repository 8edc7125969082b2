/*
 * Links books to authors through rows of bookId and authorId. The static calls use the database
 * from DataStore. clearRelationForBook deletes every link of a book, createRelationForBook saves
 * missing authors and then inserts one link per author, and getAuthorsForBook joins the links back
 * to authors in link-id order. Replacing a book's authors therefore means clearing and then
 * creating, since creating alone adds links next to the old ones.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DataStore;
import org.brinelia.objects.PersistentObject;

/**
 * One row of the book-author relation ("bookAuthorRT"), and the calls that rewrite and read a
 * book's authors through it. The book must already be saved.
 */
public class BookAuthorRT extends PersistentObject {

	public int bookId;
	public int authorId;

	public static void clearRelationForBook(Book book) {
		// A throwaway instance supplies the table name, so the name is written in one place only.
		DataStore.getWritableDatabase().delete(new BookAuthorRT().tableName(), "bookId = ?",
				new String[] { String.valueOf(book.getId()) });
	}

	/**
	 * An author not saved yet is saved first, so the row can hold its id.
	 */
	public static void createRelationForBook(Book book, List<Author> authors) throws Exception {
		SQLiteDatabase db = DataStore.getWritableDatabase();
		// Links get rising ids in list order, and getAuthorsForBook returns authors in that order.
		// An author listed twice gets two links.
		for (Author author : authors) {
			if (author.isNew()) {
				author.saveOrUpdateObject(db);
			}
			BookAuthorRT rt = new BookAuthorRT();
			rt.bookId = book.getId();
			// Read after the save above, so a new author is linked by the id it has just been
			// given.
			rt.authorId = author.getId();
			rt.saveOrUpdateObject(db);
		}
	}

	/**
	 * The book's authors in the order they were linked.
	 */
	public static List<Author> getAuthorsForBook(Book book) throws IOException {
		List<Author> authors = new ArrayList<Author>();
		// Inner join: a link whose author row no longer exists is left out of the result.
		Cursor c = DataStore.getReadableDatabase().rawQuery(
				"select a.* from authors a, bookAuthorRT r where r.authorId = a.id and r.bookId = ? order by r.id",
				new String[] { String.valueOf(book.getId()) });
		while (c.moveToNext()) {
			Author author = new Author();
			// create reads the id and firstName columns from the a.* part of the joined row.
			author.create(c);
			authors.add(author);
		}
		c.close();
		return authors;
	}

	@Override
	public String tableName() {
		return "bookAuthorRT";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookId);
		cv.put("authorId", authorId);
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
		bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		authorId = cursor.getInt(cursor.getColumnIndex("authorId"));
	}
}
