/*
 * Two Robolectric tests drive the app through App: one waits for the bookshelf, checks the first
 * book's title and saves a screenshot, and the other compares the battery charge with the harness
 * device's level.
 */
package org.lanvoDor;

import static org.junit.Assert.assertEquals;

import org.brinelia.Brinelia;
import org.brinelia.managers.LibraryManager;
import org.brinelia.view.BookshelfView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as README's example runs it: splash, bundled EPUB imported, bookshelf; the screen is
 * written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startImportsTheBundledBookAndShowsTheBookshelf() throws Exception {
		App.start();
		// The library is read only after the bookshelf is shown, because the import happens on the
		// way there.
		App.waitFor(BookshelfView.class);
		assertEquals("Harbour Notes", LibraryManager.instance.getAllBooks().get(0).title);
		App.screenshot("target/screen.png");
	}

	@Test
	public void theBatteryChargeIsThePercentageTheDeviceHolds() throws Exception {
		// the harness's device holds level 80 of scale 100
		App.start();
		// A level of 80 on a scale of 100 should come back as the whole percentage 80.
		assertEquals(80, Brinelia.getBatteryCharge());
	}
}
