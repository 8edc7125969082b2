/*
 * Starts the reader's screen flow on a MainActivity and offers static helpers for toasts, battery
 * level, clipboard, sharing, links, mail and connectivity. The constructor stores the activity in
 * a static field. start then configures the window, initialises the managers, builds the
 * BaseDisplay, mounts it (under an ad banner when ads are on) and shows a splash. After the
 * splash, resources are prepared and launchMenu opens either the last read book or a bookshelf.
 * Every caller shares the static fields, so the constructor must run before any helper, and start
 * must run before getBookshelfView.
 */
package org.brinelia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.Toast;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

import org.brinelia.managers.AdManager;
import org.brinelia.managers.AdvertisementListener;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.LightManager;
import org.brinelia.managers.PrepareResourceManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.set.BookMenu;
import org.brinelia.objects.OnlineBook;
import org.brinelia.objects.StoreImage;
import org.brinelia.objects.book.Book;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;
import org.brinelia.view.BookshelfView;
import org.brinelia.view.MenuView;
import org.brinelia.view.SplashView;
import org.brinelia.view.components.Bookshelf;
import org.brinelia.view.components.BookshelfItem;
import org.lanvoDor.MainActivity;

/**
 * All state here is static, so helpers can be called without holding a reference. Every static
 * method reads context, so a Brinelia must be constructed first or those methods throw
 * NullPointerException.
 */
public class Brinelia {

    /**
     * The activity passed to the constructor. Every static helper below dereferences it, and it
     * serves as the Android Context for views, toasts, intents and system services.
     */
    public static MainActivity context;

    /**
     * Created in start before either layout is mounted. getBookshelfView and launchMenu pass it
     * into new views, so both need start to have reached that step.
     */
    public static BaseDisplay baseDisplay;

    public static SensorManager sensorManager;

    /**
     * Last computed battery percentage, returned by getBatteryCharge between refreshes. It stays 0
     * until a read finds both level and scale.
     */
    private static int batteryCharge;

    /**
     * Time in milliseconds of the last battery read. Because it starts at 0, the first call always
     * refreshes: the current time minus 0 is far above 60000.
     */
    private static long batteryChargeTimeTaken = 0;

    public Brinelia(MainActivity activity) {
        context = activity;
    }

