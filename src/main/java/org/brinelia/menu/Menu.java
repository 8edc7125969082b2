/*
 * Keeps an ordered list of menu items, stacks them top to bottom from a scroll offset, and sends
 * each touch to the item whose vertical span holds the touch's y. Every add, remove or scroll
 * recomputes each item's y and the menu's total height, so the positions always match the list.
 * Adding an item also sets the first/last flags that MenuItem uses to round the ends of a group,
 * gives the item the menu width, and links the item back to this menu. pointerPressed presses and
 * selects the hit item, while click only forwards the click to that item.
 */
package org.brinelia.menu;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.view.MenuView;

public class Menu {

	/**
	 * List order is screen order. updateItemsPosition gives index 0 the smallest y.
	 */
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	private MenuItem selectedItem;
	private String title;
	private Event backEvent;

	/**
	 * This is the y of the first item. setScrollY replaces it, and every item's y is measured from
	 * it.
	 */
	private int scrollY = 15;
	/**
	 * The first layout overwrites this with the sum of the items' getHeight values, each of which
	 * includes a one-pixel separator line. An empty menu gets 0.
	 */
	private int height = 2;

	private int refreshRate = -1;
	private int width;

	private String noItemsText;

	/**
	 * The width is read from the view once. setWidth pushes later changes down to the items.
	 */
	public Menu(MenuView view) {
		width = view.getWidth();
	}

	/**
	 * MenuItem.setSelected calls this, but only for clickable items. It only stores the reference
	 * and does not clear the selected flag of the previously selected item.
	 */
	protected void setSelectedItem(MenuItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	public String getNoItemsText() {
		return noItemsText;
	}

	public void setNoItemsText(String noItemsText) {
		this.noItemsText = noItemsText;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * This updates the items already in the list. Items added later receive the width in
	 * addMenuItem.
	 */
	public void setWidth(int width) {
		this.width = width;
		for (int i = 0; i < this.getMenuItemsSize(); i++) {
			this.getMenuItem(i).setWidth(width);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public MenuItem getSelectedItem() {
		return selectedItem;
	}

	public int getHeight() {
		return height;
	}

	public Event getBackEvent() {
		return backEvent;
	}

	public void setBackEvent(Event backEvent) {
		this.backEvent = backEvent;
	}

	public int getScrollY() {
		return scrollY;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
		updateItemsPosition();
	}

	/**
	 * Each item starts where the previous one ends. For example, with scrollY 15 and items whose
	 * getHeight values are 41 and 31, the items get y 15 and 56, and the menu height becomes 72.
	 */
	private void updateItemsPosition() {
		int y = scrollY;
		this.height = 0;
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem menuItem = menuItems.get(i);
			menuItem.setY(y);
			y += menuItem.getHeight();
			this.height += menuItem.getHeight();
		}
	}

	public MenuItem getMenuItem(int i) {
		return menuItems.get(i);
	}

	public int getMenuItemsSize() {
		return menuItems.size();
	}

	/**
	 * Flags for the sequence Separator S, A, B: S is both first and last. Adding A clears last on
	 * S, sets last on A, and sets first on A because S precedes it. Adding B clears last on A and
	 * sets last on B, but B is not first. A separator added after that leaves B marked last, which
	 * closes the group. The first flag is never cleared.
	 */
	public void addMenuItem(MenuItem item) {
		if (menuItems.isEmpty()) {
			item.setFirst(true);
			item.setLast(true);
		} else {
			if (!(item instanceof Separator)) {
				menuItems.get(menuItems.size() - 1).setLast(false);
			}
			item.setLast(true);
			if ((menuItems.get(menuItems.size() - 1) instanceof Separator)) {
				item.setFirst(true);
			}
		}
		// The width is set before the item is listed, so the layout below already uses its final
		// size.
		item.setWidth(width);
		item.setMenu(this);
		menuItems.add(item);
		updateItemsPosition();
	}

	/**
	 * Only y is tested, and the first item whose span contains it wins. If no item is hit, nothing
	 * changes.
	 */
	public void pointerPressed(int x, int y) {
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem menuItem = menuItems.get(i);
			// The top edge belongs to the item and the bottom edge to the next one.
			if (y >= menuItem.getY()
					&& y < (menuItem.getY() + menuItem.getHeight())) {
				menuItem.press();
				menuItem.setSelected(true);
				selectedItem = menuItem;
				break;
			}
		}
	}

	/**
	 * Only the selected flag is cleared. The selectedItem reference is kept.
	 */
	public void deselectAll() {
		if (getSelectedItem() != null) {
			getSelectedItem().setSelected(false);
		}
	}

	/**
	 * This uses the same hit test as pointerPressed but leaves the selection alone. Exceptions
	 * thrown by the item's click event reach the caller.
	 */
	public void click(int x, int y) throws Exception {
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem menuItem = menuItems.get(i);
			if (y >= menuItem.getY()
					&& y < (menuItem.getY() + menuItem.getHeight())) {
				menuItem.click(x, y);
				break;
			}
		}
	}

	/**
	 * ArrayList.get throws for an index outside the list, so the index must be valid. The null
	 * check only skips null entries.
	 */
	public void removeItem(int i) {
		if (getMenuItem(i) != null) {
			menuItems.remove(i);
			updateItemsPosition();
		}
	}

	public void removeItem(MenuItem item) {
		menuItems.remove(item);
		updateItemsPosition();
	}

	/**
	 * With no items left, the menu height becomes 0.
	 */
	public void removeItems() {
		menuItems.clear();
		updateItemsPosition();
	}

	/**
	 * Each item releases its own resources, but the items stay in the list.
	 */
	public void destroy() {
		for (int i = 0; i < getMenuItemsSize(); i++) {
			getMenuItem(i).destroy();
		}
	}

	public boolean contains(MenuItem item) {
		return menuItems.contains(item);
	}

}
