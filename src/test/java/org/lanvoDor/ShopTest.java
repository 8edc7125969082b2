/*
 * Robolectric tests that open the shop from the bookshelf footer and run its screens against the
 * book server named by BrineliaProperties.serverUrl. They cover genre lists, paging with More,
 * search intents, the login and register dialogs, book info and downloads. An outage is made by
 * pointing serverUrl where nothing answers and then restoring it, and lost connectivity comes from
 * the ConnectivityManager shadow. holdTasks and runTasks hold background AsyncTasks so a download
 * can be caught part way, and account registers a fresh e-mail for each test.
 */
package org.lanvoDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.ads.AdView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.model.Transaction;

import org.brinelia.managers.BookParser;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DownloadManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.MenuItem;
import org.brinelia.menu.UniversalLabel;
import org.brinelia.objects.Button;
import org.brinelia.objects.OnlineBook;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.ProgressChangedEvent;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.BookInfoView;
import org.brinelia.view.BookView;
import org.brinelia.view.BookshelfView;
import org.brinelia.view.MenuView;
import org.brinelia.view.Viewable;
import org.brinelia.view.components.BookshelfItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanleren.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The online shop against the stand-in book server (stubs/server/BookServer.java on port 8765).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	@Test
	public void shopListsTheServersGenres() throws Exception {
		Menu menu = menu(openShop());
		// The server offers four genres, and the first row's comment carries its book count.
		assertEquals(4, menu.getMenuItemsSize());
		assertEquals("Sea Stories", ((Label) menu.getMenuItem(0)).getText());
		assertEquals("25 books", ((Label) menu.getMenuItem(0)).getComment());
		App.screenshot("target/shop.png");
	}

	@Test
	public void aGenreListsItsBooksByNameAndMoreAddsTheNextPage() throws Exception {
		MenuView view = openShop();
		tap(view, menu(view).getMenuItem(0));
		Menu books = menu(view);
		assertEquals("Sea Stories", books.getTitle());
		// A genre page shows 20 books plus a More row. More appends the other 5 to the same Menu
		// object, which is why books is read again without menu(view).
		assertEquals(21, books.getMenuItemsSize());
		assertEquals("More", ((Label) books.getMenuItem(20)).getText());
		assertEquals("$1.99", ((UniversalLabel) books.getMenuItem(0)).getLabel());
		assertEquals("FREE", ((UniversalLabel) books.getMenuItem(2)).getLabel());
		tap(view, books.getMenuItem(20));
		assertEquals(25, books.getMenuItemsSize());
		// Books are listed in title order, checked pairwise over all 25.
		for (int i = 1; i < 25; i++)
			assertTrue(title(books, i - 1).compareTo(title(books, i)) <= 0);
		App.key(KeyEvent.KEYCODE_BACK);
		assertEquals(4, menu(view).getMenuItemsSize());
	}

	@Test
	public void recommendedAndTopButtonsListTheirBooks() throws Exception {
		MenuView view = openShop();
		// buttonsY places the taps on Recommended at x 80 and on Top at x 240.
		App.tap(80, buttonsY(view));
		assertEquals("Recommended", menu(view).getTitle());
		assertEquals(10, menu(view).getMenuItemsSize());
		assertEquals("Salt and Cedar", title(menu(view), 0));
		App.key(KeyEvent.KEYCODE_BACK);
		App.tap(240, buttonsY(view));
		assertEquals("Top", menu(view).getTitle());
		assertEquals(10, menu(view).getMenuItemsSize());
	}

	@Test
	public void searchIntentListsTheResultsAndMore() throws Exception {
		MenuView view = openShop();
		// A search arrives as a new ACTION_SEARCH intent on the running activity, and its results
		// page like a genre: 20 plus More, then 39 books after More.
		App.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "the"));
		App.idle();
		Menu results = menu(view);
		assertEquals("Search: the", results.getTitle());
		assertEquals(21, results.getMenuItemsSize());
		tap(view, results.getMenuItem(20));
		assertEquals(39, results.getMenuItemsSize());
		assertTrue(title(results, 38).toLowerCase().contains("the"));
		App.key(KeyEvent.KEYCODE_BACK);
		App.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Salt and"));
		assertEquals(1, menu(view).getMenuItemsSize());
		assertEquals("Salt and Cedar", title(menu(view), 0));
		App.key(KeyEvent.KEYCODE_BACK);
		// The title keeps the ampersand, but the search returns no rows.
		App.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Salt & Cedar"));
		assertEquals("Search: Salt & Cedar", menu(view).getTitle());
		assertEquals(0, menu(view).getMenuItemsSize());
	}

	@Test
	public void whileTheServerIsDownTheShopOpensEmptyAndFillsOnceItIsBack() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		String server = BrineliaProperties.serverUrl;
		// With serverUrl pointing where nothing listens, the shop opens with no genres; after
		// restoring it, the shop is left and opened again so it loads anew.
		BrineliaProperties.serverUrl = "http://127.0.0.1:9/";
		App.tap(160, 445);
		assertEquals(0, menu(App.waitFor(MenuView.class)).getMenuItemsSize());
		BrineliaProperties.serverUrl = server;
		App.tap(50, 445);
		App.waitFor(BookshelfView.class);
		App.tap(160, 445);
		MenuView view = App.waitFor(MenuView.class);
		assertEquals(4, menu(view).getMenuItemsSize());
		// Failing once more after the genre list is shown leaves the opened genre titled but
		// empty.
		BrineliaProperties.serverUrl = "http://127.0.0.1:9/";
		tap(view, menu(view).getMenuItem(0));
		assertEquals("Sea Stories", menu(view).getTitle());
		assertEquals(0, menu(view).getMenuItemsSize());
		BrineliaProperties.serverUrl = server;
	}

	@Test
	public void loginRefusesBadInputAndThenRunsThePendingAction() throws Exception {
		MenuView view = openShop();
		String email = account("secret");
		// Opening a book of the second genre first asks for login. The dialog stays after each
		// rejected attempt, and the error is read from the latest AlertDialog.
		tap(view, menu(view).getMenuItem(1));
		tap(view, menu(view).getMenuItem(0));
		Dialog login = ShadowDialog.getLatestDialog();
		signIn(login, "no-address", "secret");
		assertEquals("Incorrect email address.", errorShown());
		signIn(login, email, "wrong");
		assertEquals("Incorrect Login or Password", errorShown());
		String server = BrineliaProperties.serverUrl;
		BrineliaProperties.serverUrl = "http://127.0.0.1:9/";
		signIn(login, email, "secret");
		assertEquals("Can't Connect to Server", errorShown());
		BrineliaProperties.serverUrl = server;
		// The register dialog is prefilled with the e-mail typed into login, and registering it
		// again fails because account already created it.
		login.findViewById(R.id.registerButton).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		assertEquals(email, ((EditText) register.findViewById(R.id.emailText)).getText().toString());
		register.findViewById(R.id.loginButton).performClick();
		assertEquals("User with the same e-mail already exists.", errorShown());
		register.findViewById(R.id.cancelButton).performClick();
		assertTrue(App.display().getViewable() instanceof MenuView);
		// After cancelling, tapping the book again and signing in correctly opens that book's
		// info.
		tap(view, menu(view).getMenuItem(0));
		signIn(ShadowDialog.getLatestDialog(), email, "secret");
		assertEquals(title(menu(view), 0), info(App.waitFor(BookInfoView.class)).title);
	}

	@Test
	public void registerOpensTheInfoOfAServerBookWithAScrollingAnnotation() throws Exception {
		MenuView view = openShop();
		tap(view, menu(view).getMenuItem(0));
		tap(view, menu(view).getMenuItem(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.registerButton).performClick();
		// A new address made unique by nanoTime registers and signs in, which opens the info of
		// the tapped book.
		signIn(ShadowDialog.getLatestDialog(), "reader" + System.nanoTime() + "@example.org", "secret");
		BookInfoView infoView = App.waitFor(BookInfoView.class);
		OnlineBook book = info(infoView);
		assertEquals(title(menu(view), 1), book.title);
		assertNotNull(book.authors);
		assertTrue(book.description.startsWith("From the Sea Stories shelf"));
		assertNotNull(field(infoView, "cover"));
		App.screenshot("target/bookinfo.png");
		SimpleSourceRenderer annotation = (SimpleSourceRenderer) field(infoView, "annotationText");
		// The annotation's private position grows when the text is dragged up within its own
		// bounds, so the annotation scrolls on its own.
		int start = (Integer) field(annotation, "position");
		int x = annotation.getLeft() + 20, y = annotation.getTop() + annotation.getHeight() - 10;
		App.drag(x, y, x, annotation.getTop() + 10);
		assertTrue((Integer) field(annotation, "position") > start);
		App.key(KeyEvent.KEYCODE_BACK);
		// Back returns to the very same MenuView instance.
		assertEquals(view, App.waitFor(MenuView.class));
	}

	@Test
	public void aRecommendedBookOfTheShelfShowsItsInfoAndDownloadsFreeIntoTheLibrary() throws Exception {
		App.start();
		String email = account("secret");
		BookInfoView infoView = openShelfBook("The Lighthouse Keeper");
		assertEquals("Mara Quill", info(infoView).authors);
		assertTrue(info(infoView).description.startsWith("A keeper counts the ships"));
		assertNotNull(field(infoView, "cover"));
		Button button = (Button) field(infoView, "button");
		assertEquals("Download", button.getText());
		// Tasks are held before the tap, so the download starts only in runTasks, after the
		// progress listener below is in place.
		List<Runnable> tasks = holdTasks();
		tap(button);
		signIn(ShadowDialog.getLatestDialog(), email, "secret");
		Book book = LibraryManager.instance.getBookByTitle("The Lighthouse Keeper");
		List<Float> progress = new ArrayList<Float>();
		ProgressChangedEvent shown = book.progressChangedEvent;
		// The wrapper records each value and then calls the previous listener, so the screen still
		// shows the progress.
		book.progressChangedEvent = p -> { progress.add(p); shown.progress(p); };
		runTasks(tasks);
		App.waitUntil(() -> "Read".equals(button.getText()));
		// The first reported value must be at most 80 and the last 100, and the ready book must
		// have two contents entries.
		assertTrue(progress.get(0) <= 80);
		assertEquals(100f, progress.get(progress.size() - 1), 0);
		assertEquals(Book.STATUS_READY, book.getStatus());
		assertEquals(2, BookmarkManager.instance.getContentForBook(book).size());
		tap(button);
		App.waitFor(BookView.class);
	}

	@Test
	public void buyAnswersUnpaidWhileThePaidPathDownloads() throws Exception {
		App.start();
		String email = account("secret");
		BookInfoView infoView = openShelfBook("Salt and Cedar");
		Button button = (Button) field(infoView, "button");
		assertTrue(button.getText().startsWith("Buy"));
		tap(button);
		signIn(ShadowDialog.getLatestDialog(), email, "secret");
		// Signing in on a paid book downloads nothing until the purchase callback reports
		// PURCHASED for its product id.
		assertNull(LibraryManager.instance.getBookByTitle("Salt and Cedar"));
		App.controller.get().onPurchaseStateChanged("book_1_99", Transaction.PurchaseState.PURCHASED);
		App.waitUntil(() -> "Read".equals(button.getText()));
		assertEquals(Book.STATUS_READY, LibraryManager.instance.getBookByTitle("Salt and Cedar").getStatus());
	}

	@Test
	public void backDuringADownloadAsksAndYesCancelsIt() throws Exception {
		App.start();
		String email = account("secret");
		BookInfoView infoView = openShelfBook("The Lighthouse Keeper");
		List<Runnable> tasks = holdTasks();
		tap((Button) field(infoView, "button"));
		signIn(ShadowDialog.getLatestDialog(), email, "secret");
		// Back while the download is held asks to cancel, and b1 confirms and returns to the
		// shelf.
		App.key(KeyEvent.KEYCODE_BACK);
		MessageBox box = (MessageBox) field(infoView, "messageBox");
		assertEquals("Cancel download", field(box, "title"));
		tap(box.b1);
		App.waitFor(BookshelfView.class);
		// Held tasks run only after the cancel, and the test waits for both DownloadManager and
		// BookParser to stop so the library check sees their final state.
		runTasks(tasks);
		App.waitUntil(() -> !(Boolean) field(DownloadManager.instance, "running"));
		App.waitUntil(() -> !(Boolean) field(BookParser.instance, "running"));
		assertNull(LibraryManager.instance.getBookByTitle("The Lighthouse Keeper"));
	}

	@Test
	public void offlineTheShopSaysSo() throws Exception {
		MenuView view = openShop();
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes a genre, Recommended and Top each report no connection, each
		// box being closed with Back.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(view, menu(view).getMenuItem(0));
		assertEquals("No connection", field(field(view, "messageBox"), "title"));
		App.key(KeyEvent.KEYCODE_BACK);
		App.tap(80, buttonsY(view));
		assertEquals("No connection", field(field(view, "messageBox"), "title"));
		App.key(KeyEvent.KEYCODE_BACK);
		App.tap(240, buttonsY(view));
		assertEquals("No connection", field(field(view, "messageBox"), "title"));
		App.key(KeyEvent.KEYCODE_BACK);
		App.tap(50, 445);
		App.waitFor(BookshelfView.class);
		App.tap(160, 445);
		// Opened again while offline, the shop lists no genres, and a shelf book's download button
		// also reports no connection.
		assertEquals(0, menu(App.waitFor(MenuView.class)).getMenuItemsSize());
		App.tap(50, 445);
		BookInfoView infoView = openShelfBook("The Lighthouse Keeper");
		tap((Button) field(infoView, "button"));
		assertEquals("No connection", field(field(infoView, "messageBox"), "title"));
	}

	/** The ads setting on: the real properties file, read as the app reads it, with showAd=true. */
	@Implements(BrineliaProperties.class)
	public static class ShadowAdsOn {
		@Implementation
		protected static void load(Context context) {
			// The real load runs first so every other property keeps its value, and only showAd is
			// then forced true.
			Shadow.directlyOn(BrineliaProperties.class, "load", ClassParameter.from(Context.class, context));
			BrineliaProperties.showAd = true;
		}
	}

	/**
	 * instrumentedPackages lets Robolectric apply ShadowAdsOn to BrineliaProperties, which lies
	 * outside the packages it instruments by default.
	 */
	@Test
	@Config(shadows = ShadowAdsOn.class, instrumentedPackages = "org.brinelia.utils")
	public void adsBannerSitsAboveTheDisplay() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		// The ad is the first child of the display's parent, and once loaded it must have a height
		// and end above the display's top.
		ViewGroup table = (ViewGroup) App.display().getParent();
		AdView ad = (AdView) table.getChildAt(0);
		App.waitUntil(() -> (Boolean) field(ad, "loaded"));
		assertTrue(ad.getHeight() > 0);
		assertTrue(App.display().getTop() >= ad.getBottom());
	}

	private static MenuView openShop() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		App.tap(160, 445);
		return App.waitFor(MenuView.class);
	}

	private static BookInfoView openShelfBook(String title) throws Exception {
		Object bookshelf = field(App.waitFor(BookshelfView.class), "bookshelf");
		// Each shelf item whose book has the title is tapped at its centre, with the shelf's
		// scrollY added to turn the item's y into a y on screen.
		for (BookshelfItem item : (List<BookshelfItem>) field(bookshelf, "items")) {
			if (title.equals(item.getBook().title))
				App.tap(item.x + item.getWidth() / 2, item.y + (Integer) field(bookshelf, "scrollY") + item.getHeight() / 2);
		}
		BookInfoView infoView = App.waitFor(BookInfoView.class);
		assertEquals(title, info(infoView).title);
		return infoView;
	}

	/** Taps a menu row, dragging the menu first until the row is on the screen. */
	private static void tap(MenuView view, MenuItem item) throws Exception {
		int header = (Integer) field(view, "headerHeight");
		// Rows below the view are reached by dragging up at most 20 times, waiting for the view's
		// running flag to clear between drags; rows above the top are not handled. Row y plus
		// headerHeight gives the y on screen.
		for (int i = 0; i < 20 && item.getY() + item.getHeight() + header > view.getHeight(); i++) {
			App.drag(160, 350, 160, 150);
			App.waitUntil(() -> !(Boolean) field(view, "running"));
		}
		App.tap(160, item.getY() + header + item.getHeight() / 2);
	}

	private static void tap(Button button) {
		App.tap(button.left + button.getWidth() / 2, button.top + button.getHeight() / 2);
	}

	/** The y of the Recommended and Top buttons above the shop's genres. */
	private static int buttonsY(MenuView view) throws Exception {
		// For scrollY 0 and headerHeight h the result is h - 60, and scrolling shifts it by the
		// same amount.
		return menu(view).getScrollY() - 75 + (Integer) field(view, "headerHeight") + 15;
	}

	/** Background tasks started from now on wait, as on a slow network, until runTasks. */
	private static List<Runnable> holdTasks() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// overrideExecutor routes every AsyncTask executed afterwards into the list instead of
		// running it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		return tasks;
	}

	private static void runTasks(List<Runnable> tasks) {
		// The executor is restored before the replay, so the held tasks run on the serial executor
		// in the order they were queued, and later tasks run there as well.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		for (Runnable task : tasks)
			AsyncTask.SERIAL_EXECUTOR.execute(task);
	}

	private static void signIn(Dialog dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.emailText)).setText(email);
		((EditText) dialog.findViewById(R.id.passwordText)).setText(password);
		// App.idle lets the login work finish before errors or new screens are checked.
		dialog.findViewById(R.id.loginButton).performClick();
		App.idle();
	}

	private static String errorShown() {
		// The latest AlertDialog is read, so if no new one appeared, an earlier dialog's message
		// is returned.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** An account the server already holds. */
	private static String account(String password) throws Exception {
		String email = "reader" + System.nanoTime() + "@example.org";
		// Opening and closing the stream sends the registration request, and nanoTime gives each
		// run its own e-mail.
		InputStream in = new URL(BrineliaProperties.serverUrl + "register.html?email=" + email + "&password=" + password).openStream();
		in.close();
		return email;
	}

	private static OnlineBook info(BookInfoView view) throws Exception {
		return (OnlineBook) field(view, "onlineBook");
	}

	private static String title(Menu menu, int i) {
		return ((UniversalLabel) menu.getMenuItem(i)).getPrimeText();
	}

	private static Menu menu(MenuView view) throws Exception {
		return (Menu) field(view, "menu");
	}

	private static Object field(Object target, String name) throws Exception {
		Class<?> type = target.getClass();
		while (true) {
			try {
				// Walks up the superclasses until one declares the field; if none does, type
				// becomes null and the next lookup throws NullPointerException.
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}
}
