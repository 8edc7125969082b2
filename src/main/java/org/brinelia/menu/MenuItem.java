package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.UI;

/**
 * Base for menu rows. Menu sets y, width and the first/last flags. The flags shape the rounded
 * card that groups neighbouring rows.
 */
public abstract class MenuItem {

	private boolean selected;
	private boolean expandable;
	private boolean clickable = true;
	private Event clickEvent;
	private Menu menu;
	public int SHIFT = 15;

	private int y;
	public int BG_COLOR = 0xffCCCCDD;

	/**
	 * The width field is the full menu width. getWidth() returns it minus SHIFT on both sides:
	 * width 480 with SHIFT 15 gives 450.
	 */
	private int height = DensityManager.getFingerTipSize(), width;
	private String holdMessage;

	private boolean first;
	private boolean last;

	/**
	 * Method to know is the element first in the list menu
	 */
	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * Method to know is the element last in the list menu
	 */
	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	/**
	 * Text that is shown as hold animation message box.
	 */
	public String getHoldMessage() {
		return holdMessage;
	}

	/**
	 * Text that is shown as hold animation message box.
	 */
	public void setHoldMessage(String holdMessage) {
		this.holdMessage = holdMessage;
	}

	protected boolean isClickable() {
		return clickable;
	}

	protected void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * Get the menu this menu item is contained in
	 */
	public Menu getMenu() {
		return menu;
	}

	/**
	 * Set the menu the item is contained in
	 */
	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	/**
	 * Event that handles the click on a menu item
	 */
	public Event getClickEvent() {
		return clickEvent;
	}

	/**
	 * Set the event that handles the click on a menu item.
	 */
	public void setClickEvent(Event event) {
		this.clickEvent = event;
	}

	/**
	 * Method to know is the menu item expandable
	 */
	public boolean isExpandable() {
		return expandable;
	}

	/**
	 * Method to set the menu item expandable. It adds an arrow.
	 */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	/**
	 * Method to know is the menu item selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * The method sets the menu item as selected, if the item is clickable.
	 */
	public void setSelected(boolean selected) {
		// Non-clickable items, such as a Separator, never change state. The menu must be set
		// first, which addMenuItem does. Even a deselect registers this item as the menu's
		// selected item.
		if (isClickable()) {
			menu.setSelectedItem(this);
			this.selected = selected;
		}
	}

	/**
	 * The current Y position at the screen. It is set by the menu when
	 * scrolling.
	 */
	public int getY() {
		return y;
	}

	/**
	 * To set the Y location at the screen.
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Returns the menu item height without the separator line
	 */
	protected int getMenuItemHeight() {
		return height;
	}

	/**
	 * Height of the element including the separator line. Use it when
	 * rendering instead of getMenuItemHeight
	 */
	public int getHeight() {
		return height + 1;
	}

	/**
	 * Method to set the menu item height
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns the width of the Item.
	 */
	public int getWidth() {
		return width - (SHIFT * 2);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Method to render the MenuItem
	 */
	public void render(Canvas c) throws Exception {
		c.save();
		// The clip covers this row's band, including the 1px divider below height.
		c.clipRect(0, getY(), width, getY() + getHeight());
		Paint p = new Paint();
		p.setColor(BG_COLOR);
		c.drawRect(0, getY(), width, getY() + height, p);
		if (isSelected()) {
			// Drops the band clip so the rounded clipPath alone bounds the selection bitmap. The
			// band clip is restored again for the border pass.
			c.restore();
			c.save();
			Path clipPath = new Path();
			if (isFirst() && isLast()) {
				clipPath.addRoundRect(new RectF(SHIFT + 1, getY() + 1, width
						- SHIFT - 1, getY() + getHeight() - 1), 10, 10,
						Path.Direction.CW);
			} else if (isLast()) {
				// The rect reaches 20px above the row, so its top rounded corners fall outside the
				// drawn bitmap. Only the bottom corners appear round.
				clipPath.addRoundRect(new RectF(SHIFT + 1, getY() - 20, width
						- SHIFT - 1, getY() + getHeight() - 1), 10, 10,
						Path.Direction.CW);
			} else if (isFirst()) {
				clipPath.addRoundRect(new RectF(SHIFT + 1, getY() + 1, width
						- SHIFT - 1, getY() + getHeight() + 20), 10, 10,
						Path.Direction.CW);
			} else {
				clipPath.addRoundRect(new RectF(SHIFT + 1, getY() - 20, width
						- SHIFT - 1, getY() + getHeight() + 20), 10, 10,
						Path.Direction.CW);
			}
			c.clipPath(clipPath);
			c.drawBitmap(UI.getSelection(width - (SHIFT * 2) - 2, height),
					SHIFT + 1, getY(), null);
			c.restore();
			c.save();
			c.clipRect(0, getY(), width, getY() + getHeight());
		} else {
			// When not selected, the card is filled white first, and the grey stroke below is
			// drawn over it.
			p.setColor(Color.WHITE);
			drawBorder(c, p);
		}
		p.setColor(0xffAAAAAA);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		p.setAntiAlias(true);
		drawBorder(c, p);
		p.setAntiAlias(false);
		if (!isLast()) {
			// The divider sits at y + height, in the extra pixel that getHeight() adds. The last
			// row of a group has none.
			c.drawLine(SHIFT, getY() + height, width - SHIFT, getY() + height, p);
		}
		if (isExpandable()) {
			Bitmap icon;
			if (isSelected()) {
				icon = UI.getImage("arrow_h");
			} else {
				icon = UI.getImage("arrow");
			}
			// The arrow is right-aligned 22px in from the full width and centred vertically.
			c.drawBitmap(icon, width - icon.getWidth() - 22, getY()
					+ ((getHeight() - icon.getHeight()) / 2), null);
		}
		c.restore();
	}

	private void drawBorder(Canvas c, Paint p) {
		if (isFirst() && isLast()) {
			c.drawRoundRect(new RectF(SHIFT + 1, getY() + 1, width - SHIFT - 1,
					getY() + height), 10, 10, p);
		} else if (isLast()) {
			c.drawRoundRect(new RectF(SHIFT + 1, getY() - 20, width - SHIFT - 1,
					getY() + height), 10, 10, p);
		} else if (isFirst()) {
			c.drawRoundRect(new RectF(SHIFT + 1, getY() + 1, width - SHIFT - 1,
					getY() + height + 20), 10, 10, p);
		} else {
			// Middle rows use a plain rect that overshoots by 3px at top and bottom. Those strokes
			// fall outside the clip, so only the side edges show.
			c.drawRect(SHIFT + 1, getY() - 3, width - SHIFT - 1, getY()
					+ height + 3, p);
		}
	}

	/**
	 * Called when the item is pressed. Does nothing by default.
	 */
	public void press() {

	}

	/**
	 * Clicks the item. Runs the click event if the item is clickable.
	 */
	public void click(int x, int y) throws Exception {
		if (getClickEvent() != null && isClickable()) {
			getClickEvent().execute();
		}
	}

	/**
	 * Scrolls the title. Does nothing by default.
	 */
	public void scrollTitle() {

	}

	/**
	 * Reset the title to the original start position. Does nothing by default.
	 */
	public void resetTitle() {

	}

	/**
	 * Clear all the resources of the object.
	 */
	public void destroy() {

	}

}
