package org.brinelia.managers;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.manager.extractors.EPUBExtractor;
import org.brinelia.objects.book.Book;

public class BookParser {
	
	public static BookParser instance = new BookParser();
	
	private List<Book> books = Collections.synchronizedList(new ArrayList<Book>());
	
	private boolean running = false;
	
	private LibraryManager lib;
	
	private BookParser() {
		this.lib = LibraryManager.instance;
	}

	private synchronized void start() {
		this.running = true;
		new BookParserTask().execute();
	}
	
	/**
	 * The head of the list is processed. It is removed only in the finally block, whether parsing
	 * succeeded or failed. Running is cleared in the same step that finds the list empty; addBook
	 * starts a new task only while it is false.
	 */
	private synchronized Book getNextBook() {
		running = books!=null && books.size()>0;
		return running ? books.get(0) : null; 
	}
	
	public synchronized void addBook(Book book) {
		// New books go to the front, so the most recently added book is parsed next.
		books.add(0, book);
		if(!running)
			start();
	}
	
	private class BookParserTask extends AsyncTask<Void, Book, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			Book b = getNextBook();
			while(b!=null) {
				try {
					b.setStatus(Book.STATUS_PROCESSING);
					// Only EPUB books are extracted and added to the library; others are still
					// removed and reported.
					if(b.isEPUB()) {
						new EPUBExtractor().extractBook(b);
						b.setStatus(Book.STATUS_READY);
						lib.addBook(b);
					}
					publishProgress(b);
				}	
				catch (Exception e) {
					try {
						b.setStatus(Book.STATUS_ERROR);
						b.setErrorMessage(e.getMessage());
						LibraryManager.instance.removeBook(b, false);
						Log.e("Parsing book", e.getLocalizedMessage());
					}
					catch (Exception e2) { /*NOP*/ }
				}
				finally {
					books.remove(b);
					b = getNextBook();
				}
			}
			return null;
		}

		@Override
        protected void onProgressUpdate(Book... values) {
        	super.onProgressUpdate(values);
        	Brinelia.showMessage("Book \""+values[0].title+ "\" added to library.");
        }
	}
}
