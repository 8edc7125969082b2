/*
 * Downloads queued books one after another on a background AsyncTask and hands each finished file
 * to BookParser. addBook appends to the queue and starts a task only when none is running. The
 * task takes the head of the queue, downloads it, removes it and asks again, and getNextBook
 * clears running once the queue is empty. A download writes the response into the app directory
 * while reporting progress from 0 to 80. It then points the book's source path at the file, or at
 * the first entry of a zip archive.
 */
package org.brinelia.managers;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brinelia.objects.FileEntity;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.Utils;

public class DownloadManager {
	
	public static DownloadManager instance = new DownloadManager();
	
	private List<Book> books = Collections.synchronizedList(new ArrayList<Book>());
	
	private boolean running = false;

	private DownloadManager() {
	}

	private synchronized void start() {
		this.running = true;
		new DownloadTask().execute();
	}
	
	private void download(Book book) throws Exception {
		book.setProcessString("_downloading_");
		String path = storeFileByUrl(book);
		book.setStatus(0);
		FileEntity f = new FileEntity(path);
		if(f.isArchive()) {
			ZipFile zf = new ZipFile(path);
			Enumeration<? extends ZipEntry> en = zf.entries();
			// only the first archive entry is used
			if(en.hasMoreElements()) {
				ZipEntry z = en.nextElement();
				// The source path joins the archive path and the entry name, for example
				// zipfile:/dir/1.epub,book.epub.
				book.setSourcePath("zipfile:"+path+","+z.getName());
			}
			zf.close();
		}
		else {
			book.setSourcePath(path);
		}
		BookParser.instance.addBook(book);
	}
	
	private String storeFileByUrl(Book book) throws Exception {
		HttpURLConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		File f = null;
		try {
			URLConnection u = new URL(book.url).openConnection();
			c = (HttpURLConnection) u;
			// Redirects are handled by hand: only a 302 response is followed, and only once, to
			// its Location header. The header read below opens the new connection implicitly.
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod("GET");
			c.connect();
			int responseCode = c.getResponseCode();
			String new_uri = c.getHeaderField("Location");
			if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				c.disconnect();
				u = new URL(new_uri).openConnection();
				c = (HttpURLConnection) u;
			}
			String contentType = c.getHeaderField("Content-Type");
			if(contentType!=null && contentType.indexOf("charset")>-1) { 
				// Takes up to 20 characters after the offset of 8, which skips "charset=". For
				// "text/html; charset=utf-8" this leaves "utf-8", and the steps below drop any
				// leading part up to "=" and anything from a quote on.
				String charsetString = contentType.substring(contentType.indexOf("charset")+8, contentType.indexOf("charset")+28 > contentType.length()?contentType.length():contentType.indexOf("charset")+28); 
				if(charsetString.indexOf("=")!=-1) {
					charsetString = charsetString.substring(charsetString.indexOf("=")+1);
				}
				if(charsetString.indexOf("\"")!=-1) {
					charsetString = charsetString.substring(0, charsetString.indexOf("\""));
				}
				// An unknown charset name throws here and is caught below, which drops the book
				// and throws on.
				book.setEncoding(Charset.forName(charsetString.trim()));
			}
			int size = c.getContentLength();
			// Without a usable Content-Length the size stored on the book is used instead, and if
			// that is also zero no progress is reported.
			if(size<=0)
				size = (int) book.size;
			String fileName = Utils.getFileName(book.bookId + ".epub");
			f = new File(Utils.getAppPath()+File.separator+fileName);
			// A leftover file with the same name is deleted and recreated empty.
			if(!f.exists())
				f.createNewFile();
			else {
				f.delete();
				f.createNewFile();
			}
			os = new FileOutputStream(f);
			is = c.getInputStream();
			int actual = 0;
			int completeSize = 0;
			byte[] buffer = new byte[3072];
			while(actual!=-1) {
	            actual = is.read(buffer);
	            if(actual>0) {
	            	os.write(buffer, 0, actual);
	            	completeSize = completeSize + actual; 
	            	if(size>0) {
	            		// The download fills 0 to 80 percent of the book's progress; 1500 of 3000
	            		// bytes gives 40.
	            		int complete = (completeSize*80)/size;
	            		book.setProgress(complete);
	            	}
	            	os.flush();
	            } 
	        }
			return f.getAbsolutePath();
		}
		catch (Exception e) {
			// On any failure the book is removed from the library and the partial file is deleted.
			// The exception then goes on to the task, which logs it and moves to the next book.
			LibraryManager.instance.removeBook(book, false);
			if(f!=null && f.exists()) {
				f.delete();
			}
			throw e;
		}
		finally {
			try {
				if(is!=null)
					is.close();
				if(c!=null)	
					c.disconnect();
				if(os!=null)
					os.close();
			}	
			catch (IOException e) {/*NOP*/}
		}
    }
	
	// Clears running in the same step that finds the list empty, so a book added after it starts a
	// new task.
	private synchronized Book getNextBook() {
		running = books!=null && books.size()>0;
		return running ? books.get(0) : null; 
	}
	
	public synchronized void addBook(Book book) {
		books.add(book);
		if(!running)
			start();
	}
	
	private class DownloadTask extends AsyncTask<Void, Book, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			Book b = getNextBook();
			while(b!=null) {
				try {
					download(b);
					publishProgress(b);
				}
				catch (Exception e) {
					e.printStackTrace();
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
		}
	}
}
