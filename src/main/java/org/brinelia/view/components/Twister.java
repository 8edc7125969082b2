/*
 * Shows a radial pop-up menu of items spaced evenly around a point on the book view, with animated
 * growth and shrinking. showMenu sets the items, their angles and the clamped centre, then plays
 * the show frames; click finds the tapped item, highlights it and either opens its sub-items as a
 * new ring or runs its event and closes. hideMenu plays the shrink frames and tells the book view
 * the menu is gone. showMenu has to run first, since the other methods read the item list and
 * centre it stores. Each frame re-renders the book and flushes only a square around the centre.
 */
package org.brinelia.view.components;

import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;

public class Twister {

	public boolean shown = false;

	private BookView bookView;

	private BaseDisplay bd;

	private int screenWidth;
	private int screenHeight;

	private TwisterItem parentItem;

	private List<TwisterItem> menuItems;

	private int x;
	private int y;
	private int size;
	// Size percentages of the items per animation frame
	private int[] show = { 20, 27, 35, 47, 62, 84, 105, 120, 119, 117, 112, 105, 100, 95, 94, 95,
			96, 98, 101, 102, 101, 101, 100 };
	/**
	 * Shrink percentages per frame, falling from 99 to 20.
	 */
	private int[] hide = { 99, 96, 91, 83, 67, 40, 20 };
	private TwisterItem selectedItem;

	public Twister(BookView bookView) {

		this.bookView = bookView;
		bd = bookView.getBaseDisplay();

		screenWidth = bd.getWidth();
		screenHeight = bd.getHeight();

		size = (int) (DensityManager.getFingerTipSize() * 1.25);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void showMenu(List<TwisterItem> menuItems, TwisterItem parentItem, int x, int y) {
		this.x = x;
		this.y = y;
		this.parentItem = parentItem;

		this.menuItems = menuItems;

		int angle = 0;

		// Integer division spreads the items around the circle: 4 items sit 90 degrees apart, 7
		// items 51 degrees apart. The list must not be empty, because its size is the divisor.
		int delta = 360 / menuItems.size();
		for (int i = 0; i < menuItems.size(); i++) {
			TwisterItem ti = menuItems.get(i);
			ti.angle = angle;
			ti.size = size;
			angle += delta;
		}

		// The per-frame increments sum to show[last] - show[0] = 100 - 20 = 80, so each item
		// starts 80 degrees back and turns forward as it grows, ending exactly on its even spacing
		// at the last frame.
		angle = 0;
		for (int i = 0; i < show.length; i++) {
			if (i > 0) {
				angle += show[i] - show[i - 1];
			}
		}

		for (int i = 0; i < menuItems.size(); i++) {
			TwisterItem ti = menuItems.get(i);
			ti.angle -= angle;
		}

		for (int i = 0; i < show.length; i++) {
			bookView.fastRender();
			int s = size * show[i] / 100;
			// The drawn size never drops below half a button, and the centre is pushed at least
			// 1.5 times that size from every screen edge. Because this.x and this.y are
			// overwritten, the clamped centre is also where a submenu reopens.
			if (s < size * 0.5) {
				s = (int) (size * 0.5);
			}
			if (this.x - (s * 1.5) < 0)
				this.x = (int) (s * 1.5);
			if (this.x + (s * 1.5) > screenWidth)
				this.x = (int) (screenWidth - s * 1.5);
			if (this.y - (s * 1.5) < 0)
				this.y = (int) (s * 1.5);
			if (this.y + (s * 1.5) > screenHeight)
				this.y = (int) (screenHeight - s * 1.5);

			for (int j = 0; j < menuItems.size(); j++) {
				TwisterItem ti = menuItems.get(j);
				ti.sizePercentage = show[i];
				ti.x = this.x;
				ti.y = this.y;
				if (i > 0) {
					ti.angle += show[i] - show[i - 1];
				}
				ti.render(bd);
			}
			// Only a square four sizes wide around the centre is flushed each frame; the
			// one-millisecond sleep separates the frames.
			bookView.flushGraphics(this.x - s * 2, this.y - s * 2, s * 4, s * 4);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
		shown = true;
	}

	public void hideMenu() throws Exception {

		for (int i = 0; i < hide.length; i++) {

			bookView.fastRender();

			for (int j = 0; j < menuItems.size(); j++) {
				TwisterItem ti = menuItems.get(j);
				ti.sizePercentage = hide[i];
				if (i > 0) {
					// The percentages fall, so each step turns the items backwards by twice the
					// drop: from 99 down to 20 that is (20 - 99) * 2 = -158 degrees in all.
					ti.angle += (hide[i] - hide[i - 1]) * 2;
				}
				ti.render(bd);
			}

			int s = size * hide[i] / 100;
			if (s < size * 0.5) {
				s = (int) (size * 0.5);
			}
			// The flushed square is six sizes wide here, against four in showMenu.
			bookView.flushGraphics(x - s * 3, y - s * 3, s * 6, s * 6);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
		shown = false;

		// Called only after the last frame, once shown is already false.
		bookView.hideSelectedMenu();
	}

	private void redrawMenu() {
		bookView.fastRender();
		for (int i = 0; i < menuItems.size(); i++) {
			TwisterItem ti = menuItems.get(i);
			ti.render(bd);
		}
		bookView.flushGraphics(x - size * 2, y - size * 2, size * 4, size * 4);
	}

	public void click(int x, int y) throws Exception {
		TwisterItem selectedItem = getClickedItem(x, y);
		if (selectedItem != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				TwisterItem item = menuItems.get(i);
				item.highlighted = false;
			}
			selectedItem.highlighted = true;
			redrawMenu();
			// Both checks run on their own, so an item with sub-items and an event would open its
			// submenu and then run the event and close it; a tap on no item just closes the menu.
			if (selectedItem.subItems != null) {
				hideMenu();
				showMenu(selectedItem.subItems, selectedItem, this.x, this.y);
				this.selectedItem = null;
			}
			if (selectedItem.event != null) {
				selectedItem.event.execute();
				hideMenu();
				this.selectedItem = null;
			}

			return;
		}
		else {
			hideMenu();
		}
	}

	private TwisterItem getClickedItem(int x, int y) {
		for (int i = 0; i < menuItems.size(); i++) {
			TwisterItem item = menuItems.get(i);
			if (item.clicked(x, y)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Here an event takes precedence over sub-items, and the menu is hidden before the event runs,
	 * the reverse of the order in click.
	 */
	public void clickSelected() throws Exception {
		if (selectedItem != null) {
			if (selectedItem.event != null) {
				hideMenu();
				selectedItem.event.execute();
				selectedItem = null;
			}
			else if (selectedItem.subItems != null) {
				hideMenu();
				showMenu(selectedItem.subItems, selectedItem, this.x, this.y);
				selectedItem = null;
			}
		}
	}
}