    /**
     * The steps run in a fixed order. Window setup in init must come before setContentView,
     * because Android rejects requestWindowFeature once content is set. The managers and library
     * are loaded before any view is built. Any exception is printed and swallowed, so a failed
     * start leaves whatever was already on screen.
     */
    public void start() {
        init();
        try {
            DataStore.init(context);
            UI.init(context.getResources());
            LightManager.init(context.getWindow());
            LibraryManager.instance.load();
            baseDisplay = new BaseDisplay(context);

            if (BrineliaProperties.showAd) {
                loadAdView();
            } else {
                loadBaseView();
            }

            final SplashView splash = new SplashView();
            // The event stored on the splash first runs PrepareResourceManager with the splash
            // passed in. It then calls launchMenu, which replaces the splash with the next view.
            splash.setDoAfter(new Event() {
                public void execute() throws Exception {
                    new PrepareResourceManager().process(splash);
                    launchMenu();
                }
            });
            baseDisplay.setViewable(splash, true, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBaseView() {
        context.setContentView(baseDisplay);
        baseDisplay.requestFocus();
    }

    /**
     * TableLayout stacks its children in the order added, so the banner sits above the reading
     * display. The listener's show and hide callbacks are empty, so ad visibility changes leave
     * the layout as it is.
     */
    private void loadAdView() {
        AdView adView = new AdView(context, AdSize.BANNER, BrineliaProperties.publisherId);
        TableLayout table = new TableLayout(context);
        table.addView(adView);
        table.addView(baseDisplay);
        context.setContentView(table);
        baseDisplay.requestFocus();

        new AdManager(adView, new AdvertisementListener() {
            public void showAdvertisement(int width, int height) {
            }

            public void hideAdvertisement() {
            }
        }).startAdvertisement();
    }

    /**
     * If there is a last read book, it opens at its saved position. Otherwise the bookshelf is
     * shown along with the footer. On the book path, back leads to the book menu, and that menu's
     * back event opens the bookshelf, so both events are built here in that nested order.
     */
    public void launchMenu() throws Exception {
        final MenuView view = new MenuView();
        final Book book = LibraryManager.instance.getLastReadBook();
        if (book != null) {
            view.setBaseDispaly(baseDisplay);
            final Event libraryBackEvent = new Event() {
                public void execute() throws Exception {
                    BookshelfView bview = getBookshelfView();
                    baseDisplay.setViewable(bview, true, 500);
                }
            };
            final Event bookBackEvent = new Event() {
                public void execute() throws Exception {
                    view.updateMenu(new BookMenu().getBookMenu(view, libraryBackEvent, book));
                }
            };

            BookSourceRenderer renderer = new BookSourceRenderer(baseDisplay, book,
                    BookmarkManager.instance.getLastReadPositionForBook(book));
            BookView bookView = new BookView(renderer, view, bookBackEvent);
            baseDisplay.setViewable(bookView, true, 500);
        } else {
            BookshelfView bview = getBookshelfView();
            baseDisplay.setViewable(bview, true, 500);
            baseDisplay.showFooter();
        }
    }

    /**
     * Builds the shelf in two passes: every library book first, then each recommended online book
     * whose title is not already in the library. A book without a stored cover gets one made from
     * its title by UI.getBookCover.
     */
    public static BookshelfView getBookshelfView() throws Exception {
        final Bookshelf bookshelf = new Bookshelf(baseDisplay);
        List<Book> allBooks = LibraryManager.instance.getAllBooks();
        for (Book book : allBooks) {
            StoreImage cover = book.getCover();
            BookshelfItem item = null;
            if (cover != null) {
                item = new BookshelfItem(cover.getImage(), book);
            } else {
                item = new BookshelfItem(UI.getBookCover(book.title), book);
            }
            bookshelf.addItem(item);
        }
        List<OnlineBook> recomendedBooks = LibraryManager.instance.getRecomendedBooks();
        for (OnlineBook onlineBook : recomendedBooks) {
            // Sets the flag on the object in the recommended list itself, before wrapping it in a
            // Book.
            onlineBook.isFromServer = false;
            // Matching uses the title alone; any non-null result skips the recommendation.
            if (LibraryManager.instance.getBookByTitle(onlineBook.title) == null) {
                Book book = new Book(onlineBook);
                StoreImage cover = book.getCover();
                BookshelfItem item = null;
                if (cover != null) {
                    item = new BookshelfItem(cover.getImage(), book);
                } else {
                    item = new BookshelfItem(UI.getBookCover(book.title), book);
                }
                bookshelf.addItem(item);
            }
        }
        return new BookshelfView(bookshelf);
    }

    /**
     * Posts the toast to the UI thread, so this can be called from background threads.
     */
    public static void showMessage(final String text) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static int getBatteryCharge() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - batteryChargeTimeTaken > 60000) {
            batteryChargeTimeTaken = currentTime;
            // Passing a null receiver registers nothing and returns the most recent battery
            // broadcast the system keeps.
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int rawlevel = batteryIntent.getIntExtra("level", -1);
            // Scale is read into a double so the division below is not integer division. With
            // ints, 45 / 100 would give 0 before the multiply.
            double scale = batteryIntent.getIntExtra("scale", -1);
            // A missing level or scale keeps the previous value. Otherwise the result is the
            // truncated percentage: level 45 of scale 100 gives 45, level 1 of scale 3 gives 33,
            // and a full battery gives 100.
            if (rawlevel >= 0 && scale > 0)
                batteryCharge = (int) ((rawlevel / scale) * 100);
        }
        return batteryCharge;
    }

    public static void copyToClipboard(String string) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(string);
    }

    /**
     * Wraps an ACTION_SEND text intent in a chooser so the user picks the app. The subject extra
     * is added only when non-null.
     */
    public static void share(String subject, String text) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (subject != null) emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        emailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(emailIntent, "Share with others"));
    }

    public static void openURL(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(myIntent);
    }

    public static void mailTo(String email) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        context.startActivity(i);
    }

    /**
     * Returns true while a network is still connecting, not only once it is connected. With no
     * active network the result is false.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sets fullscreen, no title bar and portrait orientation. Then hands the screen's display
     * metrics to DensityManager and the activity to I18N.
     */
    private void init() {
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DensityManager.init(metrics);
        I18N.context = context;
    }

}
