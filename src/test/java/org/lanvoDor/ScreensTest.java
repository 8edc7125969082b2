/*
 * Robolectric tests that start MainActivity through App and drive it with taps, drags, holds and
 * key codes at fixed screen coordinates. They check the drawn pixels, the current viewable and
 * private fields read by reflection. Most tests start fresh with App.start, wait for BookshelfView
 * and then navigate. Helpers such as openBookMenu, openSettings, tapRow and enter chain these
 * steps, so each call assumes the screen the call before it left. Menus and message boxes are
 * found through the current viewable's private menu and messageBox fields. settle polls
 * screenshots until two in a row match, so assertions made after an animation read a still screen.
 */
package org.lanvoDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.BookLabel;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.MenuItem;
import org.brinelia.menu.Separator;
import org.brinelia.menu.set.LibraryMenu;
import org.brinelia.menu.UniversalLabel;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Settings;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.Utils;
import org.brinelia.view.BookInfoView;
import org.brinelia.view.BookView;
import org.brinelia.view.BookshelfView;
import org.brinelia.view.InfoView;
import org.brinelia.view.MenuView;
import org.brinelia.view.SplashView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start screens, the footer, the info screen, message boxes and the menus, driven from
 * MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/** Where the shelf shows its first three covers, the library picture and the footer buttons. */
	static final int[] COVER_X = { 65, 160, 255 };
	/**
	 * The footer buttons sit at y FOOTER_Y, and the tests tap x 53 for the shelf, 160 for the shop
	 * and 266 for the info screen.
	 */
	static final int COVER_Y = 70, MORE_X = 110, MORE_Y = 180, FOOTER_Y = 445;

	@Test
	public void splashShowsTheImportProgressThenTheBookshelf() throws Exception {
		// The import queues behind this gate, so the splash stays until the test opens it.
		CountDownLatch gate = holdSerialTasks();
		SplashView splash;
		try {
			App.start();
			splash = (SplashView) App.display().getViewable();
			// Progress is fed directly while the import is still held, so the bar is drawn at a
			// known fill: x 120 must be the bar colour and x 200 still the white background.
			splash.onProgressChange(50);
			// a bar under the logo, filled half way
			App.waitUntil(() -> App.screen().getPixel(120, 434) == 0xff0252ba);
			assertEquals(0xffffffff, App.screen().getPixel(200, 434));
		} finally {
			// The gate is opened in finally, so the held import still runs even when an assertion
			// above fails.
			gate.countDown();
		}
		App.waitFor(BookshelfView.class);
		// Once the import has run to its end, the splash's private progress field has reached 100.
		assertEquals(100f, (Float) get(splash, "progress"), 0.01f);
	}

	/** A gate that the tasks queued on the serial executor after it wait behind. */
	static CountDownLatch holdSerialTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every task
		// queued after it until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	@Test
	public void splashStopsRedrawingWhenTheImportFails() throws Exception {
		CountDownLatch gate = holdSerialTasks();
		final SplashView splash;
		try {
			App.start();
			splash = (SplashView) App.display().getViewable();
			// The callback throws as a failed import would, and the test passes only once the
			// splash clears its private running flag.
			splash.setDoAfter(() -> {
				throw new Exception("import failed");
			});
		} finally {
			gate.countDown();
		}
		App.waitUntil(() -> !(Boolean) get(splash, "running"));
	}

	@Test
	public void bookshelfScrollsWithFlingAndBounceAndItsLogoOpensTheInfoScreen() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		Bitmap shelf = App.screen();
		// A pixel below the covers gives the shelf background, so each cover position must differ
		// from it to show that a cover is drawn.
		int backdrop = shelf.getPixel(160, 300);
		for (int x : COVER_X)
			assertNotEquals(backdrop, shelf.getPixel(x, COVER_Y));
		// flung up, the shelf bounces back to its top
		App.drag(160, 300, 160, 100);
		settle();
		// sameAs compares every pixel, so the bounce must bring the shelf back exactly to its
		// first frame.
		assertTrue(App.screen().sameAs(shelf));
		// pulled down, it flings on and bounces back to show the logo (40 px) above the shelf
		App.drag(160, 100, 160, 300);
		settle();
		Bitmap pulled = App.screen();
		assertNotEquals(shelf.getPixel(160, 30), pulled.getPixel(160, 30));
		// After the pull the first cover is drawn 70 px lower than before.
		assertEquals(shelf.getPixel(COVER_X[0], COVER_Y), pulled.getPixel(COVER_X[0], COVER_Y + 70));
		// Tapping the logo at y 30 opens the info screen, and key code 4 is KeyEvent.KEYCODE_BACK,
		// which returns to the shelf.
		App.tap(160, 30);
		App.waitFor(InfoView.class);
		App.key(4);
		App.waitFor(BookshelfView.class);
	}

	@Test
	@Config(qualifiers = "w240dp-h470dp")
	public void aNarrowShelfShowsTheLibraryPictureBelowItsLastRow() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		// two covers a row (shelves 140 px high): the third cover is on the second shelf
		App.tap(MORE_X, MORE_Y + 140);
		App.waitFor(MenuView.class);
		assertEquals("Shop", menu().getTitle());
	}

	@Test
	public void bookshelfTapsOpenTheirScreensAndBackAsksBeforeExit() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		// The first cover is the bundled book and opens its book menu, while the second opens a
		// BookInfoView; each Back returns to the shelf.
		App.tap(COVER_X[0], COVER_Y);
		App.waitFor(MenuView.class);
		assertEquals("Harbour Notes", menu().getTitle());
		App.key(4);
		App.waitFor(BookshelfView.class);
		App.tap(COVER_X[1], COVER_Y);
		App.waitFor(BookInfoView.class);
		App.key(4);
		App.waitFor(BookshelfView.class);
		App.tap(MORE_X, MORE_Y);
		App.waitFor(MenuView.class);
		assertEquals("Shop", menu().getTitle());
		App.key(4);
		App.waitFor(BookshelfView.class);

		// Back on the shelf shows a message box instead of leaving: b2 closes it and the activity
		// keeps running, while b1 finishes it.
		App.key(4);
		tapButton(box().b2);
		assertNull(box());
		assertFalse(App.controller.get().isFinishing());
		App.key(4);
		tapButton(box().b1);
		assertTrue(App.controller.get().isFinishing());
	}

	@Test
	public void footerButtonsSwitchScreens() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		App.tap(160, FOOTER_Y);
		App.waitFor(MenuView.class);
		assertEquals("Shop", menu().getTitle());
		App.tap(266, FOOTER_Y);
		App.waitFor(InfoView.class);
		// the info screen takes the whole height, and Back brings the footer again
		assertEquals(470, App.display().getDisplayHeight());
		App.key(4);
		App.waitFor(MenuView.class);
		// The menu screen shares the height with the footer, so its display is 420 high against
		// the info screen's 470.
		assertEquals(420, App.display().getDisplayHeight());
		App.tap(53, FOOTER_Y);
		App.waitFor(BookshelfView.class);
	}

	@Test
	public void infoScreenShowsItsTextsScrollsAndOpensTheLinkAndTheMail() throws Exception {
		MainActivity activity = App.start();
		App.waitFor(BookshelfView.class);
		App.tap(266, FOOTER_Y);
		App.waitFor(InfoView.class);
		App.screenshot("target/info.png");
		Bitmap info = App.screen();
		// The buffer matches a 320 by 470 screen, and more than 2000 dark grey pixels show that
		// the body text has been drawn.
		int[] pixels = new int[320 * 470];
		info.getPixels(pixels, 0, 320, 0, 0, 320, 470);
		assertTrue(java.util.Arrays.stream(pixels).filter(p -> p == Color.DKGRAY).count() > 2000);
		// the e-mail and the link (the two blue lines) are below the address: scroll to them
		App.drag(160, 400, 160, 200);
		// This is checked before settle, so the content must already move during the drag itself.
		assertFalse(App.screen().sameAs(info));
		settle();
		App.screenshot("target/info2.png");
		// blueLine gives the topmost blue row for the e-mail and the bottommost for the link, and
		// each tap must start an activity whose intent the shadow records in order.
		App.tap(160, blueLine(App.screen(), true));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ebook@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		App.tap(160, blueLine(App.screen(), false));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.publisher.example", link.getDataString());
		App.key(4);
		App.waitFor(BookshelfView.class);
	}

	@Test
	@Config(qualifiers = "w320dp-h900dp")
	public void infoScreenShorterThanTheDisplayStaysWhereItIs() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		// On a 900 dp display the footer sits 25 px above the bottom, so its info button is tapped
		// relative to the display height.
		App.tap(266, App.display().getHeight() - 25);
		App.waitFor(InfoView.class);
		Bitmap info = App.screen();
		// A tap on content that fits the display must start no scroll, so after settling the frame
		// is unchanged.
		App.tap(160, 100);
		settle();
		assertTrue(App.screen().sameAs(info));
	}

	@Test
	public void holdingASecureLinkOpensItInTheBrowser() throws Exception {
		ReaderTest.open("Read");
		// The word's link target is replaced before the hold, so the started intent must carry
		// exactly this https target.
		ReaderTest.find("office").link.href = "https://example.org/harbour";
		int[] w = ReaderTest.word("office");
		App.hold(w[0], w[1]);
		assertEquals("https://example.org/harbour", ReaderTest.started().getDataString());
	}

	@Test
	public void bookMenuReadsShowsContentsJumpsAndTellsAboutTheBook() throws Exception {
		openBookMenu();
		App.screenshot("target/bookmenu.png");
		Book book = LibraryManager.instance.getAllBooks().get(0);
		tapRow("Book info");
		// The book info row shows a message box whose private title is the book title, and b1
		// closes it.
		assertEquals("Harbour Notes", get(box(), "title"));
		tapButton(box().b1);
		assertNull(box());

		tapRow("Contents");
		assertEquals("Contents - Harbour Notes", menu().getTitle());
		tapRow("The Tide Table");
		// Opening a chapter from the contents must leave the position between 20 and 90 percent,
		// and the Read row then shows that position rounded to two places.
		double chapter = readAndBack(book);
		assertTrue(chapter > 20 && chapter < 90);
		App.key(4);
		assertEquals("Harbour Notes", menu().getTitle());
		assertTrue(((Label) row("Read")).getComment().startsWith(Utils.roundDouble(chapter, 2) + "%"));

		tapRow("Jump to");
		tapRow("End");
		assertTrue(readAndBack(book) > 95);
		tapRow("Beginning");
		assertTrue(readAndBack(book) < 5);
		tapRow("To percent");
		// 50 typed into the dialog must leave the reader within 10 points of 50 percent.
		enter("50");
		assertEquals(50, readAndBack(book), 10);
		// letters are no percent: nothing opens
		tapRow("To percent");
		enter("half");
		assertEquals("Jump to", menu().getTitle());
	}

	@Test
	public void settingsChoicesChangeTheReaderAndAreKept() throws Exception {
		openSettings(true);
		MainActivity activity = App.controller.get();
		App.screenshot("target/settings.png");
		tapRow("Paging mode");
		tapRow("Page by page");
		// The paging choice returns to Settings by itself, while the light list needs Back before
		// its comment can be read.
		assertEquals("Page by page", comment("Paging mode"));
		tapRow("Light");
		tapRow("50%");
		App.key(4);
		assertEquals("50%", comment("Light"));
		// Light is applied to the window's screenBrightness, where 50% gives 0.5.
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		// a new font comes with its own size and colour, so it is chosen first
		tapRow("Font");
		tapRow("Sans Serif");
		tapRow("Size");
		tapRow("Large");
		tapRow("Colour");
		tapRow("Blue");
		tapRow("Page colour");
		tapRow("Yellow");
		tapRow("Alignment");
		tapRow("Left");
		assertEquals("Left", comment("Alignment"));
		App.key(4);
		App.waitFor(BookView.class);
		// After Back the book is drawn on the chosen page colour at the left edge.
		assertEquals(0xfffef3a9, App.screen().getPixel(3, 200));

		// a new process opens the book again with all of it
		activity = App.start();
		App.waitFor(BookView.class);
		// The saved values are checked as stored: Page by page as paging mode 2, Large as a font
		// delta of 1.25 and Left as alignment 1, with brightness restored on the new window.
		Settings settings = SettingsManager.instance.getSettings();
		assertEquals(2, settings.pagingMode);
		assertEquals(0xfffef3a9, settings.pageColor);
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		BookFont font = ProfileManager.style.getFont();
		assertEquals("__sans_serif", font.getPath());
		assertEquals(1.25f, font.getDelta(), 0.001f);
		assertEquals(0xff415279, font.getColor());
		assertEquals(1, ProfileManager.style.getStyle().getAlignment());
	}

	@Test
	public void settingsSwitchesAndNumbersAreBoundedAndKeptAndLettersHarmless() throws Exception {
		openSettings(true);
		tapRow("Bold");
		tapRow("Italic");
		tapRow("Line spacing");
		// Numbers are bounded: 99 for line spacing is kept as 40, -7 for left padding as 0, and
		// letters for the right padding leave the earlier 12 in place.
		enter("99");
		assertEquals("40px", comment("Line spacing"));
		tapRow("Left padding");
		enter("-7");
		tapRow("Right padding");
		enter("12");
		tapRow("Right padding");
		enter("twelve");
		assertEquals("0px", comment("Left padding"));
		assertEquals("12px", comment("Right padding"));
		App.key(4);
		App.waitFor(BookView.class);

		App.start();
		App.waitFor(BookView.class);
		BookStyle style = ProfileManager.style;
		assertTrue(style.getFont().isBold() && style.getFont().isItalic());
		assertEquals(40, style.getStyle().getLineSpacing());
		assertEquals(0, style.getStyle().getPaddingLeft());
		assertEquals(12, style.getStyle().getPaddingRight());
		// After the restart the book is already open, so the settings are opened without going
		// through the shelf.
		openSettings(false);
		assertEquals("12px", comment("Right padding"));
	}

	@Test
	public void menuRowKindsDrawAndAnswerTapsAndHolds() throws Exception {
		MenuView view = openBookMenu();
		// A menu built by hand, with a book row, a separator and a label with a hold message, is
		// pushed onto the open book menu view.
		Menu menu = new Menu(view);
		BookLabel bookLabel = new BookLabel(view);
		bookLabel.setBook(LibraryManager.instance.getAllBooks().get(0));
		menu.addMenuItem(bookLabel);
		Separator group = new Separator();
		group.setText("Group");
		menu.addMenuItem(group);
		Label hint = new Label();
		hint.setText("Hint");
		hint.setHoldMessage("Held long");
		menu.addMenuItem(hint);
		view.nextMenu(menu);
		App.screenshot("target/rows.png");
		// the book row shows the cover beside the title
		assertNotEquals(App.screen().getPixel(20, 80), App.screen().getPixel(300, 80));
		// Row y plus 28 gives the y on screen, and a tap on the separator must show no message
		// box.
		App.tap(160, group.getY() + 28 + 5);
		assertNull(box());
		// Holding the label shows a message box titled with its text, and waitUntil allows for the
		// box to appear after the hold returns.
		App.hold(160, hint.getY() + 28 + 20);
		App.waitUntil(() -> box() != null);
		assertEquals("Hint", get(box(), "title"));
		tapButton(box().b1);
		// a message longer than its box scrolls in it
		MessageBox box = new MessageBox(view);
		// Forty copies of the sentence make the text longer than the box, so a drag inside it must
		// change the screen.
		box.setText(new String(new char[40]).replace("\0", "A long message. "));
		box.setButtonText1("OK");
		view.showMessageBox(box);
		Bitmap before = App.screen();
		App.drag(160, 300, 160, 150);
		assertFalse(App.screen().sameAs(before));
		tapButton(box.b1);
		assertNull(box());
	}

	@Test
	public void libraryMenuOpensItsBooksAndOffersToRemoveOneWhoseFileIsGone() throws Exception {
		MenuView view = openBookMenu();
		// The library main menu is pushed on the view, its rows lead to the book list and to the
		// shop, and two Backs return to it from the book's menu.
		view.nextMenu(new LibraryMenu().getMainMenu(view, null));
		tapRow("My books");
		assertEquals("All books", menu().getTitle());
		tapRow("Harbour Notes");
		assertEquals("Harbour Notes", menu().getTitle());
		App.key(4);
		App.key(4);
		tapRow("Shop");
		assertEquals("Shop", menu().getTitle());

		view = openBookMenu();
		Book book = LibraryManager.instance.getAllBooks().get(0);
		// With the source file deleted, tapping the book offers to remove it; b1 accepts, which
		// leaves both the menu and the library empty.
		assertTrue(new File(book.getSourcePath()).delete());
		view.nextMenu(new LibraryMenu().getLibraryMenu(view, null));
		tapRow("Harbour Notes");
		tapButton(box().b1);
		assertEquals(0, menu().getMenuItemsSize());
		assertTrue(LibraryManager.instance.getAllBooks().isEmpty());
	}

	/** A new start, the shelf, and the book menu of the bundled book. */
	static MenuView openBookMenu() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		App.tap(COVER_X[0], COVER_Y);
		return App.waitFor(MenuView.class);
	}

	/** Opens the book from the shelf (or finds it open), then the gear of its toolbar (Menu key). */
	static void openSettings(boolean fromShelf) throws Exception {
		if (fromShelf) {
			openBookMenu();
			tapRow("Read");
		}
		App.waitFor(BookView.class);
		// Key code 82 is KeyEvent.KEYCODE_MENU, which shows the toolbar whose gear is tapped at
		// 288, 28.
		App.key(82);
		App.tap(288, 28);
		App.waitFor(MenuView.class);
		assertEquals("Settings", menu().getTitle());
	}

	static String comment(String row) throws Exception {
		// Only rows that are Labels carry the comment read here.
		return ((Label) row(row)).getComment();
	}

	/** Types the value into the input dialog on screen and presses OK. */
	static void enter(String value) {
		// The input dialog is the latest AlertDialog, and its custom view must be the EditText;
		// App.idle runs afterwards so the value is applied before the caller reads it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	/** Waits for the book to open, closes it and gives the percent it was left at. */
	static double readAndBack(Book book) throws Exception {
		App.waitFor(BookView.class);
		App.key(4);
		App.waitFor(MenuView.class);
		// The position comes from BookmarkManager, so it reflects what closing the book stored.
		return BookmarkManager.instance.getLastReadPositionForBook(book).percentagePosition;
	}

	/** The first (the e-mail's) or the last (the link's) row that holds the link blue. */
	static int blueLine(Bitmap screen, boolean first) {
		// Rows are scanned from the top when first is true and from the bottom otherwise, checking
		// every x in each row. The y of the first matching row is returned, and no match fails the
		// test.
		for (int i = 0; i < screen.getHeight(); i++)
			for (int x = 0; x < screen.getWidth(); x++)
				if (screen.getPixel(x, first ? i : screen.getHeight() - 1 - i) == 0xff000099)
					return first ? i : screen.getHeight() - 1 - i;
		throw new AssertionError("no blue line");
	}

	/** Waits until the screen stops moving. */
	static void settle() throws Exception {
		// The frame is held in an array so the lambda can replace it. Each poll waits 100 ms and
		// is true only when the new frame equals the last, so the screen must stay still across
		// one whole interval.
		final Bitmap[] last = { App.screen() };
		App.waitUntil(() -> {
			Thread.sleep(100);
			Bitmap now = App.screen();
			boolean same = now.sameAs(last[0]);
			last[0] = now;
			return same;
		});
	}

	static Object get(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// fails with NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static Menu menu() throws Exception {
		// Both helpers read private fields of the current viewable, and box() is null while no
		// message box is showing.
		return (Menu) get(App.display().getViewable(), "menu");
	}

	static MessageBox box() throws Exception {
		return (MessageBox) get(App.display().getViewable(), "messageBox");
	}

	static void tapButton(org.brinelia.objects.Button button) {
		// Taps the centre of the button, worked out from its left, top and size.
		App.tap(button.left + button.getWidth() / 2, button.top + button.getHeight() / 2);
	}

	/** Taps the row that shows the text, scrolling the menu to it first. */
	static void tapRow(String text) throws Exception {
		MenuItem item = row(text);
		int bottom = App.display().getDisplayHeight();
		// A row's screen y is its y plus 28. Up to ten drags run while the row starts above 28 or
		// ends below the display: down when the row is above the top, up otherwise, with settle
		// before each recheck.
		for (int i = 0; i < 10 && (item.getY() + 28 < 28 || item.getY() + item.getHeight() + 28 > bottom); i++) {
			if (item.getY() < 0)
				App.drag(160, 150, 160, 250);
			else
				App.drag(160, 250, 160, 150);
			settle();
		}
		App.tap(160, item.getY() + 28 + item.getHeight() / 2);
	}

	static MenuItem row(String text) throws Exception {
		Menu menu = menu();
		for (int i = 0; i < menu.getMenuItemsSize(); i++) {
			MenuItem item = menu.getMenuItem(i);
			// Only Label text and UniversalLabel prime text are matched; other row kinds give null
			// and never match, and the first matching row wins.
			String shown = item instanceof Label ? ((Label) item).getText()
					: item instanceof UniversalLabel ? ((UniversalLabel) item).getPrimeText() : null;
			if (text.equals(shown))
				return item;
		}
		throw new AssertionError("no row " + text + " in " + menu.getTitle());
	}
}
