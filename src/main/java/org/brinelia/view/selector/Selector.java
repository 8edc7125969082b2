/*
 * Keeps the first and last selected words and draws and moves the two selection handles.
 * pointerPressed picks a handle and records the finger's offset from it. pointerDraged moves that
 * handle and asks BookView.selectRange to select again. render draws the moving handle at the drag
 * point and the fixed one at its word. setSelectedWords stores new end words and ends the drag.
 * click chains pointerPressed and pointerDraged with zero offsets.
 */
package org.brinelia.view.selector;

import android.graphics.Paint;

import org.brinelia.components.Part;
import org.brinelia.components.Word;
import org.brinelia.managers.DensityManager;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;

/**
 * Two handles at the ends of a text selection on the page: one at the left edge of the first
 * selected word, one at the right edge of the last, each a bar along the word's line with a knob
 * below it. Dragging a handle selects the words from the other end to it through
 * BookView.selectRange (mode 1 moves the start, mode 2 the end); on release the handles snap to
 * the words the page selected.
 */
public class Selector {

	private static final int NONE = 0;
	private static final int START = 1;
	private static final int END = 2;

	private BookView bookView;

	private Word first;

	private Word last;

	/**
	 * The handle being moved, and where it is drawn while it moves: its x and the middle of its
	 * line.
	 */
	private int active = NONE;
	private float dragX;
	private float dragY;
	private int dragHeight;

	/**
	 * From the pointer to the handle's point, taken when the handle is pressed.
	 */
	private float offsetX;
	private float offsetY;

	/**
	 * Knob radius, a fifth of the finger-tip size. The knob is drawn one radius below the line's
	 * bottom.
	 */
	private int knob;

	private Paint paint;

	public Selector(BookView bookView, Word word) {
		this.bookView = bookView;
		first = word;
		last = word;
		knob = DensityManager.getFingerTipSize() / 5;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff3355dd);
		paint.setStrokeWidth(2);
	}

	public void setSelectedWords(Word first, Word last) {
		// A null word keeps the old ends, but the drag ends either way.
		if (first != null && last != null) {
			this.first = first;
			this.last = last;
		}
		active = NONE;
	}

	/**
	 * Takes the handle whose knob is nearer to the pointer.
	 */
	public void pointerPressed(int x, int y) {
		float startX = getStartX();
		float endX = getEndX();
		// Distances are measured to the knob centres. On a tie, the start handle is taken.
		float startDistance = distance(x, y, startX, getBottom(getStartPart()) + knob);
		float endDistance = distance(x, y, endX, getBottom(getEndPart()) + knob);
		Part part;
		if (startDistance <= endDistance) {
			active = START;
			part = getStartPart();
			offsetX = startX - x;
		} else {
			active = END;
			part = getEndPart();
			offsetX = endX - x;
		}
		// The vertical offset aims at the middle of the handle's line, so dragY follows the line
		// middle while the finger may rest lower, on the knob.
		dragHeight = part.line.getHeight();
		offsetY = getTop(part) + dragHeight / 2 - y;
		dragX = x + offsetX;
		dragY = y + offsetY;
	}

	/**
	 * Moves the taken handle with the pointer and selects from the other end to it. The fixed end
	 * is given inside its word on the bottom of its line, the moving one at the handle; x values
	 * carry the block's left padding, which the lines add to their parts' x when they look words
	 * up.
	 */
	public void pointerDraged(int x, int y) throws Exception {
		if (active == NONE) {
			return;
		}
		dragX = x + offsetX;
		dragY = y + offsetY;
		if (active == START) {
			Part end = getEndPart();
			// end.x + 1 puts the fixed point one pixel inside the left edge of the last word's
			// last part, and getBottom keeps it on that part's line.
			bookView.selectRange(dragX + getPadding(last), dragY,
					end.x + 1 + getPadding(last), getBottom(end), START);
		} else {
			Part start = getStartPart();
			// start.x + width - 1 is one pixel inside the right edge of the first word's first
			// part.
			bookView.selectRange(start.x + start.getWidth() - 1 + getPadding(first),
					getBottom(start), dragX + getPadding(first), dragY, END);
		}
	}

	/**
	 * A tap moves the nearer handle to the tapped point.
	 */
	public void click(int x, int y) throws Exception {
		// pointerPressed measures offsets to the handle. Zeroing them makes the drag point the
		// tapped point itself.
		pointerPressed(x, y);
		offsetX = 0;
		offsetY = 0;
		pointerDraged(x, y);
	}

	public void render(BaseDisplay display) {
		if (active == START) {
			// dragY is the line middle, so the bar spans half the taken line's height each way.
			renderHandle(display, dragX, dragY - dragHeight / 2, dragY + dragHeight / 2);
		} else {
			Part part = getStartPart();
			renderHandle(display, getStartX(), getTop(part), getBottom(part));
		}
		if (active == END) {
			renderHandle(display, dragX, dragY - dragHeight / 2, dragY + dragHeight / 2);
		} else {
			Part part = getEndPart();
			renderHandle(display, getEndX(), getTop(part), getBottom(part));
		}
	}

	private void renderHandle(BaseDisplay display, float x, float top, float bottom) {
		display.getCanvas().drawLine(x, top, x, bottom, paint);
		display.drawCircle(x, bottom + knob, knob, paint);
	}

	private Part getStartPart() {
		return first.parts.get(0);
	}

	private Part getEndPart() {
		// A word broken across lines has several parts. The start handle uses the first part and
		// the end handle the last.
		return last.parts.get(last.parts.size() - 1);
	}

	private float getStartX() {
		return getStartPart().x;
	}

	private float getEndX() {
		Part part = getEndPart();
		return part.x + part.getWidth();
	}

	private int getTop(Part part) {
		// A line's y is relative to its block, so the block's y is added to get the page y.
		return part.word.block.y + part.line.y;
	}

	private int getBottom(Part part) {
		return getTop(part) + part.line.getHeight();
	}

	private int getPadding(Word word) {
		return word.block.getBookStyle().getStyle().getPaddingLeft();
	}

	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
}
