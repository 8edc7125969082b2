/*
 * Holds a book's cover, its position and size, and a ten-frame path for animated moves; nextMove
 * must fill the path before move(int) steps through it.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;

import org.brinelia.objects.book.Book;
import org.brinelia.utils.Utils;

public class BookshelfItem {

	private Book book;
	public int x, y;
	private int width, height;
	private Bitmap image;
	private int nextX, nextY;
	private int[] moveX, moveY;
	/**
	 * Fractions of the total distance covered in each frame, summing to 1 and largest first, so
	 * motion slows near the target; going from 0 to 100 passes roughly 0, 33, 57, 74, 86.
	 */
	private float[] steps = {0.33f, 0.24f, 0.17f, 0.12f, 0.06f, 0.03f, 0.02f, 0.01f, 0.01f, 0.01f};
	private Bitmap bitmap;
	
	public BookshelfItem(Bitmap image, Book book) {
		this.book = book;
		this.image = image;
	}
	
	public Book getBook() {
		return book;
	}
	
	public void setBook(Book book) {
		this.book = book;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void move(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void nextMove(int x, int y) {
		this.nextX = x;
		this.nextY = y;
		moveX = new int[10];
		moveY = new int[10];
		float xLength = nextX - this.x;
		float yLength = nextY - this.y;
		float xPosition = this.x; 
		float yPosition = this.y;
		
		for (int i=0; i<10; i++) {
			moveX[i] = (int) xPosition;
			moveY[i] = (int) yPosition;
			xPosition += xLength * steps[i];
			yPosition += yLength * steps[i];
		}
		// The last frame is set to the exact target so float rounding cannot leave the item short.
		moveX[9] = nextX;
		moveY[9] = nextY;
	}
	
	public void move(int step) {
		x = moveX[step];
		y = moveY[step];
	}
	
	public Bitmap getBitmap() {
		// Scaled once and cached, so width and height must be set before the first call.
		if (bitmap == null)
			bitmap = Utils.resizeImageHigh(image, getWidth(), getHeight());
		return bitmap;
	}
	
}
