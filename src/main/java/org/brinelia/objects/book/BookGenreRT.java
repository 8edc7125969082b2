/*
 * Links books to genres through rows of bookId and genreId, mirroring the author relation.
 * clearRelationForBook removes all of a book's links. createRelationForBook saves any genre that
 * is still new, then inserts one link each. getGenresForBook reads the genres back through a join
 * ordered by link id. To replace a book's genres, clear them before creating, or the new links sit
 * beside the old.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DataStore;
import org.brinelia.objects.Genre;
import org.brinelia.objects.PersistentObject;

/**
 * One row of the book-genre relation ("bookGenreRT"), and the calls that rewrite and read a
 * book's genres through it. The book must already be saved.
 */
public class BookGenreRT extends PersistentObject {

	public int bookId;
	public int genreId;

	public static void clearRelationForBook(Book book) {
		// A fresh instance is created only to read the table name.
		DataStore.getWritableDatabase().delete(new BookGenreRT().tableName(), "bookId = ?",
				new String[] { String.valueOf(book.getId()) });
	}

	/**
	 * A genre not saved yet is saved first, so the row can hold its id.
	 */
	public static void createRelationForBook(Book book, List<Genre> genres) throws Exception {
		SQLiteDatabase db = DataStore.getWritableDatabase();
		// Links are inserted in list order, which becomes their id order and so the order in which
		// getGenresForBook returns them; a genre listed twice is linked twice.
		for (Genre genre : genres) {
			if (genre.isNew()) {
				genre.saveOrUpdateObject(db);
			}
			BookGenreRT rt = new BookGenreRT();
			rt.bookId = book.getId();
			// Taken after any save above, so a just-saved genre contributes its new id.
			rt.genreId = genre.getId();
			rt.saveOrUpdateObject(db);
		}
	}

	/**
	 * The book's genres in the order they were linked.
	 */
	public static List<Genre> getGenresForBook(Book book) throws IOException {
		List<Genre> genres = new ArrayList<Genre>();
		// A link whose genre row is missing drops out of the inner join.
		Cursor c = DataStore.getReadableDatabase().rawQuery(
				"select g.* from genres g, bookGenreRT r where r.genreId = g.id and r.bookId = ? order by r.id",
				new String[] { String.valueOf(book.getId()) });
		while (c.moveToNext()) {
			Genre genre = new Genre();
			// Genre.create is handed the row, whose g.* columns carry the genre's own fields.
			genre.create(c);
			genres.add(genre);
		}
		c.close();
		return genres;
	}

	@Override
	public String tableName() {
		return "bookGenreRT";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookId);
		cv.put("genreId", genreId);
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
		genreId = cursor.getInt(cursor.getColumnIndex("genreId"));
	}
}
