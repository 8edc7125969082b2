/*
 * Loads icons for labels on one background worker. extractIcon serves a bitmap from the stack of
 * recent images, or else queues the label and href and starts the worker when none is running. The
 * worker takes the head of the queue and fetches the image from the assets or over HTTP. If that
 * fails it builds a generated book cover instead, sets the icon on the label, records it in the
 * stack and drops the item. getNextItem and extractIcon share the running flag under the class
 * lock.
 */
package org.brinelia.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.menu.UniversalLabel;
import org.brinelia.source.Stack;
import org.brinelia.utils.UI;

public class IconExtractor {
	private static List<Pair> items = Collections.synchronizedList(new ArrayList<Pair>());
	private static boolean running = false;
	private static Stack<ImagePair> stack = new Stack<ImagePair>(100);

	private static synchronized void start() {
		running = true;
		new Thread(new Runnable(){
			public void run() {
				// Only getNextItem takes the class lock, so the fetch and decode run without
				// blocking callers of extractIcon.
				Pair pair = getNextItem();
				
				while(pair != null){
					try {
						UniversalLabel label = pair.label;
						Bitmap b = getImage(pair.href);
						if(b == null){
							// The fallback cover is built at 0.8 of the label height and set at
							// 0.75, so a 100 px label gives 80 and 75.
							b = UI.getBookCover(label.getPrimeText(), (int)(label.getHeight() * 0.8f));
						}
						label.setIcon(b, (int)(label.getHeight() * 0.75f));
						// The stack records label.getIcon() rather than b, so later cache hits get
						// whatever setIcon stored.
						stack.put(new ImagePair(pair.href, label.getIcon()));
					} catch(Exception e) {}
					finally {
						// The item is removed in finally, so an href that fails or throws cannot
						// stall the queue; its exception is swallowed.
						items.remove(pair);
						pair = getNextItem();
					}
				}
			}
		}).start();
	}
	
	private static Bitmap getImageFromCache(String href){
		List<ImagePair> images = stack.getObjects();
		for(ImagePair pair : images){
			if(pair.url.equals(href)){
				return pair.image;
			}
		}
		return null;
	}
	
	public static Bitmap getImage(String href){
        Bitmap b = null;

        if(href == null || "".equals(href)){
            return b;
        }
        
        if(href.startsWith("assets:")){
            try {
                 // Everything after the first colon is the asset path, so "assets:covers/a.png"
                 // opens "covers/a.png".
                 InputStream assetFile = Brinelia.context.getAssets().open(href.substring(href.indexOf(":") + 1));
                 b = BitmapFactory.decodeStream(assetFile);
                 assetFile.close();
            } catch (Exception e1) {}
        } else if(href.startsWith("http")){
        	HttpURLConnection connection = null;
        	InputStream is = null;
        	try {
				URL url = new URL(href);
				
		        connection = (HttpURLConnection) url.openConnection();
		        connection.setInstanceFollowRedirects(true);
		        connection.setRequestMethod("GET");

		        connection.connect();
		        int response = connection.getResponseCode();
		        // Any code other than 200 is thrown, logged and leaves b null, so the worker falls
		        // back to a generated cover.
		        if (response != HttpURLConnection.HTTP_OK){
		        	throw new IOException("HTTP response code: " + response);
		        }
		        
		        is = connection.getInputStream();
		        b = BitmapFactory.decodeStream(is);				
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				try {
					if(is != null){
						is.close();
					}
					
					if(connection != null){
						connection.disconnect();						
					}
				} catch(IOException e){}
			}
        }
        
        return b;
	}
	
	// Clears running in the same step that finds the queue empty, so an item added after it starts a
	// new worker.
	private static synchronized Pair getNextItem(){
		running = items.size() > 0;
		return running ? items.get(0) : null;
	}
	
	/**
	 * Pending items are dropped. The worker finishes its current item, then finds the queue empty
	 * and stops.
	 */
	public static synchronized void clearQueue(){
		items.clear();
	}
	
	public static synchronized void extractIcon(UniversalLabel label, String href){
		if(href != null){
			Bitmap b = getImageFromCache(href);
			if(b != null){
				// A cache hit sets the icon at once on the calling thread, with no queueing.
				label.setIcon(b, (int)(label.getHeight() * 0.8f));
			} else {
				items.add(new Pair(label, href));
				if(!running){
					start();
				}
			}
		} else {
			// A null href skips both cache and queue and gets a generated cover right away.
			label.setIcon(UI.getBookCover(label.getPrimeText(), (int)(label.getHeight() * 0.8f)), (int)(label.getHeight() * 0.8f));
		}
	}

	static class Pair {
		public UniversalLabel label;
		public String href;
		
		public Pair(UniversalLabel label, String href){
			this.label = label;
			this.href = href;
		}
	}
	
	static class ImagePair {
		public Bitmap image;
		public String url;
		
		public ImagePair(String url, Bitmap image){
			this.image = image;
			this.url = url;
		}
	}
}
