/*
 * Copies each .epub in the asset root into the app folder and turns it into a library book. A file
 * already on disk is not copied again. A book already known by its absolute path is not added or
 * parsed again. Progress starts at 5 and rises by one step per copy and per new book, reported to
 * the listener when one is given.
 */
package org.brinelia.managers;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.manager.extractors.EPUBExtractor;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.ProgressChangedEventListener;
import org.brinelia.utils.Utils;

public class PrepareResourceManager {
	public void process(ProgressChangedEventListener progressListener) throws Exception{
		LibraryManager lib = LibraryManager.instance;
        
        AssetManager assetManager = Brinelia.context.getAssets();
        String []files = assetManager.list("");
        List<String> books = new ArrayList<String>();

        for(String file : files) {
            if(file.toLowerCase().endsWith(".epub")){
                books.add(file);
            }
        }

        int count = books.size();
        
        float progress = 5;
        // Each book can advance progress twice, so the step is half of 95 per book; for 4 books it
        // is 11.875, reaching 100.
        float step = (float)(95
        	/ (double)count / 2);

        for(String book : books){
            InputStream stream = assetManager.open(book);
            File file = new File( Utils.getAppPath() + "/" + book);
            
            if(!file.exists()){
	            file.createNewFile();
	            FileOutputStream fos = new FileOutputStream(file);
	            
	            byte buffer[] = new byte[100 * 1024];
	            while(true){
	                int length = stream.read(buffer);
	                if(length <= 0){
	                    break;
	                }
	                fos.write(buffer, 0, length);
	            }
	            fos.flush();
	            fos.close();
	            
	            progress += step;
	            
	            if(progressListener != null){
	            	progressListener.onProgressChange(progress);
	            }
            }
            stream.close();
        
        	Book ebook = lib.getBookBySourcePath(file.getAbsolutePath());
			if(ebook == null){
				ebook = new Book();
				ebook.setStatus(Book.STATUS_PROCESSING);
				ebook.title = file.getName();
				ebook.setSourcePath(file.getAbsolutePath());
				
				if(!lib.getAllBooks().contains(ebook)){
					// The book is saved in processing state before extraction. If parsing never
					// completes, LibraryManager.load drops it on the next start because it is not
					// ready.
					lib.addBook(ebook);			
					try {
						ebook.setStatus(Book.STATUS_PROCESSING);            	
						EPUBExtractor extractor =  new EPUBExtractor();
						extractor.extractBook(ebook);
						ebook.setStatus(Book.STATUS_READY);
						// The second add saves the ready status and resets dateAdded once more.
						lib.addBook(ebook);
					} catch (Exception e) {
						try {
							// A failed parse leaves error status and the message on the book.
							ebook.setStatus(Book.STATUS_ERROR);
							ebook.setErrorMessage(e.getMessage());
							Log.e("Parsing book", e.getLocalizedMessage());
						} catch (Exception e1) {}
					}
				}
				
				progress += step;
	            
	            if(progressListener != null){
	            	progressListener.onProgressChange(progress);
	            }
			}
        }
	}
}
