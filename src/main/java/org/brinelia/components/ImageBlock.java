/*
 * Holds a bitmap laid out as a page block. Every size getter, render and isVisible first call
 * resize, which passes the bitmap and a maximum width to Utils.resizeImage once and keeps what it
 * returns. The limit is the display width, or half of it when inline is set. setImage clears the
 * flag so that a new bitmap is processed on its next access. With no bitmap, the stored imageWidth
 * and imageHeight are reported instead, and a zero size falls back to 60 wide by 50 high.
 */
package org.brinelia.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.brinelia.Brinelia;
import org.brinelia.utils.Utils;

public class ImageBlock extends Block {

	public static final int STATE_READY = 3;

	private int padding = 5;
	
	public static final int STATE_BROKEN = 2;

	public static final int STATE_LOADIG = 1;

	public String href;
	
	private Bitmap image;
	
	private int imageWidth;
	
	private int imageHeight;

	public int getImageHeight() {
		resize();
		return image == null ? imageHeight : image.getHeight();
	}

	/**
	 * The flag is set before the call, so a failing resize is not retried until setImage clears it
	 * again.
	 */
	private boolean resized = false; 
	public boolean inline = false;
	private void resize() {
		if (!resized) {
				resized = true;
		int maxWidth;
		if (inline){
			maxWidth = Brinelia.baseDisplay.getWidth()/2;
		}
		else {
			maxWidth = Brinelia.baseDisplay.getWidth();
		}
		try {
			image = Utils.resizeImage(image,maxWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageWidth() {
		resize();
		return image == null ? imageWidth : image.getWidth();
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public Bitmap getImage() {
		resize();
		return image;
	}

	public void setImage(Bitmap image) throws Exception {
		this.image = image;
		resized = false;
	}

	@Override
	public int getHeight() {
		resize();
		// Adds padding above and below the image: a 100 px image with padding 5 gives 110, and a
		// zero image height gives a 50 px placeholder.
		return getImageHeight() == 0 ? 50 :  getImageHeight()+padding*2;
		
	}

	
	public int getWidth() {
		resize();
		return getImageWidth() == 0  ? 60 : getImageWidth();
	}

	@Override
	public void setWidth(int width) {

	}

	@Override
	public int getSize() {
		return 500;
	}

	@Override
	public void render(Canvas c, int fromY, int toY, int bgColor, boolean strict) {
		resize();
		int screenWidth = Brinelia.baseDisplay.getWidth();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		
		c.drawRect(0, y, screenWidth, y+getHeight() , paint);
		
		if (image!=null) {

			// Centres the bitmap horizontally: on a 480 px screen a 200 px image is drawn at x =
			// 140.
			c.drawBitmap(image, (screenWidth-getWidth())/2, y, null);

		}
		
	}

	@Override
	public void deselect() {
		
	}

	public boolean isVisible(int fromY, int toY, int mode) {
			boolean result = false;
			
			resize();
			
			if (mode == 1) {
				// Mode 1 accepts any overlap with the range fromY to toY. Any other mode needs the
				// block to lie fully inside it: with y = 90, height 20 and the range 100 to 200,
				// mode 1 gives true and other modes give false.
				result = (y + getHeight() <= fromY) || y >= toY ? false : true;
			} else {
				result = (y + getHeight() > toY) || y < fromY ? false : true;
			}
			
			return result;
	}

}
