/*
 * Reads and writes bookmark rows of three kinds, told apart by the type column: contents entries,
 * user bookmarks and the single last-read row. Every read goes through load, which filters by book
 * id and type and orders the rows. Writes go through DataStore. saveLastReadPosition first looks
 * up the existing row so that each book keeps one last-read row. init should run after the books
 * table holds the library, because it deletes rows whose book id is missing from it.
 */
package org.brinelia.managers;

import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;

/**
 * Keeps a book's contents entries, user bookmarks and last-read position in the "bookmarks"
 * table. Every lookup reads the table, so rows deleted elsewhere (LibraryManager.removeBook) are
 * gone at once.
 */
public class BookmarkManager {

	/**
	 * Shared single instance; the private constructor keeps others from being made.
	 */
	public static BookmarkManager instance = new BookmarkManager();

	private BookmarkManager() {
	}

	/**
	 * Deletes the rows left by books no longer in the library (removeBook deletes only the user
	 * bookmarks).
	 */
	public void init() throws Exception {
		// The subquery runs against the books table, so if called while that table is empty, every
		// bookmark row is deleted.
		DataStore.getWritableDatabase().delete(new Bookmark().tableName(),
				"bookId not in (select id from " + new Book().tableName() + ")", null);
	}

	/**
	 * Saves a book's contents entries (type 2) in one transaction. Their bookId must be set.
	 */
	public void addContent(List<Bookmark> content) throws Exception {
		DataStore.saveOrUpdateObjects(content, new Bookmark());
	}

	/**
	 * The contents entries in the order they were added.
	 */
	public List<Bookmark> getContentForBook(Book book) {
		// Ids autoincrement, so ordering by id returns the entries in the order they were
		// inserted.
		return load(book, Bookmark.TYPE_CONTENT, "id");
	}

	/**
	 * The user's bookmarks in book order.
	 */
	public List<Bookmark> getBookmarksForBook(Book book) {
		// Bookmarks at the same position fall back to creation order.
		return load(book, Bookmark.TYPE_BOOKMARK, "positionData, id");
	}

	/**
	 * Null when the book has not been read yet.
	 */
	public Bookmark getLastReadPositionForBook(Book book) {
		// Newest row first, so if several last-read rows exist, the latest one wins.
		List<Bookmark> list = load(book, Bookmark.TYPE_LAST_READ, "id desc");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores where the book was left: one row per book, replaced on each call. percent is 0 to
	 * 100; name says where that is (e.g. the chapter).
	 */
	public void saveLastReadPosition(Book book, int position, double percent, String name) throws Exception {
		// An existing row is reused, so repeated calls change that row instead of adding another.
		Bookmark bookmark = getLastReadPositionForBook(book);
		if (bookmark == null) {
			bookmark = new Bookmark();
			bookmark.bookId = book.getId();
			bookmark.type = Bookmark.TYPE_LAST_READ;
		}
		bookmark.positionData = position;
		bookmark.percentagePosition = percent;
		bookmark.name = name;
		DataStore.saveOrUpdateObject(bookmark);
	}

	/**
	 * Saves a user's bookmark at the position; percent is 0 to 100, text the words shown for it.
	 */
	public Bookmark addBookmark(Book book, int position, double percent, String text) throws Exception {
		Bookmark bookmark = new Bookmark();
		bookmark.bookId = book.getId();
		bookmark.type = Bookmark.TYPE_BOOKMARK;
		bookmark.positionData = position;
		bookmark.percentagePosition = percent;
		bookmark.text = text;
		DataStore.saveOrUpdateObject(bookmark);
		return bookmark;
	}

	public void removeBookmark(Bookmark bookmark) {
		DataStore.deleteObject(bookmark);
	}

	private List<Bookmark> load(Book book, int type, String orderBy) {
		List<Bookmark> list = new ArrayList<Bookmark>();
		// Book id and type are passed as bound arguments rather than joined into the SQL.
		Cursor c = DataStore.getReadableDatabase().query(new Bookmark().tableName(), null,
				"bookId = ? and type = ?", new String[] { String.valueOf(book.getId()), String.valueOf(type) },
				null, null, orderBy);
		try {
			while (c.moveToNext()) {
				Bookmark bookmark = new Bookmark();
				bookmark.create(c);
				list.add(bookmark);
			}
		} catch (IOException e) {
			// The checked IOException that create declares is rethrown unchecked, so callers of
			// the lookups need no throws clause.
			throw new RuntimeException(e);
		} finally {
			// Closed on both the normal and the failing path.
			c.close();
		}
		return list;
	}
}
