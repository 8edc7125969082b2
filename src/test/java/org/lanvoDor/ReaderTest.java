/*
 * Opens the bundled book as a user would and drives the reading screen with taps, holds, drags and
 * keys through App. Results are checked by reading private fields of the view, renderer and
 * dialogs through get, which uses reflection. pageText, find and word rebuild the page from the
 * renderer's visible blocks, so text checks see only whole lines, and word positions are drawn
 * coordinates. The helpers wait for screens, menus, dialogs and the radial menu with
 * App.waitUntil. Touches first sleep 400 ms so that the hold time of the touch before has passed
 * and a tap is not read as a hold.
 */
package org.lanvoDor;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import org.brinelia.components.*;
import org.brinelia.managers.*;
import org.brinelia.menu.*;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.EPUBSource;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.*;
import org.brinelia.view.components.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The reading screen, driven from the bookshelf as a user opens the bundled book: its cover, the
 * book menu, then the page, its gestures, keys, toolbar and radial menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	@Test
	public void readTurnCloseAndResumeAfterRestart() throws Exception {
		open("Read");
		// Two page turns must move the position; after BACK, the Read row's comment shows a
		// percent.
		int first = pos();
		App.key(KEYCODE_DPAD_RIGHT);
		App.key(KEYCODE_DPAD_RIGHT);
		int read = pos();
		assertTrue(read > first);
		App.key(KEYCODE_BACK);
		App.waitFor(MenuView.class);
		assertTrue(((Label) row("Read")).getComment().contains("% - "));
		// The new start must reopen straight into the book, since it waits for BookView and not
		// the shelf, and at the position left.
		App.start();
		App.waitFor(BookView.class);
		assertEquals(read, pos());
	}

	@Test
	public void contentsEntryOpensItsChapter() throws Exception {
		open("Contents");
		tap(row("The Tide Table"));
		App.waitFor(BookView.class);
		assertTrue(pageText().startsWith("The Tide Table The leave"));
		// the contents list, hidden while the chapter is read, neither scrolls away nor keeps the footer hidden
		Thread.sleep(300);
		App.key(KEYCODE_BACK);
		App.waitFor(MenuView.class);
		// The menu's scroll staying within 500 pixels shows the list did not jump while the
		// chapter was open.
		assertTrue(Math.abs(((Menu) get(view(), "menu")).getScrollY()) < 500);
		assertTrue((Boolean) get(App.display(), "showFooter"));
	}

	@Test
	public void jumpToBeginningEndAndPercent() throws Exception {
		open("Jump to");
		tap(row("End"));
		App.waitFor(BookView.class);
		assertTrue(pageText().endsWith("The last boat comes home after dark."));
		App.key(KEYCODE_BACK);
		tap(row("Beginning"));
		App.waitFor(BookView.class);
		assertTrue(pageText().startsWith("The Morning Boats Every"));
		App.key(KEYCODE_BACK);
		tap(row("To percent"));
		input("50");
		App.waitFor(BookView.class);
		// The 50 typed is a percent, so the page reached must lie within 0.1 of half the book.
		assertEquals(0.5, renderer().getPercentValueOfPosition(pos()), 0.1);
	}

	@Test
	public void tapsDragsAndKeysTurnPagesInBothModes() throws Exception {
		open("Read");
		// The settings start at pagingMode 3. The tap on the corner at the end of each pass
		// switches to mode 2 for the next pass, which the first assertion checks.
		for (int mode = 3; mode >= 2; mode--) {
			assertEquals(mode, SettingsManager.instance.getSettings().pagingMode);
			int start = pos(), page, p = start;
			// A tap on the right half turns forward; one on the left half returns to the same
			// start.
			tap(250, 200);
			assertTrue((page = pos()) > start);
			tap(50, 200);
			assertEquals(start, pos());
			for (int key : new int[] { KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_VOLUME_DOWN, KEYCODE_SPACE, KEYCODE_PAGE_DOWN }) {
				App.key(key);
				assertTrue(pos() > p);
				p = pos();
			}
			// Five back presses undo the five forward ones; DPAD_LEFT comes twice so that the
			// counts match.
			for (int key : new int[] { KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_VOLUME_UP, KEYCODE_PAGE_UP, KEYCODE_DPAD_LEFT })
				App.key(key);
			assertEquals(start, pos());
			// a drag up scrolls (mode 3) or turns the page (mode 2); a drag to the right goes back
			App.drag(160, 300, 160, 100);
			// The drag is 200 pixels. In mode 3 it scrolls less than a page, so the position lies
			// between start and page; in mode 2 it turns exactly one page.
			assertTrue(mode == 3 ? pos() > start && pos() < page : pos() == page);
			App.drag(50, 200, 250, 200);
			assertTrue(pos() < page);
			// the top-left corner switches to page by page
			tap(5, 5);
		}
	}

	@Test
	public void statusLineShowsPercentClockAndBattery() throws Exception {
		open("Read");
		// Fifteen pages in gives a percent well above zero, so the bar's share can be measured.
		for (int i = 0; i < 15; i++)
			App.key(KEYCODE_PAGE_DOWN);
		double percent = renderer().getPercentValueOfPosition(pos()) * 100;
		BookViewStatus status = (BookViewStatus) get(view(), "status");
		assertEquals(percent, status.getReadPosition(), 0.001);
		Bitmap screen = App.screen();
		int bar = 0, clock = 0, battery = 0;
		for (int x = 0; x < 320; x++) {
			// The row across the middle of the status line holds the progress bar, the clock and
			// the battery.
			int c = screen.getPixel(x, status.y + status.height / 2);
			// A pixel whose blue exceeds its red by more than 60 counts as filled bar. The bar is
			// taken to be 200 pixels long, so at 40% read about 80 pixels count.
			bar += Color.blue(c) > Color.red(c) + 60 ? 1 : 0;
			// The clock is found as dark pixels between x 250 and 300; the battery by its exact
			// colour.
			clock += x > 250 && x < 300 && Color.red(c) < 128 ? 1 : 0;
			battery += c == 0xFF99BB44 ? 1 : 0;
		}
		assertEquals(percent / 100, bar / 200.0, 0.1);
		assertTrue(clock > 0 && battery > 0);
	}

	@Test
	public void cornerTapAddsABookmarkListedInTheBookMenu() throws Exception {
		open("Read");
		App.key(KEYCODE_PAGE_DOWN);
		// The corner is copied before the tap; afterwards it must differ, so the mark is drawn
		// there.
		Bitmap corner = Bitmap.createBitmap(App.screen(), 280, 0, 40, 40);
		tap(315, 5);
		List<Bookmark> marks = BookmarkManager.instance.getBookmarksForBook(book());
		assertEquals(pos(), marks.get(0).positionData);
		assertFalse(corner.sameAs(Bitmap.createBitmap(App.screen(), 280, 0, 40, 40)));
		App.key(KEYCODE_BACK);
		tap(row("Bookmarks"));
		// The list row's comment ends with the text the bookmark stored.
		assertTrue(((Label) row("Bookmark 1")).getComment().endsWith(marks.get(0).text));
	}

	@Test
	public void holdAWordDragItsHandleAndSaveAQuote() throws Exception {
		open("Read");
		// Dragging from morning to boats gives morning the boats, so the selection covers the word
		// between them. Item 0 saves the quote and must end the selection.
		select("morning", "boats");
		choose(0);
		assertEquals("morning the boats", book().getQuotes().get(0).quote);
		assertNull(get(view(), "selector"));
		App.key(KEYCODE_BACK);
		tap(row("Quotes"));
		assertEquals("morning the boats", ((Label) row("Quote 1")).getComment());
	}

	/** "is" ends a justified line, where the drawn word lies right of its unjustified place. */
	@Test
	public void radialMenuOpensWikipediaSearchesCopiesAndShares() throws Exception {
		open("Read");
		// With no drag the selection is the held word alone. Items 1 to 4 are a Wikipedia lookup,
		// a search dialog prefilled with the word, copy to the clipboard, and share.
		select("is", null);
		choose(1);
		assertEquals("http://en.wikipedia.org/wiki/is", started().getDataString());
		select("is", null);
		choose(2);
		App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("is", find(EditText.class).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		select("is", null);
		choose(3);
		Object clipboard = App.controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("is", ((ClipboardManager) clipboard).getText().toString());
		select("is", null);
		choose(4);
		// Share starts a chooser, so the text is found in the intent it wraps.
		assertEquals("is", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void holdALinkOpensItsUrlOrJumpsToItsAnchor() throws Exception {
		open("Read");
		// Holding office must open its external address; holding tide must move the page to the
		// anchor's text inside the book.
		int[] w = word("office");
		App.hold(w[0], w[1]);
		assertEquals("http://example.org/harbour", started().getDataString());
		w = word("tide");
		// The sleep lets the first hold's time pass, so the second touch starts its own hold.
		Thread.sleep(400);
		App.hold(w[0], w[1]);
		App.waitUntil(() -> pageText().startsWith("High water comes at six"));
	}

	@Test
	public void toolbarSearchHighlightsMatchesAndSaysWhenThereAreNone() throws Exception {
		open("Read");
		// The search ignores case: TIDE table matches tide table, and the page starts at the
		// match.
		search("TIDE table");
		assertTrue(pageText().startsWith("tide table"));
		// The end index is inclusive, so it covers the whole word: tide spans 0 to 3, and table 0
		// to 4.
		assertEquals(3, find("tide").endHighlightPosition);
		assertEquals(4, find("table").endHighlightPosition);
		TextSearchControl control = (TextSearchControl) get(renderer(), "searchControl");
		int y = control.y + control.getHeight() / 2;
		// The right end of the control goes to the next match, the heading; the left end comes
		// back; the middle closes the search and clears the highlight.
		tap(315 - control.getHeight() / 2, y);
		assertTrue(pageText().startsWith("The Tide Table"));
		tap(5 + control.getHeight() / 2, y);
		assertTrue(pageText().startsWith("tide table"));
		tap(160, y);
		assertFalse(renderer().isInTextSearchMode());
		assertEquals(0, find("tide").endHighlightPosition);
		search("zebra");
		// A search with no match leaves the page and shows a box with this title.
		assertEquals("No results found", get((MessageBox) get(view(), "messageBox"), "title"));
	}

	@Test
	public void toolbarRotatesTo90AndBack() throws Exception {
		open("Read");
		toolbar(1);
		tap(160, 10);
		assertEquals(90, App.display().getRotate());
		// At 90 degrees the page is drawn turned, so the renderer's width becomes 470, the
		// screen's height.
		assertEquals(470, renderer().getWidth());
		// the book opened again keeps its rotation
		App.key(KEYCODE_BACK);
		tap(row("Read"));
		App.waitFor(BookView.class);
		assertEquals(90, App.display().getRotate());
		App.key(KEYCODE_MENU);
		// touches turn with the screen: the point (x, y) of the page is touched at (320 - y, x)
		tap(300, 141);
		tap(300, 141);
		assertEquals(0, App.display().getRotate());
		assertEquals(320, renderer().getWidth());
	}

	@Test
	public void longOperationGivesItsOwnResultOrNullWhenItFails() throws Exception {
		open("Read");
		// The call returns the callable's result after the 200 ms it takes; a callable that throws
		// gives null, not the exception.
		assertEquals("done", App.display().executeLongoperation(() -> {
			Thread.sleep(200);
			return "done";
		}));
		assertNull(App.display().executeLongoperation(() -> {
			throw new IllegalStateException("offline");
		}));
	}

	@Test
	public void menuClosesUpOverARemovedRowAndABoxWithoutTitleKeepsItsTextAboveItsButton() throws Exception {
		open("Contents");
		MenuView view = (MenuView) view();
		Menu menu = new Menu(view);
		Label[] labels = new Label[3];
		for (int i = 0; i < 3; i++) {
			labels[i] = new Label();
			labels[i].setText("Row " + i);
			menu.addMenuItem(labels[i]);
		}
		// The menu is shown before its rows are measured, so their y values and the height are
		// laid out.
		view.nextMenu(menu);
		int second = labels[1].getY(), height = menu.getHeight();
		menu.removeItem(labels[1]);
		// The third row moves up into the removed row's place, and the menu shrinks.
		assertEquals(second, labels[2].getY());
		assertTrue(menu.getHeight() < height);
		// a press below the rows selects nothing and the menu is drawn again
		view.pointerPressed(100, 400);
		assertNull(menu.getSelectedItem());
		MessageBox box = new MessageBox(view);
		box.setText("Still downloading");
		box.setButtonText1("OK");
		view.showMessageBox(box);
		SimpleSourceRenderer text = (SimpleSourceRenderer) get(box, "mr");
		// With no title set, the text must end at or above the top of the button.
		assertTrue(text.getTop() + text.getHeight() <= box.b1.top);
	}

	@Test
	public void toolbarFontSizeAndColourListsChangeThePage() throws Exception {
		open("Read");
		String page = pageText();
		toolbar(2);
		pick(0);
		// Item 0 of the size list sets the font delta to 1.5. A larger font fits less text, so the
		// new page is a shorter prefix of the old one.
		assertEquals(1.5f, ProfileManager.style.getFont().getDelta(), 0.001);
		assertTrue(page.startsWith(pageText()) && page.length() > pageText().length());
		toolbar(3);
		pick(11);
		// Item 11 of the colour list sets the font colour, and text in that colour must appear in
		// the column at x 100.
		assertEquals(0xFF9D0101, ProfileManager.style.getFont().getColor());
		assertTrue(count(App.screen(), 100, 0xFF9D0101) > 0);
	}

	@Test
	public void toolbarSettingsMenuChangesThePageColourAndBackReturnsToTheBook() throws Exception {
		open("Read");
		toolbar(4);
		tap(row("Page colour"));
		tap(row("Yellow"));
		// Finding Paging mode waits until picking Yellow has returned to the settings menu, before
		// BACK is pressed.
		row("Paging mode");
		App.key(KEYCODE_BACK);
		App.waitFor(BookView.class);
		assertTrue(pageText().startsWith("The Morning Boats"));
		// One BACK returns to the book at its start, and the margin at (5, 200) shows the new page
		// colour.
		assertEquals(0xFFFEF3A9, App.screen().getPixel(5, 200));
	}

	@Test
	public void prepareFirstPagesGivesACoverAndATitlePage() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		Book book = LibraryManager.instance.getAllBooks().get(0);
		// Pages are made at the screen's 320 by 470 size, without opening the book.
		List<Bitmap> pages = new BookManager().prepareFirstPages(320, 470, book);
		assertEquals(2, pages.size());
		// the cover fills the first page; the title page holds the black title on white
		assertEquals(book.getCover().getImage().getPixel(5, 5), pages.get(0).getPixel(5, 5));
		assertTrue(count(pages.get(1), 160, Color.BLACK) > 0);
	}

	@Test
	public void pagesShowTheWholeBookOnceAndStopAtItsEnds() throws Exception {
		open("Read");
		// The corner tap switches mode 3 to page by page, so each turn shows whole pages.
		tap(5, 5);
		int first = pos();
		App.key(KEYCODE_DPAD_LEFT);
		assertEquals(first, pos());
		StringBuilder read = new StringBuilder(pageText());
		// Up to 100 turns, stopping when a turn no longer moves the position; each new page's text
		// is added once.
		for (int i = 0, last = -1; i < 100 && last != pos(); i++) {
			last = pos();
			App.key(KEYCODE_DPAD_RIGHT);
			if (last != pos())
				read.append(' ').append(pageText());
		}
		StringBuilder book = new StringBuilder();
		EPUBSource source = new EPUBSource(book().sourcePath, book().getEncoding());
		// The reference text is every lines block of the EPUB read straight from its source, in
		// order.
		for (Block b = source.getBlock(0); b != null; b = source.getNextBlock(b))
			if (b instanceof LinesBlock)
				book.append(' ').append(((LinesBlock) b).getAsText());
		// a word hyphenated at a page's end goes on at the next page's start
		assertEquals(book.toString().trim(), read.toString().replace("- ", ""));
		// The last page reached must be at 100%, so the turns stopped at the book's end.
		assertEquals(1, renderer().getPercentValueOfPosition(pos()), 0);
	}

	/** Pixels of the colour down the column. */
	static int count(Bitmap bitmap, int x, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			n += bitmap.getPixel(x, y) == color ? 1 : 0;
		return n;
	}

	/** Opens the bundled book's menu from the shelf and taps its row. */
	static void open(String rowText) throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		tap(60, 60);
		tap(row(rowText));
		if (rowText.equals("Read"))
			App.waitFor(BookView.class);
	}

	static Viewable view() {
		return App.display().getViewable();
	}

	static BookSourceRenderer renderer() throws Exception {
		// The field exists only while a book view is shown, so these helpers need the reader open.
		return (BookSourceRenderer) get(view(), "renderer");
	}

	static Book book() throws Exception {
		return renderer().getBook();
	}

	static int pos() throws Exception {
		return renderer().getReadPosition();
	}

	/** The words of the page's whole lines. */
	@SuppressWarnings("unchecked")
	static String pageText() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Block b : (List<Block>) get(renderer(), "visible"))
			if (b instanceof LinesBlock)
				for (Line l : ((LinesBlock) b).lines)
					if (b.y + l.y >= 0 && b.y + l.y + l.getHeight() <= renderer().getHeight())
						sb.append(l.toString());
		return sb.toString().replaceAll("- (?=\\S)", "").replaceAll("\\s+", " ").trim();
	}

	/** The first word of the page with the text. */
	@SuppressWarnings("unchecked")
	static Word find(String text) throws Exception {
		for (Block b : (List<Block>) get(renderer(), "visible"))
			if (b instanceof LinesBlock)
				for (Word w : ((LinesBlock) b).getWords())
					if (w.text.equals(text) && !w.parts.isEmpty())
						return w;
		throw new AssertionError("no word " + text);
	}

	/** The middle of the word as drawn, and its right edge. */
	static int[] word(String text) throws Exception {
		Part p = find(text).parts.get(0);
		int y = p.word.block.y + p.line.y + p.line.getHeight() / 2;
		return new int[] { (int) (p.x + p.getWidth() / 2), y, (int) (p.x + p.getWidth()) };
	}

	/** Holds the word, drags the selection's end handle to another, and holds for the radial menu. */
	static void select(String text, String to) throws Exception {
		int[] w = word(text);
		Thread.sleep(400);
		App.hold(w[0], w[1]);
		App.waitUntil(() -> get(view(), "selector") != null);
		if (to != null) {
			int[] e = word(to);
			Thread.sleep(400);
			App.drag(w[2], w[1], e[0], e[1]);
		}
		Thread.sleep(400);
		App.hold(w[0], w[1]);
		App.waitUntil(() -> get(view(), "twister") != null && ((Twister) get(view(), "twister")).shown);
	}

	/** Taps the radial menu's item. */
	@SuppressWarnings("unchecked")
	static void choose(int index) throws Exception {
		// An item sits at its size from the menu's centre. The angle is measured from straight up,
		// clockwise, so angle 90 with size 50 at (100, 100) taps (150, 100).
		TwisterItem item = ((List<TwisterItem>) get(get(view(), "twister"), "menuItems")).get(index);
		double a = Math.toRadians(item.angle);
		tap((int) (item.x + item.size * Math.sin(a)), (int) (item.y - item.size * Math.cos(a)));
	}

	static Intent started() throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent. Each poll takes the next started
		// activity off the queue, so successive calls return successive starts.
		App.waitUntil(() -> (next[0] = shadowOf(App.controller.get()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the toolbar with the Menu key and taps its button (of five). */
	static void toolbar(int button) throws Exception {
		App.key(KEYCODE_MENU);
		// Five buttons each 64 pixels wide span the 320-pixel screen; button 2 is tapped at x 160.
		tap(button * 64 + 32, 10);
	}

	static void search(String text) throws Exception {
		// Button 0 opens an input dialog, and the text typed there is searched for.
		toolbar(0);
		input(text);
	}

	/** Picks the item of the list dialog shown. */
	static void pick(int index) throws Exception {
		App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView list = find(ListView.class);
		// The click goes straight to the list, and idle runs what it posts before the test reads
		// the result.
		list.performItemClick(list, index, index);
		App.idle();
	}

	/** Types the value into the input dialog shown and presses OK. */
	static void input(String value) throws Exception {
		App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		find(EditText.class).setText(value);
		// Button -1 is AlertDialog's positive button, the OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		App.idle();
	}

	/** The view of the type in the latest dialog. */
	static <T> T find(Class<T> type) {
		return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), type);
	}

	/**
	 * The search is depth-first in child order and returns the view itself if it matches, or null
	 * when nothing matches.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The row of the menu shown whose text starts with the words, once it is there. */
	static MenuItem row(String text) throws Exception {
		MenuItem[] found = new MenuItem[1];
		// The menu is polled until a row matches. Labels are matched by their text,
		// UniversalLabels by their prime text, and other rows by an empty string. The loop does
		// not stop early, so the last matching row wins.
		App.waitUntil(() -> {
			Menu menu = view() instanceof MenuView ? (Menu) get(view(), "menu") : null;
			for (int i = 0; menu != null && i < menu.getMenuItemsSize(); i++) {
				MenuItem item = menu.getMenuItem(i);
				String t = item instanceof Label ? ((Label) item).getText()
						: item instanceof UniversalLabel ? ((UniversalLabel) item).getPrimeText() : "";
				if (t.startsWith(text))
					found[0] = item;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A tap on the item once the menu has stopped scrolling, as a user waits for it. */
	static void tap(MenuItem item) throws Exception {
		Thread.sleep(400);
		// The tap waits until the view's running flag clears, so the row is not hit while the list
		// still moves.
		App.waitUntil(() -> !(Boolean) get(view(), "running"));
		// y is the row's offset below the header, plus half the row; x is fixed at 100.
		App.tap(100, item.getY() + (Integer) get(view(), "headerHeight") + item.getHeight() / 2);
	}

	/** A tap, once the hold time of the last touch has passed (a hold ends the next touch's click). */
	static void tap(int x, int y) throws Exception {
		Thread.sleep(400);
		App.tap(x, y);
	}

	static Object get(Object target, String name) throws Exception {
		// The walk goes up from the object's own class. The NoSuchFieldException is rethrown once
		// the last class below Object has been tried, so fields declared in any superclass are
		// found.
		for (Class<?> c = target.getClass();; c = c.getSuperclass())
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == Object.class)
					throw e;
			}
	}
}
