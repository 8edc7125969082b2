/*
 * Holds the in-memory library of books and authors loaded from DataStore, and writes each change
 * back through it. load reads both lists, initialises bookmarks, then removes every book whose
 * status is not ready. removeBook cascades to authors left with no books, to bookmarks, extended
 * data and cover, and may delete the source file. Covers are scaled to fit the shelf image. A
 * bundled XML list of recommended online books is parsed once and matched against the library by
 * id or title.
 */
package org.brinelia.managers;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.objects.OnlineBook;
import org.brinelia.objects.book.Author;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.lanleren.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LibraryManager {

    public static LibraryManager instance = new LibraryManager();

    private List<Book> books = new ArrayList<Book>();
    private List<Author> authors = new ArrayList<Author>();

    private LibraryManager() {
    }

	public void load() throws Exception {
		authors = DataStore.loadList(new Author());
		books = DataStore.loadList(new Book());

		// Bookmarks must be loaded before the removals below, since removeBook asks
		// BookmarkManager for each book's bookmarks.
		BookmarkManager.instance.init();

        // Books are collected first and removed afterwards, because removing during the for-each
        // over books would throw ConcurrentModificationException.
        List<Book> problemBooks = new ArrayList<Book>();

        // books that did not finish parsing are dropped
        for (Book book : books) {
            if (book.getStatus() != Book.STATUS_READY) {
                problemBooks.add(book);
            }
        }

        for (int i = 0; i < problemBooks.size(); i++) {
            Book book = problemBooks.get(i);
            // Passing false keeps the source file on disk.
            removeBook(book, false);
        }
	}

    public Author getAuthor(int id) {
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            if (author.getId() == id) {
                return author;
            }
        }
        return null;
    }

    public List<Book> getAllBooks() {
        // The live list is returned, so changes made by callers change the library itself.
        return books;
    }

    public List<Author> getAllAuthors() {
        return authors;
    }

    /**
     * A new book goes to the top. A book already present keeps its place, but dateAdded is reset
     * and the book and each of its authors are saved again.
     */
    public void addBook(Book book) throws Exception {
        if (!books.contains(book)) {
            books.add(0, book); // add to top of list
        }

        book.dateAdded = System.currentTimeMillis();

        for (int i = 0; i < book.getAuthorCount(); i++) {
            addAuthor(book.getAuthor(i));
        }

        DataStore.saveOrUpdateObject(book);
    }
    
    public void saveBook(Book book) throws Exception {
    	
    	DataStore.saveOrUpdateObject(book);
    }

    public void removeBook(Book book, boolean removeSource) throws Exception {
        if (books.contains(book)) {
            // This local shadows the field but holds the same list, so removals below change the
            // library's authors.
            List<Author> authors = getAllAuthors();
            List<Author> forRemoveAuthors = new ArrayList<Author>();

            for (Author a : authors) {
                if (a.getBooks().contains(book)) {
                    a.getBooks().remove(book);

                    if (a.getBooks().size() == 0) {
                        forRemoveAuthors.add(a);
                        // The author is deleted from the store at once but leaves memory only
                        // after the loop, which avoids modifying the list while iterating it.
                        DataStore.deleteObject(a);
                    }
                }
            }

            for (Author author : forRemoveAuthors) {
                authors.remove(author);
            }

            List<Bookmark> bookmarks = BookmarkManager.instance.getBookmarksForBook(book);

            for (int i = 0; i < bookmarks.size(); i++) {
                DataStore.deleteObject(bookmarks.get(i));
            }
            
            if(book.getExtended() != null){
            	DataStore.deleteObject(book.getExtended());
            }
            
            if(book.getCover() != null){
            	DataStore.deleteObject(book.getCover());
            }

            DataStore.deleteObject(book);
            books.remove(book);

            // Archived books never lose their source file, and others lose it only when
            // removeSource is true.
            if (!book.isInArchive() && removeSource) {
                File file = new File(book.sourcePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns the stored author equal to the argument, or the argument itself, so callers can
     * reuse one existing instance.
     */
    public Author getExistsOne(Author author) {
        for (int i = 0; i < authors.size(); i++) {
            Author auth = authors.get(i);
            if (auth.equals(author)) {
                return auth;
            }
        }

        return author;
    }

    public void addAuthor(Author author) throws Exception {
        if (!authors.contains(author)) {
            authors.add(author);
        }

        DataStore.saveOrUpdateObject(author);
    }

    /**
     * The target box is the shelf image's height by height/1.520; a 304 px shelf gives 200 px. An
     * image not larger than the box in both dimensions is returned unchanged. A 600x400 image is
     * wider than tall, so it is scaled to 200 wide and 400*200/600 = 133 high; integer division
     * truncates.
     */
    public Bitmap createBookCover(Bitmap image) {
        int height = UI.getImage(R.drawable.shelf).getHeight();
        int width = (int) (height / 1.520);

        if (image.getHeight() > height && image.getWidth() > width) {
            int targetHeight = height;
            int targetWidth = width;
            if (image.getWidth() > image.getHeight()) {
                targetHeight = (image.getHeight() * targetWidth) / image.getWidth();
            } else {
                targetWidth = (image.getWidth() * targetHeight) / image.getHeight();
            }

            // The clamps catch images that are tall but not wide enough. For a 1000x1000 image the
            // else branch gives width 304, which is above 200, so it is clamped to 200x200.
            if (targetWidth > width) {
                targetHeight = (int) (targetHeight * (width / (targetWidth + 0d)));
                targetWidth = width;
            }
            if (targetHeight > height) {
                targetWidth = (int) (targetWidth * (height / (targetHeight + 0d)));
                targetHeight = height;
            }

            image = Utils.resizeImageHigh(image, targetWidth, targetHeight);
        }
        return image;
    }

    public Book getBookBySourcePath(String sourcePath) {
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            if (book.getSourcePath().equals(sourcePath)) {
                return book;
            }
        }
        return null;
    }

    public Book getBookById(int id) {
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            if (book.getId() == id) {
                return book;
            }
        }
        return null;
    }

    public Book getBookByTitle(String title) {
    	for (int i = 0; i < books.size(); i++) {
    		Book book = books.get(i);
    		if (book.title != null && book.title.equals(title)) {
    			return book;
    		}
    	}
    	return null;
    }

    public Book getLastReadBook() throws Exception {
        // Returns null when the stored id matches no loaded book.
        int bookId = SettingsManager.instance.getSettings().lastReadBookId;
        return getBookById(bookId);
    }

    public void setLastReadBook(Book book) throws Exception {
        SettingsManager.instance.getSettings().lastReadBookId = book.getId();
        SettingsManager.instance.saveSettings();
    }

    public boolean containsGlobalId(String globalId) {
        for (Book book : books) {
            // globalId must not be null, since equals is called on the argument.
            if (book.globalId != null && globalId.equals(book.globalId)) {
                return true;
            }
        }
        return false;
    }
    
    private List<OnlineBook> onlineBooks;
    
    /**
     * The list is built once and kept. After an IO or parse error the partial list stays cached,
     * and the file is not read again.
     */
    public List<OnlineBook> getRecomendedBooks(){
    	if(onlineBooks != null){
    		return onlineBooks;
    	}
    	onlineBooks = new ArrayList<OnlineBook>();
    	InputStream is = null;
    	try {
			is = Brinelia.context.getAssets().open("library/books.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "utf-8");			
			
			int tag = parser.next();
			// This placeholder absorbs any fields that appear before the first book element; it is
			// never added to the list.
			OnlineBook book = new OnlineBook();
			while(tag != XmlPullParser.END_DOCUMENT){
				if(tag == XmlPullParser.START_TAG){
					if("book".equals(parser.getName())){
						book = new OnlineBook();
						onlineBooks.add(book);
					}
					
					if("id".equals(parser.getName())){
						// next() moves to the element's text, so getText returns the child
						// content.
						parser.next();
						try {
							// A non-numeric id is ignored and leaves the default value.
							book.id = Integer.parseInt(parser.getText());
						} catch (Exception e) {}
					}
					
					if("title".equals(parser.getName())){
						parser.next();
						book.title = parser.getText();
					}

					if("cost".equals(parser.getName())){
						parser.next();
						try {
							book.price = Float.parseFloat(parser.getText());
						} catch (Exception e) {}
					}
					
					if("authors".equals(parser.getName())){
						parser.next();
						book.authors = parser.getText();
					}
					
					if("description".equals(parser.getName())){
						parser.next();
						book.description = parser.getText();
					}
				}
				tag = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {}
		}
    	return onlineBooks;
    }
    
    public boolean hasBook(OnlineBook book) {
        for (Book b : books) {
            // A book matches on equal numeric ids, or on a non-null title equal to the online
            // title. getBookForOnlineBook uses the same test.
            if (b.bookId == book.id || (b.title != null && b.title.equals(book.title))) {
                return true;
            }
        }

        return false;
	}
    
	public Book getBookForOnlineBook(OnlineBook onlineBook) {
		for(Book book : books){
			if(book.bookId == onlineBook.id || (book.title != null && book.title.equals(onlineBook.title))){
				return book;
			}
		}
		return null;
	}
}
