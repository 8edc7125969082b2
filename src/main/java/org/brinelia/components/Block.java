/*
 * Base class for laid-out pieces of a book, each with its source positions, its links to
 * neighbouring blocks and its y on the page. Subclasses supply size, width, rendering and
 * deselection. Setting the CSS or the source style only clears the cached style, and getBookStyle
 * rebuilds it on the next call. getBookStyle also compares the current base style with a copy
 * taken last time, and on any difference it calls refresh before rebuilding, so the layout follows
 * the new style.
 */
package org.brinelia.components;

import android.graphics.Canvas;

import org.brinelia.managers.ProfileManager;
import org.brinelia.objects.BookStyle;
import org.brinelia.source.epub.EPUBStyle;

/**
 * One laid-out piece of a source (a paragraph or an image) with its book positions, its place in
 * the chain of blocks and its y on the page. Its style is the reader style (or the style of its
 * StringSource) overridden by the block's CSS.
 */
public abstract class Block {

	/**
	 * Book position where the block's content begins; the block chain and the search rely on it
	 * rising from one block to the next.
	 */
	public int startPosition;

	public int endPosition;

	public Block prevBlock;

	public Block nextBlock;

	public boolean chapterStart;

	/**
	 * Top of the block in page coordinates, compared against the fromY..toY window in the
	 * visibility checks.
	 */
	public int y;

	private EPUBStyle epubStyle;

	/**
	 * Style of the source the block belongs to; null means the reader style.
	 */
	private BookStyle sourceStyle;

	/**
	 * Copy of the base style the cached style was made from, to see when the base changes.
	 */
	private BookStyle baseCopy;

	/**
	 * Cached result of getBookStyle; null means it must be rebuilt.
	 */
	private BookStyle bookStyle;

	public void setEPUBStyle(EPUBStyle epubStyle) {
		this.epubStyle = epubStyle;
		bookStyle = null;
	}

	public EPUBStyle getEPUBStyle() {
		return epubStyle;
	}

	public void setSourceStyle(BookStyle sourceStyle) {
		this.sourceStyle = sourceStyle;
		bookStyle = null;
	}

	/**
	 * The base style overridden by the block's CSS. It is made again (and the layout dropped)
	 * when the base style has changed since the last call.
	 */
	public BookStyle getBookStyle() {
		BookStyle base = sourceStyle != null ? sourceStyle : ProfileManager.style;
		// equals compares contents, so a base edited in place is noticed as well as a base
		// replaced by another object.
		if (bookStyle == null || !base.equals(baseCopy)) {
			// With no earlier style there is no layout made from it to drop.
			if (bookStyle != null) {
				refresh();
			}
			// Two separate copies, because overriding with the CSS changes bookStyle, and baseCopy
			// must keep the plain base for the next comparison.
			baseCopy = base.getCopy();
			bookStyle = base.getCopy();
			if (epubStyle != null) {
				bookStyle.overrideWithEpubStyle(epubStyle);
			}
		}
		return bookStyle;
	}

	/**
	 * Drops the layout so the next render lays the block out again.
	 */
	public void refresh() {
	}

	public boolean isVisible(int fromY, int toY) throws Exception {
		// A partial overlap counts, but touching edges do not: with y 100 and height 50, the
		// window from 150 gives 150 > 150, which is false.
		return y + getHeight() > fromY && y < toY;
	}

	public boolean isFullVisible(int fromY, int toY) throws Exception {
		return y >= fromY && y + getHeight() <= toY;
	}

	public abstract int getHeight() throws Exception;

	public abstract int getWidth() throws Exception;

	public abstract void setWidth(int width);

	/**
	 * Number of characters the block holds.
	 */
	public abstract int getSize();

	public abstract void render(Canvas c, int fromY, int toY, int bgColor, boolean strict) throws Exception;

	public abstract void deselect();

}
