/*
 * Extends the box renderer to the whole screen for one book. The constructor opens an EPUBSource
 * and chooses the start position. render paints through the inherited layout, adds a bookmark
 * mark, shows the page and records any new last-read position, and every input handler moves topY
 * and then calls render. turn relies on getPageEnd to find where the next page starts. Search
 * calls openAt at each match, so that fetched can mark words as blocks are read. position, kept up
 * to date by layout, is what bookmarks, the last-read record and percentages are all built from.
 */
package org.brinelia.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Link;
import org.brinelia.components.Word;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.source.EPUBSource;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;
import org.brinelia.view.components.TextSearchControl;
import org.lanleren.R;

/**
 * The page engine of the reading screen: a book's EPUBSource laid out in the reader style on the
 * page colour, turned page by page (mode 2) or scrolled (mode 3). Taps on the left third turn
 * back and elsewhere forward, drags turn (mode 2) or scroll (mode 3), and so do the arrow, volume,
 * space and page keys; a tap in the top-right corner adds a bookmark and one in the top-left
 * corner switches the paging mode. Every new page is stored as the book's last-read position.
 */
public class BookSourceRenderer extends SimpleSourceRenderer {

	/**
	 * Values of the pagingMode setting; a tap in the top-left corner switches between them.
	 */
	private static final int MODE_PAGES = 2;
	private static final int MODE_SCROLL = 3;

	private Book book;

	private int mode;

	private List<Bookmark> bookmarks;

	private Bitmap bookmarkImage;

	/**
	 * Last position written as last-read. It starts at -1, so the first render always saves.
	 */
	private int savedPosition = -1;

	/**
	 * The page as last painted shows the end of the book.
	 */
	private boolean atEnd;

	private SearchResult searchResult;

	private TextSearchControl searchControl;

	/**
	 * Where the current press began; a release compares against it to tell the drag's direction.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Set by any drag step. It makes pointerReleased act, and it keeps render from saving
	 * intermediate positions until the drag ends.
	 */
	private boolean dragged;

	/**
	 * Opens the book at the bookmark: a contents entry at its href, any other at its position,
	 * and none at the last-read position (or the start).
	 */
	public BookSourceRenderer(BaseDisplay display, Book book, Bookmark bookmark) throws Exception {
		// super needs the source before any field is set, so the source is built inline from the
		// book's path and encoding.
		super(display, new EPUBSource(book.sourcePath, book.getEncoding()));
		this.book = book;
		if (bookmark == null) {
			bookmark = BookmarkManager.instance.getLastReadPositionForBook(book);
		}
		if (bookmark != null) {
			// A contents entry carries an href rather than a position, so the source resolves it.
			// With no bookmark at all, position keeps its initial 0.
			position = bookmark.type == Bookmark.TYPE_CONTENT ? source.getPositionForHref(bookmark.href)
					: bookmark.positionData;
		}
		mode = SettingsManager.instance.getSettings().pagingMode;
		bookmarks = BookmarkManager.instance.getBookmarksForBook(book);
		bookmarkImage = UI.getImage(R.drawable.bmark);
		// Full display size; the first paint lays out at these dimensions.
		setWidth(display.getDisplayWidth());
		setHeight(display.getDisplayHeight());
	}

	public Book getBook() {
		return book;
	}

	@Override
	protected boolean isPaged() {
		return mode == MODE_PAGES;
	}

	@Override
	protected int getBgColor() throws Exception {
		return SettingsManager.instance.getSettings().pageColor;
	}

	/**
	 * Lays the page out again at the new size, keeping its first line.
	 */
	public void restoreFirstLine() throws Exception {
		if (topBlock != null) {
			// placeAt recomputes topY from the line holding position at the current width, so the
			// same text line returns to the top after a resize or a style change.
			placeAt(topBlock, position);
		}
	}

	/**
	 * Paints the page, shows it and stores it as the last-read position when it is a new one.
	 */
	@Override
	public void render() throws Exception {
		paint();
		flush();
		// Skipped during a drag, so scrolling doesn't write every intermediate position;
		// pointerReleased renders again with dragged false.
		if (!dragged && position != savedPosition) {
			savedPosition = position;
			// The fraction is converted to percent here: 0.375 becomes 37.5.
			BookmarkManager.instance.saveLastReadPosition(book, position,
					getPercentValueOfPosition(position) * 100, getPageText());
		}
	}

