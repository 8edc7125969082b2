/*
 * Drives the app through App and the ScreensTest helpers to check what the library keeps in its
 * database and on disk: the bundled book as each start imports it, bookmarks and quotes reached
 * from the book menu, and how authors, rows and files fare when books are added, left
 * half-imported or removed. Row counts come from count, which runs a raw count query on
 * DataStore's readable database, so the assertions see stored rows directly rather than through
 * the managers. The last tests check FileEntity's archive entries and charset detection, and
 * Utils.getFileContent, without starting the app.
 */
package org.lanvoDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lanvoDor.ScreensTest.menu;
import static org.lanvoDor.ScreensTest.openBookMenu;
import static org.lanvoDor.ScreensTest.row;
import static org.lanvoDor.ScreensTest.tapRow;

import android.database.DatabaseUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brinelia.manager.extractors.EPUBExtractor;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.Label;
import org.brinelia.objects.FileEntity;
import org.brinelia.objects.book.Author;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.utils.Utils;
import org.brinelia.view.BookView;
import org.brinelia.view.BookshelfView;
import org.brinelia.view.MenuView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library and its storage: the bundled book as stored and restarted, the book menu's bookmarks
 * and quotes, and the rules of authors, removal and unfinished imports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	/** The colour of a menu view where it has no rows. */
	private static final int EMPTY = 0xFFCCCCDD;

	/**
	 * The same checks run on a first start and on a second. On the second pass, one listed book
	 * and one books row show that the bundled import is not repeated. The contents levels of 2 and
	 * then 1 show that the nesting of the chapters was kept.
	 */
	@Test
	public void bundledBookIsStoredWithItsDataAndARestartKeepsItOnce() throws Exception {
		for (int start = 0; start < 2; start++) {
			App.start();
			App.waitFor(BookshelfView.class);
			List<Book> books = LibraryManager.instance.getAllBooks();
			assertEquals(1, books.size());
			assertEquals(1, count("books"));
			Book book = books.get(0);
			assertEquals("Harbour Notes", book.title);
			assertEquals("Ilse Marlow, Tomas Reed", book.getAuthorsString());
			assertEquals(2, LibraryManager.instance.getAllAuthors().size());
			assertTrue(book.getExtended().annotation.startsWith("Short notes from a small harbour"));
			assertTrue(book.getCover().getImage().getWidth() > 0);
			List<Bookmark> content = BookmarkManager.instance.getContentForBook(book);
			assertEquals(3, content.size());
			assertEquals("The Morning Boats", content.get(0).name);
			assertEquals("The Gulls", content.get(1).name);
			assertEquals(2, content.get(1).chapterLevel);
			assertEquals("The Tide Table", content.get(2).name);
			assertEquals(1, content.get(2).chapterLevel);
		}
	}

	@Test
	public void bookmarksAndQuotesAreOpenedAndDeletedFromTheBookMenu() throws Exception {
		openBookMenu();
		Book book = LibraryManager.instance.getAllBooks().get(0);
		tapRow("Read");
		App.waitFor(BookView.class);
		// Key 22 is Android's DPAD_RIGHT, which turns one page so that the bookmark lies past
		// position zero, as marked > 0 requires.
		App.key(22);
		// a tap in the top-right corner bookmarks the page
		App.tap(315, 5);
		// The last read position is the page shown, which is the page the corner tap marked.
		int marked = BookmarkManager.instance.getLastReadPositionForBook(book).positionData;
		// A second turn puts the quote after the bookmark, so openAndBack can tell the two entries
		// apart by where they open.
		App.key(22);
		int quoted = BookmarkManager.instance.getLastReadPositionForBook(book).positionData;
		assertTrue(quoted > marked && marked > 0);
		// as the reader's quote action keeps a selection
		book.addQuote("The gulls", quoted);
		// Key 4 is BACK, which leaves the reader for the book menu.
		App.key(4);
		App.waitFor(MenuView.class);

		tapRow("Bookmarks");
		tapRow("Bookmark 1");
		assertEquals(marked, openAndBack(book));
		// Delete brings the list back, now empty
		tapRow("Delete");
		assertEquals(0, menu().getMenuItemsSize());
		// The pixel in the list area shows the empty colour, so the deleted row is not left drawn.
		assertEquals(EMPTY, App.screen().getPixel(160, 80));
		assertTrue(BookmarkManager.instance.getBookmarksForBook(book).isEmpty());
		App.key(4);

		tapRow("Quotes");
		assertEquals("The gulls", ((Label) row("Quote 1")).getComment());
		tapRow("Quote 1");
		assertEquals(quoted, openAndBack(book));
		tapRow("Delete");
		assertEquals(EMPTY, App.screen().getPixel(160, 80));
		assertTrue(book.getQuotes().isEmpty());
		App.key(4);
		// After BACK the book menu is whole again: its title is kept and its third row is still
		// Jump to.
		assertEquals("Harbour Notes", menu().getTitle());
		assertEquals("Jump to", ((Label) menu().getMenuItem(2)).getText());
	}

	@Test
	public void authorsMergeByNameRemovalTakesABooksRowsAndUnfinishedImportsAreDropped() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		LibraryManager lib = LibraryManager.instance;
		Book first = lib.getAllBooks().get(0);
		// the same EPUB under another name, imported as the start imports the bundled one
		File copy = new File(new File(first.sourcePath).getParent(), "copy.epub");
		Files.copy(new File(first.sourcePath).toPath(), copy.toPath());
		// The book is added at status 0, extracted, then added again at status 1, which follows an
		// import that starts and then finishes.
		Book second = new Book();
		second.setStatus(0);
		second.setSourcePath(copy.getAbsolutePath());
		lib.addBook(second);
		new EPUBExtractor().extractBook(second);
		second.setStatus(1);
		lib.addBook(second);
		// one whose import never finished, with a bookmark
		Book broken = new Book();
		broken.setStatus(0);
		broken.setSourcePath(copy.getAbsolutePath() + ".part");
		lib.addBook(broken);
		BookmarkManager.instance.addBookmark(broken, 10, 1, "mark");

		App.start();
		App.waitFor(BookshelfView.class);
		assertEquals(2, lib.getAllBooks().size());
		assertNull(lib.getBookBySourcePath(broken.sourcePath));
		assertEquals(2, count("books"));
		// the dropped book's bookmark is gone, the contents of the two others are kept once
		assertEquals(6, count("bookmarks"));
		// Both books name the same two people, and only two author rows exist, each with two
		// books, so authors are shared by name rather than stored per book.
		assertEquals(2, count("authors"));
		for (Author author : lib.getAllAuthors())
			assertEquals(2, author.getBooks().size());

		// removing one of the two takes its rows and its file, and keeps the authors the other has
		second = lib.getBookBySourcePath(copy.getAbsolutePath());
		BookmarkManager.instance.addBookmark(second, 10, 1, "mark");
		// Each string is a table and a condition that count completes. The bookmarks condition is
		// not limited to this book, so it passes only if no book holds a bookmark of that type.
		// Each string is also the assertion message, so a failure names its table.
		String[] rows = { "bookmarks where type = 1", "images where id = " + second.getCover().getId(),
				"extendedBooks where id = " + second.getExtended().getId(), "books where id = " + second.getId() };
		// With true the source file goes too, as the check on copy shows.
		lib.removeBook(second, true);
		for (String row : rows)
			assertEquals(row, 0, count(row));
		assertFalse(copy.exists());
		assertEquals(2, count("authors"));
		assertEquals("Ilse Marlow, Tomas Reed", lib.getAllBooks().get(0).getAuthorsString());
		// With false the file stays; once the last book is gone, no author rows are left.
		lib.removeBook(lib.getAllBooks().get(0), false);
		assertEquals(0, count("authors"));
		assertTrue(new File(first.sourcePath).exists());
	}

	@Test
	public void anArchiveEntryIsReadAndClosingItReleasesTheArchive() throws Exception {
		File epub = File.createTempFile("entry", ".epub");
		Files.copy(Paths.get("src/main/assets/harbour_notes.epub"), epub.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ZipEntry entry;
		try (ZipFile zip = new ZipFile(epub)) {
			// The ZipFile is closed before FileEntity gets the entry, so FileEntity must open the
			// archive again from the file.
			entry = zip.getEntry("mimetype");
		}
		FileEntity entity = new FileEntity(epub, entry);
		assertEquals("application/epub+zip", new String(entity.getInputStream().readAllBytes(), "US-ASCII"));
		entity.close();
		// A count of zero open descriptors on the file shows that close released the archive that
		// getInputStream opened.
		assertEquals(0, openHandles(epub));
	}

	@Test
	public void aPlainGzipBookIsFoundOnDisk() throws Exception {
		Book book = new Book();
		// The temp file exists but is empty; it is expected to be found from its path with the
		// double .fb2.gz ending.
		book.setSourcePath(File.createTempFile("book", ".fb2.gz").getAbsolutePath());
		assertTrue(book.isSourceAvailable());
	}

	@Test
	public void aTextsDeclaredCharsetIsReadAndAStrayKeywordFallsBackToUtf8() throws Exception {
		// The first text declares a charset in a meta tag. The other two only hold the words
		// charset or encoding with no value after them, and they must fall back to UTF-8.
		assertEquals(Charset.forName("windows-1251"), encodingOf("<html><head><meta charset=\"windows-1251\"></head>"));
		assertEquals(Charset.forName("utf-8"), encodingOf("Which charset is this?"));
		assertEquals(Charset.forName("utf-8"), encodingOf("The file's encoding isn't known."));
	}

	@Test
	public void fileContentKeepsACharacterSplitAcrossReads() throws Exception {
		// the two bytes of the é lie on either side of the first 1024
		byte[] bytes = ("a".repeat(1023) + "é and more").getBytes();
		// new String uses the same default charset as getBytes, so the expected value is the text
		// itself.
		assertEquals(new String(bytes), Utils.getFileContent(new ByteArrayInputStream(bytes)));
	}

	/** The charset that opening a text file with these words, with no charset given, finds. */
	private static Charset encodingOf(String text) throws Exception {
		File file = File.createTempFile("text", ".txt");
		Files.write(file.toPath(), text.getBytes("US-ASCII"));
		// openFile(null) passes no charset, so the entity must find one from the bytes;
		// getEncoding is read after close, so the result must outlive it.
		FileEntity entity = new FileEntity(file).openFile(null);
		entity.close();
		return entity.getEncoding();
	}

	/** How many of this process's open files are the file. */
	private static long openHandles(File file) throws Exception {
		// The path is made canonical to match the resolved targets that the descriptor links point
		// to.
		String path = file.getCanonicalPath();
		// /proc/self/fd exists only on Linux; each entry is a link to what one open descriptor
		// refers to.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().equals(path);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	/** Opens the book at the chosen entry, closes it and gives the position it opened at. */
	private static int openAndBack(Book book) throws Exception {
		// Waiting for each screen before reading or returning leaves the caller back on the list
		// it tapped from.
		tapRow("Open in book");
		App.waitFor(BookView.class);
		int position = BookmarkManager.instance.getLastReadPositionForBook(book).positionData;
		App.key(4);
		App.waitFor(MenuView.class);
		return position;
	}

	private static long count(String tableAndWhere) {
		// For example, "books where id = 5" becomes select count(*) from books where id = 5.
		return DatabaseUtils.longForQuery(DataStore.getReadableDatabase(), "select count(*) from " + tableAndWhere, null);
	}
}
