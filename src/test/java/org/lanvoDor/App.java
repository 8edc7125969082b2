/*
 * Helpers that let Robolectric tests use the reader as a user would. start resets app statics by
 * reflection and launches MainActivity, and idle advances the main looper by a 20 ms frame.
 * waitFor and waitUntil poll with idle until a screen or condition appears, within 30 seconds.
 * touch, tap, hold, drag and key feed events to Brinelia.baseDisplay and then idle, while screen
 * and screenshot draw the current display into a bitmap.
 */
package org.lanvoDor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.brinelia.Brinelia;
import org.brinelia.managers.BrineliaServer;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.I18N;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.objects.BookStyle;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.Viewable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user does: starts MainActivity, waits for a screen,
 * touches, presses keys and saves what the display shows.
 */
public class App {

	/**
	 * Set by each start, replacing the one from an earlier start.
	 */
	public static ActivityController<MainActivity> controller;

	/**
	 * Copied from ProfileManager.style on the first start only, so every later start resets to
	 * that first style rather than to one a test changed.
	 */
	private static BookStyle defaultStyle;

	/**
	 * Starts the app as a new process would: state the app keeps in statics is dropped, while the
	 * files (database, books) of this test stay, so a second start is a restart.
	 */
	public static MainActivity start() throws Exception {
		set(DataStore.class, null, "inited", false);
		set(SettingsManager.class, SettingsManager.instance, "settings", null);
		set(BrineliaServer.class, null, "genres", null);
		// A new process has the default reader style until the stored one is read.
		I18N.context = RuntimeEnvironment.getApplication();
		if (defaultStyle == null)
			defaultStyle = ProfileManager.style.getCopy();
		ProfileManager.style = defaultStyle.getCopy();
		// A device always holds the sticky battery state that the reader's status line reads.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100));
		// As on a device, the display is laid out before the splash's task draws the next screen:
		// the serial tasks wait behind this gate, while a task on the thread pool (the ads' endless
		// reload) runs on its own.
		CountDownLatch gate = new CountDownLatch(1);
		// Queued before setup, so it runs first on the serial executor. Every serial AsyncTask
		// behind it waits until gate.countDown, which comes only after the activity is built and
		// the looper has idled.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the messages posted during setup, such as layout, before the gate opens.
		idle();
		gate.countDown();
		return controller.get();
	}

	/** Runs the main looper and waits (bounded) until the display shows a screen of the type. */
	public static <T extends Viewable> T waitFor(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		Viewable viewable = null;
		while (System.currentTimeMillis() < end) {
			idle();
			// display() can be null before the activity has created its display.
			viewable = display() == null ? null : display().getViewable();
			if (type.isInstance(viewable)) {
				// lets the new screen finish sliding in
				Thread.sleep(300);
				idle();
				return type.cast(viewable);
			}
			Thread.sleep(20);
		}
		// The message names the last screen seen.
		throw new AssertionError("waited for " + type.getSimpleName() + ", display shows " + viewable);
	}

	/** Waits (bounded) until the condition holds, running the main looper meanwhile. */
	public static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			idle();
			Thread.sleep(20);
		}
	}

	/** Runs what the main looper holds, with its clock moved on by a frame. */
	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class itself. setAccessible lets
		// private fields be written.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	public static void idle() {
		// Moves the paused looper's clock by 20 ms and runs every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static BaseDisplay display() {
		return Brinelia.baseDisplay;
	}

	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Each event gets a down time equal to its event time, with pressure 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		display().onTouch(display(), event);
		event.recycle();
		idle();
	}

	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Presses, waits past the hold time and releases. */
	public static void hold(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Sleeps 600 ms of wall time. The looper clock moves only by the idle's 20 ms.
		Thread.sleep(600);
		idle();
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Five evenly spaced moves: from (0,0) to (100,50), the pointer passes (20,10), (40,20)
		// and so on up to (100,50), then lifts there.
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public static void key(int keyCode) {
		// Only a key-up event is sent.
		display().onKey(display(), keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** What the display shows now. */
	public static Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(display().getWidth(), display().getHeight(), Bitmap.Config.ARGB_8888);
		// onDraw is called directly on a fresh canvas, so the bitmap holds one full draw at the
		// display's size.
		display().onDraw(new Canvas(bitmap));
		return bitmap;
	}

	public static void screenshot(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