	/**
	 * Shows the page as last painted, with the search control over its bottom.
	 */
	public void flush() {
		display.drawImage(page, getLeft(), getTop());
		if (searchControl != null) {
			// Placed 5 pixels above the box's bottom, recomputed on every flush in case the height
			// has changed.
			searchControl.y = getHeight() - searchControl.getHeight() - 5;
			searchControl.render();
		}
	}

	@Override
	protected void paint() throws Exception {
		super.paint();
		// End position is Integer.MAX_VALUE when no block follows the page, which atEnd records
		// for getPercentValueOfPosition.
		int end = getPageEnd()[1];
		atEnd = end == Integer.MAX_VALUE;
		for (Bookmark bookmark : bookmarks) {
			// A bookmark whose position lies in [position, end) is on this page; one mark is drawn
			// however many bookmarks match.
			if (bookmark.positionData >= position && bookmark.positionData < end) {
				new Canvas(page).drawBitmap(bookmarkImage, getWidth() - bookmarkImage.getWidth(), 0, null);
				break;
			}
		}
	}

	public boolean canRenderStatusBar() throws Exception {
		return SettingsManager.instance.getSettings().showStatusLine;
	}

	/**
	 * Book position of the page's first line.
	 */
	public int getReadPosition() {
		return position;
	}

	/**
	 * How far into the book the position is, 0 to 1; the page showing the book's end is read
	 * to 1.
	 */
	public double getPercentValueOfPosition(int position) {
		// Only the current page is forced to 1. For example, a last page starting at 9,800 in a
		// source of size 10,000 would otherwise show 0.98.
		if (atEnd && position == this.position) {
			return 1;
		}
		// Clamped to 0..1 in case a position falls outside the source's size.
		return Math.max(0, Math.min(1, position / (double) source.getSize()));
	}

