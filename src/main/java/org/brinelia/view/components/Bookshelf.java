/*
 * Lays out book covers on rows of a shelf graphic that spans the display width, scrolls them
 * vertically, and lets the user hold, drag and reorder them. addItem sizes each item from the row
 * height and places it in the next free slot. move reorders the list and animates every item
 * toward its new slot on a background thread. Item y positions are in shelf coordinates, and both
 * render and itemForXY add scrollY to them. When the library flag is set, an extra image sits
 * below the last row, and hit testing reports it as an item with no book.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.lanleren.R;

public class Bookshelf {

	private List<BookshelfItem> items = new ArrayList<BookshelfItem>();
	public int scrollY;
	private BaseDisplay display;

	private Bitmap books;
	private Bitmap gift;
	private Bitmap coins;
	private Bitmap logo;
	private Bitmap shelfImage;
	
	private int itemsInShelf = 3;
	private BookshelfItem holdItem;
	private int holdItemX, holdItemY;
	
	public Bookshelf(BaseDisplay display) {
		this.display = display;
		this.books = UI.getImage(R.drawable.books_bg);
		this.gift = UI.getImage(R.drawable.gift);
		this.coins = UI.getImage(R.drawable.coins);
		this.logo = UI.getImage(R.drawable.brinelia_logo_emb);
		
		Bitmap shelf = UI.getImage(R.drawable.shelf);
		// Builds one row image as wide as the display: the shelf bitmap's rightmost pixel column
		// is copied into a 1-pixel strip and stretched across the full width, then the shelf is
		// drawn at the left and mirrored at the right.
		shelfImage = Bitmap.createBitmap(getWidth(), shelf.getHeight(), Bitmap.Config.ARGB_8888);
		
		Bitmap strech = Bitmap.createBitmap(1, shelf.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas stretchCanvas = new Canvas(strech);
		stretchCanvas.drawBitmap(shelf, -shelf.getWidth() + 1, 0, null);

		Canvas canvas = new Canvas(shelfImage);
		Matrix m = new Matrix();
		m.postScale(getWidth(), 1);
		canvas.drawBitmap(strech, m, null);
		canvas.drawBitmap(shelf, 0, 0, null);

		Matrix m1 = new Matrix();
		m1.postScale(-1, 1);
		m1.postTranslate(getWidth(), 0);
		canvas.drawBitmap(shelf, m1, null);
	}
	
	public void addItem(BookshelfItem item) {
		// Covers take 75% of the row height with roughly a 2:3 aspect, so a 200-pixel row gives a
		// 150 by 100 cover.
		item.setHeight((int)(shelfImage.getHeight() * 0.75));
		item.setWidth((int)(item.getHeight() * 0.667));
		
		// Placement counts the items already in the list, so it must run before this item is
		// added.
		dropToLastPosition(item);
		
		items.add(item);
	}
	
	private void dropToLastPosition(BookshelfItem item) {
		int w = UI.getImage(R.drawable.shelf).getWidth();
		w = (int)(w - w * 0.25f);
		// w is the end margin, 75% of the shelf bitmap width. For example, a 600-pixel display, an
		// 80-pixel shelf (w 60) and 100-pixel items fit 480 / 120 = 4 per row, with (480 - 400) /
		// 3 = 26 pixels between them.
		itemsInShelf = (getWidth() - w * 2) / (item.getWidth() + w / 3);
		int space = (getWidth() - w * 2 - item.getWidth() * itemsInShelf) / (itemsInShelf - 1);
  		int lastShelfItems = items.size() % itemsInShelf;
  		
  		int x = w + (item.getWidth() + space) * lastShelfItems;
  		int y = (int) (items.size() / itemsInShelf * shelfImage.getHeight() + shelfImage.getHeight() * 0.1333);
  		
		item.move(x, y);
	}
	
	public void move(BaseDisplay display, int fromIndex, int toIndex) {
		// Positions are captured per index before the list changes, so after reordering, the item
		// now at index i heads to the slot that index i held before.
		List<int[]> oldList = new ArrayList<int[]>();
		for (BookshelfItem item : items)
			oldList.add(new int[] {item.x, item.y});
		
		BookshelfItem item = items.get(fromIndex);
		items.remove(fromIndex);
		items.add(toIndex, item);
		for (int i=0; i < items.size(); i++) {
			items.get(i).nextMove(oldList.get(i)[0], oldList.get(i)[1]);
		}
		
		// Ten frames at 50 ms, about half a second in total; each frame applies step i of every
		// item's precomputed path and repaints.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i=0; i<10; i++) {
					for (BookshelfItem it : items)
						it.move(i);
					render(display);
					
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public int getShelfHeight() {
		// Rows of itemsInShelf items plus one spare row; with no items this still gives two rows,
		// and never less than the display height.
		int shelfHeight = ((items.size()-1) / itemsInShelf + 2) * shelfImage.getHeight();
		
		if (getHeight() > shelfHeight) {
			shelfHeight = getHeight();
		}
		
		return shelfHeight;
	}
	
	public void render(BaseDisplay display) {
		int y = scrollY;
		
		// Draws rows from scrollY down until a row starts below the display bottom, skipping rows
		// that lie wholly above the top.
		while (true) {
			if (shelfImage.getHeight() + y > 0)
				display.drawImage(shelfImage, 0, y);
			if (y > getHeight())
				break;
			y += shelfImage.getHeight();
		}
		
		// Fills everything above the first row, plus 25 pixels, with a flat color, and centers the
		// logo 10 pixels above scrollY.
		display.fillRect(0, 0, getWidth(), scrollY + 25, 0xFFD2D2D2);
		display.drawImage(logo, (getWidth() - logo.getWidth()) / 2, scrollY - logo.getHeight() - 10);
		
		for (BookshelfItem item : items) {
			Paint p = new Paint();
			p.setColor(0x11000000);
			p.setStyle(Paint.Style.FILL);
			// A translucent shadow extending 5 pixels past the top and sides, then the cover, then
			// light top and left edges and dark bottom and right edges.
			display.getCanvas().drawRect(item.x - 5, item.y + scrollY - 5, item.x + item.getWidth() + 5, item.y + scrollY + item.getHeight(), p);
			
			display.getCanvas().drawBitmap(item.getBitmap(), item.x, item.y + scrollY, null);
			
			Paint f = new Paint();
			f.setColor(0x77FFFFFF);
			f.setStrokeWidth(2);
			display.getCanvas().drawLine(item.x + 1, item.y + scrollY, item.x + item.getWidth(), item.y + scrollY, f);
			display.getCanvas().drawLine(item.x, item.y + scrollY, item.x, item.y + scrollY + item.getHeight(), f);
			f.setColor(0x77555555);
			display.getCanvas().drawLine(item.x, item.y + scrollY + item.getHeight(), item.x + item.getWidth(), item.y + scrollY + item.getHeight(), f);
			display.getCanvas().drawLine(item.x + item.getWidth(), item.y + scrollY, item.x + item.getWidth(), item.y + scrollY + item.getHeight(), f);
			
			if (item.getBook().onlineBook != null) {
				// Online books get a gift badge when the price is null or below 0.01, otherwise a
				// coins badge, at the cover's top right corner.
				if (item.getBook().price == null || item.getBook().price.floatValue() < 0.01)
					display.getCanvas().drawBitmap(gift, item.x + item.getWidth() - gift.getWidth() + 3, item.y + scrollY - 4, null);
				else
					display.getCanvas().drawBitmap(coins, item.x + item.getWidth() - coins.getWidth() + 3, item.y + scrollY - 4, null);
			}
		}
		
		if (BrineliaProperties.libraryAvailable) {
			int books_x;
			int books_y;
			if (DensityManager.getDPI() == DensityManager.HDPI) {
				books_x = 60;
				// Places the library image below the last filled row. With 5 items at 3 per row,
				// (5 - 1) / 3 + 1 = 2, so y is 2 row heights plus 20 on HDPI or 12 otherwise;
				// itemForXY repeats this and must stay in step.
				books_y = shelfImage.getHeight() * ((items.size()-1) / itemsInShelf + 1) + 20;
			} else {
				books_x = 50;
				books_y = shelfImage.getHeight() * ((items.size()-1) / itemsInShelf + 1) + 12;
			}
			display.drawImage(books, books_x, scrollY + books_y);
		}
		display.flushGraphics();
	}
	
	public void holdItem(BaseDisplay display, int x, int y) {
		holdItem = itemForXY(x, y);
		if (holdItem != null) {
			holdItemX = x;
			holdItemY = y;
			render(display);
		}
	}
	
	public BookshelfItem getItemUnderCursor(int x, int y) {
		return itemForXY(x, y);
	}
	
	private BookshelfItem itemForXY(int x, int y) {
		BookshelfItem item;
		if (BrineliaProperties.libraryAvailable) {
			int books_x;
			int books_y;
			if (DensityManager.getDPI() == DensityManager.HDPI) {
				books_x = 60;
				books_y = shelfImage.getHeight() * ((items.size()-1) / itemsInShelf + 1) + 20;
			} else {
				books_x = 50;
				books_y = shelfImage.getHeight() * ((items.size()-1) / itemsInShelf + 1) + 12;
			}
			if (x > books_x && y > scrollY + books_y && x < books.getWidth() + books_x && y < scrollY + books_y + books.getHeight()) {
				// A hit on the library image returns a new item with no image and no book, which
				// callers can tell apart because getBook() returns null.
				item = new BookshelfItem(null, null);
				item.setBook(null);
				return item;
			}
		}

		for (Iterator<BookshelfItem> i = items.iterator(); i.hasNext();) {
			item = i.next();
			if (x >= item.x && x <= item.x + item.getWidth() && y >= item.y + scrollY && y <= item.y + item.getHeight() + scrollY) {
				return item;
			}
		}
		return null;
	}
	
	public void releaseItem(BaseDisplay display, int x, int y) {
		if (holdItem != null) {
			holdItem = null;
			render(display);
		}
	}
	
	public void moveItem(BaseDisplay display, int x, int y) {
		if (holdItem != null) {
			// Drags by the pointer delta since the last event, so moving from (100, 200) to (110,
			// 195) shifts the item 10 right and 5 up.
			holdItem.move(holdItem.x + (x - holdItemX), holdItem.y + (y - holdItemY));
			holdItemX = x;
			holdItemY = y;
			render(display);
		}
	}
	
	public void scroll(BaseDisplay display, int delta) {
		if (holdItem == null) {
			scrollY += delta;
			render(display);
		}
	}
	
	private int getWidth() {
		return display.getDisplayWidth();
	}
	
	private int getHeight() {
		return display.getDisplayHeight();
	}
	
}
