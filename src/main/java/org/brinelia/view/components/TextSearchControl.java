/*
 * Draws a row of three round buttons (previous, stop and next) across the renderer's width and
 * turns taps on them into the renderer's search navigation calls. The owner places the row by
 * setting y, draws it with render and forwards taps to click. The enable and disable methods both
 * hide a side button and make click ignore it, while the stop button is always drawn and always
 * active. The row is exactly one button tall, which is what getHeight reports.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.lanleren.R;

public class TextSearchControl {
	private BaseDisplay display;

	public SearchResult searchResult;
	private BookSourceRenderer renderer;
	private Bitmap bitmapNext;
	private Bitmap bitmapPrev;
	private Bitmap bitmapStop;
	private boolean nextButtonEnabled = true;
	private boolean prevButtonEnabled = true;
	/**
	 * Top edge of the button row in display coordinates; render and click both measure from it, so
	 * changing it moves drawing and hit testing together.
	 */
	public int y = 0;
	private int size;
	private Paint border;
	private Paint fill;
	private Paint bitmapPaint;

	public int width;

	public TextSearchControl(BaseDisplay display, BookSourceRenderer renderer, SearchResult result) {
		this.display = display;
		searchResult = result;
		this.renderer = renderer;

		border = new Paint();
		border.setStrokeWidth(2);
		border.setAntiAlias(true);
		border.setColor(0x88000000);
		border.setStyle(Style.STROKE);

		fill = new Paint();
		fill.setStyle(Style.FILL);
		fill.setColor(0x66ffffff);

		bitmapNext = UI.getImage(R.drawable.search_next);
		bitmapPrev = UI.getImage(R.drawable.search_prev);
		bitmapStop = UI.getImage(R.drawable.search_stop);

		// Button diameter and row height: 1.25 fingertips, so with a 64 px fingertip each circle
		// is 80 px across and the row is 80 px tall.
		size = (int) (DensityManager.getFingerTipSize() * 1.25f);

		bitmapPaint = new Paint();
		bitmapPaint.setAlpha(150);
	}

	public int getHeight() {
		return size;
	}

	/**
	 * Each button is a translucent fill circle with a stroke circle drawn over it, then the icon,
	 * centred by subtracting half the bitmap's width and height from the circle's centre; the side
	 * circles sit 5 px in from the left and right edges.
	 */
	public void render() {

		if (prevButtonEnabled) {
			display.drawCircle(size / 2 + 5, y + size / 2, size / 2, fill);
			display.drawCircle(size / 2 + 5, y + size / 2, size / 2, border);
			display.drawImage(bitmapPrev, size / 2 + 5 - (bitmapPrev.getWidth() / 2), y + size / 2
					- bitmapPrev.getHeight() / 2, bitmapPaint);
		}

		display.drawCircle(renderer.getWidth() / 2, y + size / 2, size / 2, fill);
		display.drawCircle(renderer.getWidth() / 2, y + size / 2, size / 2, border);
		display.drawImage(bitmapStop, renderer.getWidth() / 2 - (bitmapStop.getWidth() / 2), y
				+ size / 2 - bitmapStop.getHeight() / 2, bitmapPaint);

		if (nextButtonEnabled) {
			display.drawCircle(renderer.getWidth() - 5 - size / 2, y + size / 2, size / 2, fill);
			display.drawCircle(renderer.getWidth() - 5 - size / 2, y + size / 2, size / 2, border);
			display.drawImage(bitmapNext, renderer.getWidth() - 5 - size / 2
					- (bitmapNext.getWidth() / 2), y + size / 2 - bitmapNext.getHeight() / 2,
					bitmapPaint);
		}
	}

	public boolean click(int x, int y) throws Exception {
		// Hit test against the circular prev, stop and next buttons
		int dist = (int) Math.sqrt((x - (size / 2 + 5)) * (x - (size / 2 + 5))
				+ (y - (this.y + size / 2)) * (y - (this.y + size / 2)));

		// The hit radius is size / 1.75, a little wider than the drawn radius size / 2: with size
		// 80 a tap up to about 45 px from a centre counts, against a 40 px circle. A disabled
		// previous button falls through to the stop and next checks instead of taking the tap.
		if (dist <= size / 1.75 && prevButtonEnabled) {
			previous();
		}
		else {
			dist = (int) Math.sqrt((x - renderer.getWidth() / 2)
					* (x - renderer.getWidth() / 2)
					+ (y - (this.y + size / 2)) * (y - (this.y + size / 2)));
			if (dist <= size / 1.75) {
				stop();
			}
			else {
				dist = (int) Math.sqrt((x - (renderer.getWidth() - 5 - size / 2))
						* (x - (renderer.getWidth() - 5 - size / 2))
						+ (y - (this.y + size / 2)) * (y - (this.y + size / 2)));
				if (dist <= size / 1.75 && nextButtonEnabled) {
					next();
				}
				else {
					// False means the tap missed every active button; an exception from a renderer
					// search call propagates to the caller instead.
					return false;
				}
			}
		}

		return true;
	}

	public void enableNextButton() {
		nextButtonEnabled = true;
	}

	public void disableNextButton() {
		nextButtonEnabled = false;
	}

	public void enablePrevButton() {
		prevButtonEnabled = true;
	}

	public void disablePrevButton() {
		prevButtonEnabled = false;
	}

	private void stop() throws Exception {
		renderer.stopSearch();
	}

	private void next() throws Exception {
		renderer.nextSearch();
	}

	private void previous() throws Exception {
		renderer.prevSearch();
	}

}