	@Override
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		pressX = x;
		pressY = y;
		dragged = false;
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		// In paging mode nothing moves until release; only the flag is set.
		dragged = true;
		if (mode == MODE_SCROLL) {
			// Same step as the inherited drag, but through this class's render, which also draws
			// the search control and handles saving.
			topY += y - lastY;
			lastY = y;
			render();
		}
	}

	/**
	 * A drag ends in a page turn (left or up forward, right or down back) or, scrolled, on the
	 * page it left.
	 */
	@Override
	public void pointerReleased(int x, int y) throws Exception {
		if (!dragged) {
			// Without a drag the release does nothing here.
			return;
		}
		dragged = false;
		if (mode == MODE_PAGES) {
			int dx = x - pressX;
			int dy = y - pressY;
			// The larger of the two moves decides, and a negative value (left or up) turns
			// forward. With dx -120 and dy 30, dx wins and -120 < 0, so the page turns forward.
			turn((Math.abs(dx) > Math.abs(dy) ? dx : dy) < 0);
		} else {
			// Renders again with dragged now false, so the position scrolled to is saved as
			// last-read.
			render();
		}
	}

	public void click(int x, int y) throws Exception {
		// The search control gets the tap first, so its buttons take precedence over corners and
		// page turns.
		if (searchControl != null && searchControl.click(x, y)) {
			return;
		}
		// Each corner is a square one fingertip wide.
		int corner = DensityManager.getFingerTipSize();
		if (y < corner && x >= getWidth() - corner) {
			getBookView().addBookmark();
		} else if (y < corner && x < corner) {
			getBookView().changeMode(mode == MODE_PAGES ? MODE_SCROLL : MODE_PAGES);
		} else {
			// The left third turns back: with width 900, a tap at x below 300 turns back.
			turn(x >= getWidth() / 3);
		}
	}

	public void keyPressed(int keyCode) throws Exception {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_SPACE
				|| keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			turn(true);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			turn(false);
		} else {
			// Other keys return before the status bar is redrawn and the screen flushed.
			return;
		}
		// After a page turn, the status bar is redrawn and the whole screen flushed together.
		getBookView().renderStatusBar();
		display.flushGraphics();
	}

	public void changeMode(int mode) throws Exception {
		// The mode is set before restoreFirstLine, so the new mode's layout rules apply to the
		// same first line.
		this.mode = mode;
		restoreFirstLine();
		render();
	}

	/**
	 * Lays the book out again in the reader style (ProfileManager.style) and the paging mode of
	 * the settings.
	 */
	public void changeStyle() throws Exception {
		// Reads the mode from the settings again, then lays out the same first line; blocks pick
		// up the new style through height.
		mode = SettingsManager.instance.getSettings().pagingMode;
		restoreFirstLine();
		render();
	}

	public void addBookmark() throws Exception {
		BookmarkManager.instance.addBookmark(book, position, getPercentValueOfPosition(position) * 100,
				getPageText());
		// Reread, so paint can draw the mark for the new bookmark.
		bookmarks = BookmarkManager.instance.getBookmarksForBook(book);
		render();
	}

	public Word getWordForPointer(int x, int y) throws Exception {
		// Hit-tests only the blocks laid out on the page, with y made relative to the block.
		for (Block b : visible) {
			if (b instanceof LinesBlock && y >= b.y && y < b.y + height(b)) {
				return ((LinesBlock) b).getWordForPointer(x, y - b.y);
			}
		}
		return null;
	}

	/**
	 * Selects the words from one point to the other, over as many paragraphs as they span; mode
	 * 1 or 2 says which end moves, as LinesBlock.selectRange takes it.
	 */
	public void selectRange(float x1, float y1, float x2, float y2, int mode) throws Exception {
		deselectAll();
		// Ends are swapped only when they lie in different blocks and the second is higher, so
		// that from precedes to in visible order; within one block, LinesBlock.selectRange
		// receives them as given.
		if (y2 < y1 && getBlockAt(y1) != getBlockAt(y2)) {
			float t = x1;
			x1 = x2;
			x2 = t;
			t = y1;
			y1 = y2;
			y2 = t;
		}
		Block from = getBlockAt(y1);
		Block to = getBlockAt(y2);
		boolean inside = false;
		for (Block b : visible) {
			boolean first = b == from;
			boolean lastOne = b == to;
			// Selection starts at from and stops after to; blocks in between get unbounded ranges,
			// so all their words are selected.
			inside |= first;
			if (inside && b instanceof LinesBlock) {
				((LinesBlock) b).selectRange(first ? x1 : -Float.MAX_VALUE, first ? y1 : -Float.MAX_VALUE,
						lastOne ? x2 : Float.MAX_VALUE, lastOne ? y2 : Float.MAX_VALUE, mode);
			}
			if (lastOne) {
				break;
			}
		}
	}

	private Block getBlockAt(float y) throws Exception {
		for (Block b : visible) {
			if (y < b.y + height(b)) {
				return b;
			}
		}
		// A point below every block maps to the last one; visible must hold at least one block
		// here.
		return visible.get(visible.size() - 1);
	}

	public Word getFirstSelectedWord() {
		for (Block b : visible) {
			if (b instanceof LinesBlock && !((LinesBlock) b).getSelectedWords().isEmpty()) {
				return ((LinesBlock) b).getSelectedWords().get(0);
			}
		}
		return null;
	}

	public Word getLastSelectedWord() {
		// Ends with the last selected word of the last block that has one.
		Word word = null;
		for (Block b : visible) {
			if (b instanceof LinesBlock) {
				for (Word w : ((LinesBlock) b).getSelectedWords()) {
					word = w;
				}
			}
		}
		return word;
	}

	public String getSelectedText() {
		StringBuilder sb = new StringBuilder();
		for (Block b : visible) {
			if (b instanceof LinesBlock) {
				for (Word w : ((LinesBlock) b).getSelectedWords()) {
					// Words are joined by single spaces, and the trailing space is trimmed.
					sb.append(w.text).append(' ');
				}
			}
		}
		return sb.toString().trim();
	}

	public void deselectAll() {
		for (Block b : visible) {
			b.deselect();
		}
	}

	public void jumpTo(Link link) throws Exception {
		// The link's href is resolved to a position, and a new chain is opened there.
		openAt(source.getPositionForHref(link.href));
		render();
		getBookView().renderStatusBar();
	}

	/**
	 * Shows the search's first match from this page on, its words highlighted, with the
	 * previous / stop / next control.
	 */
	public void setSearchResult(SearchResult result) throws Exception {
		searchResult = result;
		searchControl = new TextSearchControl(display, this, result);
		// Starts from the first match at or after this page's first line, so the search continues
		// from where the reader is.
		result.setCurrentFrom(position);
		showMatch(result.current());
	}

	public boolean isInTextSearchMode() {
		return searchResult != null;
	}

	public void nextSearch() throws Exception {
		showMatch(searchResult.next());
	}

	public void prevSearch() throws Exception {
		showMatch(searchResult.prev());
	}

	/**
	 * Leaves the search; the page is read again without highlights.
	 */
	public void stopSearch() throws Exception {
		searchResult = null;
		searchControl = null;
		// openAt discards the chain and reads blocks again at the same position.
		openAt(position);
		render();
	}

	private void showMatch(int matchPosition) throws Exception {
		// Uses openAt rather than scrolling, so the match's line lands at the top and the newly
		// read blocks pass through fetched to be highlighted.
		openAt(matchPosition);
		if (searchResult.hasPrev()) {
			searchControl.enablePrevButton();
		} else {
			searchControl.disablePrevButton();
		}
		if (searchResult.hasNext()) {
			searchControl.enableNextButton();
		} else {
			searchControl.disableNextButton();
		}
		render();
		getBookView().renderStatusBar();
	}

	@Override
	protected Block fetched(Block b) {
		super.fetched(b);
		// Runs for every block read while a search is active, including those pulled in by prev
		// and next as the reader turns pages.
		if (searchResult != null && b instanceof LinesBlock) {
			for (Word word : ((LinesBlock) b).getWords()) {
				searchResult.highlight(word);
			}
		}
		return b;
	}

	/**
	 * Turns to the next page, which starts at the first line this one doesn't show whole, or
	 * back by a page height.
	 */
	private void turn(boolean forward) throws Exception {
		// Lays out first, so visible and topY describe the current page before it is measured.
		layout();
		if (forward) {
			int[] end = getPageEnd();
			// On the last page, a forward turn does nothing.
			if (end[1] == Integer.MAX_VALUE) {
				return;
			}
			// Scrolls up by the first cut line's y, so that line becomes the top one; a line at y
			// 1,740 in a 1,800-pixel box moves topY by -1,740. An end y of 0 would not move
			// anything, so a full height is used instead.
			topY -= end[0] > 0 ? end[0] : getHeight();
		} else {
			// Back by exactly one height; layout then snaps to a whole line and pulls earlier
			// blocks in.
			topY += getHeight();
		}
		render();
	}

	/**
	 * The y and book position of the first line the page doesn't show whole; the position is
	 * Integer.MAX_VALUE when the page shows the end of the book.
	 */
	private int[] getPageEnd() throws Exception {
		for (Block b : visible) {
			// Blocks lying wholly inside the box are passed over.
			if (b.y + height(b) <= getHeight()) {
				continue;
			}
			if (!(b instanceof LinesBlock)) {
				// A non-text block cut by the edge starts the next page; if it begins at y 0 or
				// above, a full height is used so the turn still moves.
				return new int[] { b.y > 0 ? b.y : getHeight(), b.startPosition };
			}
			for (Line l : ((LinesBlock) b).lines) {
				// The first line crossing the bottom edge; its y in the box is where the next page
				// begins.
				if (b.y + l.y + l.getHeight() > getHeight()) {
					return new int[] { b.y + l.y, l.getStartPosition() };
				}
			}
		}
		// Everything fits, so the next page begins after the last shown block: at the next block's
		// position, or Integer.MAX_VALUE when none follows.
		Block lastShown = visible.get(visible.size() - 1);
		Block n = next(lastShown);
		return new int[] { lastShown.y + height(lastShown), n == null ? Integer.MAX_VALUE : n.startPosition };
	}

	/**
	 * The first words of the page, which name a bookmark or the last-read position.
	 */
	private String getPageText() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Block b : visible) {
			if (b instanceof LinesBlock) {
				for (Word w : ((LinesBlock) b).getWords()) {
					// Words before position belong to a line above the top that may be partly
					// shown, so they are skipped.
					if (w.position >= position) {
						sb.append(w.text).append(' ');
						// At most 8 words are taken.
						if (++count == 8) {
							return sb.toString().trim();
						}
					}
				}
			}
		}
		return sb.toString().trim();
	}

	private BookView getBookView() {
		// The display's current view is taken to be the book view.
		return (BookView) display.getViewable();
	}
}
