/*
 * Turns a book whose source is an EPUB file into a library entry. Metadata from
 * EPUBMetadataManager fills in the book's size, content bounds, title, encoding, annotation and
 * language, and then the book is saved. Its table of contents is stored as bookmarks, and the
 * authors and cover are attached. Progress moves through 80, 90 and 100, continuing the scale that
 * DownloadManager fills from 0 to 80.
 */
package org.brinelia.manager.extractors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.EPUBMetadataManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.objects.FileEntity;
import org.brinelia.objects.StoreImage;
import org.brinelia.objects.book.Author;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.source.epub.EPUBChapter;
import org.brinelia.source.epub.EPUBMetadata;

public class EPUBExtractor implements BookExtractor {

	public Book extractBook(Book book) throws Exception {
		book.setProgress(80);
		// If extraction failed, extract returns null and reading fileSize below throws, so the
		// exception reaches the caller.
		EPUBMetadata metadata = EPUBMetadataManager.extract(book.sourcePath);
		book.setProgress(90);
		book.size = metadata.fileSize;
		book.startPosition = 0L;
		book.endPosition = metadata.contentSize;
		book.title = metadata.title;
		book.setEncoding(metadata.encoding);
		book.getExtended().annotation = metadata.description;
		book.getExtended().srcLang = metadata.lang;
		// The book is saved before the bookmarks are built, so the id copied into each bookmark
		// below is read after saving.
		DataStore.saveOrUpdateObject(book);
		List<Bookmark> content = extractContent(book, metadata);
		for(Bookmark b: content) {
			b.bookId = book.getId();
		}
		BookmarkManager.instance.addContent(content);	
		// Each author string becomes only a first name, and an empty list adds no author.
		if(metadata.authors.size()>0) {
			for(String s: metadata.authors) {
				Author a = new Author();
				a.setFirstName(s);
				book.addAuthor(a);
			}
		}
		if(metadata.cover!=null) {
			FileEntity fe = new FileEntity(metadata.cover.path);
			// Any failure while reading or scaling the cover is swallowed, so the book is returned
			// without a cover instead of the import failing.
			try {
				Bitmap b = BitmapFactory.decodeStream(fe.getInputStream());
				fe.close();
				b = LibraryManager.instance.createBookCover(b);
				StoreImage si = new StoreImage(b);
				book.setCover(si);
			}
			catch (Exception e) { /*NOP*/}
		}
		book.setProgress(100);
		return book;
	}
	
	/**
	 * Each table-of-contents entry becomes one bookmark of TYPE_CONTENT, in table order, keeping its
	 * level, title and href.
	 */
	private List<Bookmark> extractContent(Book book, EPUBMetadata metadata) throws Exception {
		List<Bookmark> content = new ArrayList<Bookmark>();
		List<EPUBChapter> chapters = metadata.getTableOfContents();
		for(EPUBChapter epubChapter: chapters) {
			Bookmark bookmark = new Bookmark();
			bookmark.type = Bookmark.TYPE_CONTENT;
			bookmark.chapterLevel = epubChapter.level;
			bookmark.name = epubChapter.title;
			bookmark.href = epubChapter.href;
			content.add(bookmark);
		}
		return content;
	}
}
