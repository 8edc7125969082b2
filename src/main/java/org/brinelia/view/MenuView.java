/*
 * Draws a scrollable, animated menu screen on a BaseDisplay and turns touch and key input into
 * scrolling, selection and navigation. Items are painted into an off-screen bitmap (menuImage,
 * through canvas c) that is sized to the display minus a header strip. render copies that bitmap
 * below the header, adds a scrollbar and shadow, then paints the title. nextMenu and previousMenu
 * keep a stack of scroll positions and slide between the old and new picture. Drags scroll
 * directly, and on release a background thread plays fling and bounce-back steps through
 * scrollMenu and checkScroll. sizeChanged must run before drawing, because it creates the canvas
 * and the control images.
 */
package org.brinelia.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.RotateManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.MenuItem;
import org.brinelia.menu.set.OnlineLibraryMenu;
import org.brinelia.objects.Button;
import org.brinelia.utils.Font;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.lanleren.R;

public class MenuView implements Viewable {
	/**
	 * Left cap, stretched middle and right cap of the search bar. search_m is scaled in
	 * createMenuImage so the three pieces span the width minus 15 px on each side.
	 */
	private Bitmap search_m;
	private Bitmap search_l;

	private Bitmap search_r;

	/**
	 * Set by pointerPressed when a touch lands on the left or right half of the button row. They
	 * pick the pressed artwork in renderSearchControl and are read by click.
	 */
	private boolean button1Pressed;

	private boolean button2Pressed;

	/**
	 * Scroll offset and selected index of a menu, saved by nextMenu and restored by previousMenu.
	 */
	class MenuPosition {
		public MenuPosition(int position, int selected) {
			this.position = position;
			this.selected = selected;
		}

		public int position;
		public int selected;
	}

	/**
	 * Button artwork: b_d* is drawn when a button is pressed and b_u* when it is released. _1/_2
	 * are the left button's caps, _3/_4 the right button's caps, and b_d/b_u the stretched
	 * middles.
	 */
	private Bitmap b_d;
	private Bitmap b_d_1;
	private Bitmap b_d_2;
	private Bitmap b_d_3;
	private Bitmap b_d_4;
	private Bitmap b_u;
	private Bitmap b_u_1;
	private Bitmap b_u_2;
	private Bitmap b_u_3;
	private Bitmap b_u_4;

	/**
	 * menuImage is the buffer the menu is painted into through c. prevMenuImage is a copy taken
	 * before a menu switch and slid out during the transition.
	 */
	private Bitmap menuImage;
	private Bitmap prevMenuImage;
	private Canvas c;

	/**
	 * Every drawing and size call goes through display, so setBaseDispaly must run before
	 * sizeChanged.
	 */
	private BaseDisplay display = null;
	private boolean dragging = false;
	private int headerHeight = 0;
	/**
	 * inertion indexes inertionSteps and counts down to -1 as the scroll thread plays each step,
	 * last index first.
	 */
	private int inertion = 0;
	private int[] inertionSteps;
	/**
	 * Keeps the scroll thread looping. pointerPressed, sizeChanged and createMenuImage clear it to
	 * stop a fling.
	 */
	private boolean move = false;
	/**
	 * Stack pushed by nextMenu, popped by previousMenu and cleared by newMenu.
	 */
	private List<MenuPosition> menuPositions = new ArrayList<MenuPosition>();

	private Menu menu;

	private MessageBox messageBox;
	/**
	 * While set, render draws nothing and the pointer handlers return early. pointerPressed still
	 * forwards the press to an open message box first.
	 */
	private boolean freez = false;
	private List<Button> buttons = new ArrayList<Button>();
	/**
	 * True while a scroll thread exists, so startScroll never starts a second one.
	 */
	private boolean running = false;
	private int selectedItem = -1;
	private int prevY;
	/**
	 * Trails prevY by one drag event, so the release velocity in pointerReleased spans the last
	 * drag move.
	 */
	private int prevPrevY;
	private List<Button> allButtons = new ArrayList<Button>();
	private TextPaint headerFont;
	private TextPaint searchFont;
	/**
	 * True during the slide animations; updateMenuItem does nothing meanwhile.
	 */
	private boolean sliding = false;
	private int BG_COLOR = 0xFFCCCCDD;
	private boolean showSearch;
	private boolean showButtons;
	private TextPaint buttonFont;

	/**
	 * Font sizes scale with the icon size, with smaller factors at 160 dpi. For example, an icon
	 * size of 48 gives a 10 px button font and a 14 px search font at 160 dpi, and 14 px and 16 px
	 * otherwise.
	 */
	public MenuView() {
		if (DensityManager.getDPI() == 160) {
			this.buttonFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD,
					(int) (DensityManager.getIconSize() * 0.22));
			this.searchFont = Utils
					.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC,
							(int) (DensityManager.getIconSize() * 0.3));
		} else {
			this.buttonFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD,
					(int) (DensityManager.getIconSize() * 0.3));
			this.searchFont = Utils
					.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC,
							(int) (DensityManager.getIconSize() * 0.35));
		}

		this.searchFont.setColor(0xFF777777);
	}

	/**
	 * Sets the scroll offset so the first item starts below a 20 px margin plus room for the
	 * search bar (74) and the button row (65). With both shown, the offset is 159.
	 */
	private void recalculateItemsHeight() {
		int scroll = 20;

		if (showSearch)
			scroll += 74;

		if (showButtons)
			scroll += 65;

		menu.setScrollY(scroll);
	}

	public void addButton(Button btn) {
		this.allButtons.add(btn);
		this.buttons.add(btn);
	}

	public void freez() {
		this.freez = true;
	}

	public void unfreez() {
		this.freez = false;
	}

	@Override
	public void sizeChanged() throws Exception {
		// Stops any fling first, because the canvas the scroll thread draws into is about to be
		// replaced.
		this.move = false;

		this.headerHeight = DensityManager.getFingerTipSize() / 2;

		headerFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD,
				(int) (this.headerHeight * 0.65));
		headerFont.setColor(Color.WHITE);
		headerFont.setShadowLayer(1, 1, 1, 0xFF111111);

		// Clears the whole display, then rebuilds the off-screen canvas for the new size before
		// anything is drawn into it.
		display.fillRect(0, 0, getWidth(), getHeight(), BG_COLOR);
		createMenuImage(getWidth(), getHeight() - headerHeight);

		if (menu != null)
			menu.setWidth(getWidth());

		updateMenuImage();

		render();

		// Runs after the redraw, so a menu left outside its bounds by the new size springs back
		// into place.
		checkScroll();

		// An open box goes through showMessageBox again, so it is shown on the resized display.
		if (messageBoxOnScreen()) {
			showMessageBox(messageBox);
		}
	}

	private void createMenuImage(int width, int height) {
		this.move = false;
		menuImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		c = new Canvas(menuImage);

		search_l = UI.getImage(R.drawable.search_l);
		search_r = UI.getImage(R.drawable.search_r);
		search_m = UI.getImage(R.drawable.search_m, getWidth() - 30
				- search_l.getWidth() - search_r.getWidth());

		b_u_1 = UI.getImage(R.drawable.b_u_1);
		b_u_2 = UI.getImage(R.drawable.b_u_2);
		b_u_3 = UI.getImage(R.drawable.b_u_3);
		b_u_4 = UI.getImage(R.drawable.b_u_4);

		b_d_1 = UI.getImage(R.drawable.b_d_1);
		b_d_2 = UI.getImage(R.drawable.b_d_2);
		b_d_3 = UI.getImage(R.drawable.b_d_3);
		b_d_4 = UI.getImage(R.drawable.b_d_4);

		// The button middles are stretched so that two buttons fill the width less 15 px per side.
		// At width 480 with 10 px caps, each middle is (480 - 30 - 40) / 2 = 205, giving two 225
		// px buttons across 450 px.
		b_u = UI.getImage(R.drawable.b_u, (getWidth() - 30
				- (b_u_1.getWidth() + b_u_2.getWidth()) * 2) / 2);
		b_d = UI.getImage(R.drawable.b_d, (getWidth() - 30
				- (b_d_1.getWidth() + b_d_2.getWidth()) * 2) / 2);
	}

	public void nextMenu(Menu nextMenu) throws Exception {
		nextMenu(nextMenu, false, false);
	}

	/**
	 * Pushes the current scroll and selection, swaps in nextMenu with nothing selected, and slides
	 * it in from the right over the previous picture.
	 */
	public void nextMenu(Menu nextMenu, boolean showSearch, boolean showButtons)
			throws Exception {
		this.showButtons = showButtons;
		this.showSearch = showSearch;
		// Copies the outgoing picture before updateMenuImage repaints menuImage, because the slide
		// draws both.
		prevMenuImage = Bitmap.createBitmap(menuImage);
		hideMessageBox();

		this.menuPositions.add(new MenuPosition(menu.getScrollY(),
				selectedItem));

		if (menu != null)
			menu.destroy();

		menu = nextMenu;
		selectedItem = -1;
		updateMenuImage();

		moveForward();
	}

	/**
	 * Replaces the menu in place with no animation and no stack change. It keeps the current
	 * scroll offset, or uses 15 when there is no menu yet.
	 */
	public void updateMenu(Menu nextMenu) throws Exception {

		nextMenu.setScrollY(menu == null ? 15 : menu.getScrollY());

		if (menu != null)
			menu.destroy();

		menu = nextMenu;
		updateMenuImage();

		render();
	}

	/**
	 * Replaces the menu without animation or stack change. Drawing is skipped until sizeChanged
	 * has created the canvas, so this can be called before the first layout.
	 */
	public void setMenu(Menu nextMenu, boolean showSearch, boolean showButtons)
			throws Exception {
		if (menu != null)
			menu.destroy();

		menu = nextMenu;
		selectedItem = -1;

		this.showButtons = showButtons;
		this.showSearch = showSearch;
		recalculateItemsHeight();

		if (c != null) {
			updateMenuImage();
			render();
		}
	}

	public void setMenu(Menu nextMenu) throws Exception {
		setMenu(nextMenu, false, false);
	}

	public void previousMenu(Menu previousMenu) throws Exception {
		previousMenu(previousMenu, false, false);
	}

	/**
	 * Pops the last saved position, restores its scroll and selection on previousMenu, and slides
	 * the menu back in from the left. With an empty stack, scroll 0 and index 0 are used, so the
	 * first item is marked selected.
	 */
	public void previousMenu(Menu previousMenu, boolean showSearch,
			boolean showButtons) throws Exception {
		this.showButtons = showButtons;
		this.showSearch = showSearch;

		// Clears the button highlights so the restored picture shows no pressed button.
		button1Pressed = button2Pressed = false;
		prevMenuImage = Bitmap.createBitmap(menuImage);
		hideMessageBox();

		int position = 0;
		int selected = 0;

		if (this.menuPositions.size() - 1 >= 0) {
			position = this.menuPositions.get(this.menuPositions.size() - 1).position;
			selected = this.menuPositions.get(this.menuPositions.size() - 1).selected;
			this.menuPositions.remove(this.menuPositions.size() - 1);
		}

		if (menu != null)
			menu.destroy();

		menu = previousMenu;
		selectedItem = selected;
		menu.setScrollY(position);
		// A saved index of -1 means nothing was selected, so nothing is marked.
		if (selectedItem >= 0)
			previousMenu.getMenuItem(selectedItem).setSelected(true);
		updateMenuImage();

		moveBackward();
	}

	/**
	 * Starts a fresh navigation root: the position stack is dropped and the new menu slides up
	 * from the bottom over the old picture.
	 */
	public void newMenu(Menu newMenu) throws Exception {
		hideMessageBox();
		menuPositions.clear();
		if (menu != null)
			menu.destroy();
		menu = newMenu;
		selectedItem = -1;
		updateMenuImage();
		moveUpward();
	}

	/**
	 * Runs on the calling thread and returns only after the slide ends. Each frame moves x left by
	 * one step, taken from the last index down to 1. It draws the old picture at x minus the width
	 * and the new menu at x, then sleeps animationSpeed ms. The closing render draws the menu at
	 * rest wherever the loop stopped.
	 */
	private void moveForward() throws Exception {
		this.sliding = true;
		int[] steps = Utils.getFastScrollSteps(getWidth());

		int x = getWidth();

		int sleep = SettingsManager.instance.getSettings().animationSpeed;

		for (int i = steps.length - 1; i > 0; i--) {
			x -= steps[i];
			display.drawImage(prevMenuImage, x - getWidth(), headerHeight);
			renderMenu(x, headerHeight);
			renderHeader(x, 0);
			flushGraphics(0, 0, getWidth(), getHeight());

			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
		}

		this.sliding = false;

		render();
	}

	/**
	 * Same scheme as moveForward, but vertical: the menu and header start one menu-image height
	 * down and rise by each step.
	 */
	private void moveUpward() throws Exception {
		this.sliding = true;
		int[] steps = Utils.getFastScrollSteps(menuImage.getHeight());

		int y = menuImage.getHeight();

		int sleep = SettingsManager.instance.getSettings().animationSpeed;

		for (int i = steps.length - 1; i > 0; i--) {
			y -= steps[i];
			renderMenu(0, y + headerHeight);
			renderHeader(0, y);
			flushGraphics(0, 0, getWidth(), getHeight());

			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
		}

		this.sliding = false;

		render();
	}

	/**
	 * Mirror of moveForward: x grows from 0, the old picture moves right and the new menu follows
	 * from one width to its left.
	 */
	private void moveBackward() throws Exception {
		this.sliding = true;
		int[] steps = Utils.getFastScrollSteps(getWidth());
		int x = 0;

		int sleep = SettingsManager.instance.getSettings().animationSpeed;

		for (int i = steps.length - 1; i > 0; i--) {
			x += steps[i];
			display.drawImage(prevMenuImage, x, headerHeight);
			renderMenu(x - getWidth(), headerHeight);
			renderHeader(x - getWidth(), 0);
			flushGraphics(0, 0, getWidth(), getHeight());

			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
		}

		this.sliding = false;

		render();
	}

	/**
	 * Repaints one item into the canvas and flushes only its band, offset by the header. It is
	 * skipped during a message box or a slide, or when the item is not in this menu or lies fully
	 * outside the image.
	 */
	public void updateMenuItem(MenuItem item) throws Exception {
		if (messageBoxOnScreen() || sliding)
			return;
		synchronized (this) {
			if (menu.contains(item)
					&& item.getY() + item.getHeight() > 0
					&& item.getY() < this.menuImage.getHeight()) {
				item.render(c);
				renderMenu(0, headerHeight);
				renderHeader(0, 0);
				flushGraphics(0, item.getY() + headerHeight, getWidth(),
						item.getHeight());
			}
		}
	}

	/**
	 * Clears the canvas and repaints only the items that overlap the image vertically. An empty
	 * menu shows its no-items text instead, if it has one.
	 */
	private void updateMenuImage() throws Exception {
		synchronized (this) {
			c.drawColor(BG_COLOR);

			if (menu != null) {
				if (menu.getMenuItemsSize() > 0) {
					this.renderMenuBaseElements(c);
					for (int i = 0; i < menu.getMenuItemsSize(); i++) {
						MenuItem item = menu.getMenuItem(i);
						if (item.getY() + item.getHeight() > 0
								&& item.getY() < this.menuImage.getHeight())
							item.render(c);
					}
				} else {
					String wargingMessage = menu.getNoItemsText();
					if (wargingMessage != null) {
						TextPaint paint = Utils.getFont(Font.TYPE_DEFAULT,
								Font.STYLE_ITALIC, 20);
						paint.setColor(0xFF555555);

						// The y value is the baseline: half the free height under the header above
						// the text, plus the text size.
						c.drawText(
								wargingMessage,
								(getWidth() - paint.measureText(wargingMessage)) / 2,
								((getHeight() - headerHeight - paint
										.getTextSize()) / 2)
										+ paint.getTextSize(), paint);
					}
				}
			}
		}
	}

	@Override
	public void render() throws Exception {
		this.render(0, 0, getWidth(), getHeight());
	}

	/**
	 * The region arguments only limit the flush; the whole menu and header are always drawn. An
	 * open message box replaces the menu drawing entirely.
	 */
	public void render(int x, int y, int width, int height) throws Exception {
		if (freez)
			return;
		if (messageBox != null) {
			renderMessageBox();
		} else {
			renderMenu(0, headerHeight);
			renderHeader(0, 0);
			display.flushGraphics(x, y, width, height);
		}
	}

	private void renderMessageBox() throws Exception {
		if (messageBox != null)
			messageBox.render(display);
	}

	/**
	 * Copies menuImage to (x, y) and overlays a scrollbar and the top shadow. It then repaints the
	 * search bar and buttons into the canvas for the next copy.
	 */
	private void renderMenu(int x, int y) {
		if (menu != null && menuImage != null) {
			display.drawImage(menuImage, x, y);

			// The thumb length is the image height squared over the menu height. Its offset is
			// -scrollY scaled by the same ratio and clamped to the track. For a 400 px image, a
			// 1000 px menu and scrollY -300, size is 160 and position is 120.
			if (menu.getHeight() > menuImage.getHeight()) {
				int size = menuImage.getHeight() * menuImage.getHeight()
						/ menu.getHeight();
				int position = 0;

				if (menu.getScrollY() != 0) {
					double pos = -menu.getScrollY()
							* ((double) menuImage.getHeight() / menu
									.getHeight());
					position = (int) (pos);

					if (position < 0)
						position = 0;

					if (position + size > menuImage.getHeight())
						position = menuImage.getHeight() - size;
				}

				display.drawImage(UI.getImage("scroll_top"), getWidth() - 4, y
						+ position);
				display.drawImage(UI.getImageHeight("scroll_body", size - 2),
						getWidth() - 5, y + position + 1);
				display.drawImage(UI.getImage("scroll_top"), getWidth() - 4, y
						+ position + size - 1);
			}

			display.drawImage(UI.getImage("shadow", getWidth()), 0, y);
		}

		renderSearchControl();
	}

	/**
	 * The fill ignores x, so only the title text moves during slides. The title is cut to the
	 * width less 10 px and centred vertically using the font size and descent.
	 */
	private void renderHeader(int x, int y) {
		display.fillRect(0, y, getWidth(), headerHeight, 0xFF555555);

		if (menu != null && !"".equals(menu.getTitle())
				&& menu.getTitle() != null) {
			String title = menu.getTitle();

			title = Utils.cutText(title, headerFont, getWidth() - 10);

			display.drawString(title, x + 10, (int) (y + (headerHeight
					- headerFont.getTextSize() + headerFont.getFontMetrics().descent) / 2), headerFont);
		}
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
		// prevY seeds the drag delta, and clearing move stops a running fling.
		prevY = y;
		this.move = false;
		button1Pressed = button2Pressed = false;
		if (messageBox != null) {
			messageBox.pointerPressed(display, x, y);
			return;
		}

		if (freez)
			return;

		// Hit test for the button row in screen coordinates. The row's top is scrollY - 75 plus
		// the header, and its height is b_u_1's height. The left half from x 15 belongs to the
		// first button, and the right half up to width - 15 to the second.
		if (showButtons) {
			int top = menu.getScrollY()
					- (showButtons ? 75 : 0)
					+ headerHeight;

			if (x > 15 && x < getWidth() / 2 && y > top
					&& y < top + b_u_1.getHeight()) {
				this.button1Pressed = true;
				// Redraws the canvas so the pressed artwork shows; the action itself runs in
				// click.
				this.renderMenuBaseElements(c);
				renderMenu(0, headerHeight);
				display.flushGraphics();
				return;
			}

			if (x > getWidth() / 2 && x < getWidth() - 15 && y > top
					&& y < top + b_u_1.getHeight()) {
				this.button2Pressed = true;
				this.renderMenuBaseElements(c);
				renderMenu(0, headerHeight);
				display.flushGraphics();
				return;
			}
		}

		// Otherwise the press goes to a Button. Failing that, it goes to the menu in menu
		// coordinates (y minus the header), and the selected item is flushed on its own before a
		// full render.
		Button btn = getButtonUnderPointer(x, y);

		if (btn != null) {
			btn.press();
			this.render();
			flushGraphics(btn.left, btn.top, btn.getWidth(), btn.getHeight());
		} else {
			menu.pointerPressed(x, y - headerHeight);
			updateMenuImage();
			renderMenu(0, headerHeight);
			if (menu.getSelectedItem() != null)
				flushGraphics(0, menu.getSelectedItem().getY() + headerHeight,
						getWidth(), menu.getSelectedItem().getHeight());
			render();
		}
	}

	private boolean messageBoxOnScreen() {
		return messageBox != null;
	}

	/**
	 * Returns the first button in allButtons whose rectangle, edges included, holds the point, or
	 * null if none does.
	 */
	private Button getButtonUnderPointer(int x, int y) {
		for (Button btn : allButtons) {
			if (x >= btn.left && y >= btn.top && x <= btn.left + btn.getWidth()
					&& y <= btn.top + btn.getHeight()) {
				return btn;
			}
		}
		return null;
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		if (freez)
			return;
		if (messageBox != null) {
			messageBox.pointerDragged(display, x, y);
			return;
		}

		// No scrolling while a Button is held down.
		for (Button button : allButtons) {
			if (button.isPressed())
				return;
		}

		// On the first drag event, the tap selection is dropped and that item repainted, so no
		// highlight travels with the scroll.
		if (!dragging) {
			MenuItem selectedItem = menu.getSelectedItem();
			if (selectedItem != null) {
				menu.deselectAll();
				selectedItem.render(c);
				renderMenu(0, headerHeight);
			}
			dragging = true;
		}
		// Scrolls by the movement since the last event; a drag 12 px down adds 12 to scrollY.
		scrollMenu(y - prevY);

		prevPrevY = prevY;
		prevY = y;
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception {
		// Button highlights are cleared and repainted before the freez and message-box checks.
		button1Pressed = button2Pressed = false;

		if (showButtons)
			renderSearchControl();

		if (freez)
			return;
		if (messageBox != null) {
			messageBox.pointerReleased(display, x, y);
			return;
		}

		for (Button btn : allButtons) {
			if (btn.isPressed()) {
				btn.release();
			}
		}

		menu.deselectAll();

		// A drag ends with a fling from the last drag move and a bounds check. A tap only repaints
		// the menu with nothing selected.
		if (dragging) {
			dragging = false;
			startInertionScroll(y - prevPrevY);
			checkScroll();
		} else {
			updateMenuImage();
			render();
		}

	}

	/**
	 * Dispatch order: search bar, first button, second button, message box, a pressed Button, then
	 * the menu. The search bar's top matches renderSearchControl's, shifted down by the header.
	 */
	@Override
	public void click(int x, int y) throws Exception {
		int top = menu.getScrollY() - 10 - search_l.getHeight()
				- (showButtons ? 75 : 0) + headerHeight;

		if (x > 15 && x < getWidth() - 15 && y > top
				&& y < top + search_l.getHeight()) {
			Brinelia.context.onSearchRequested();
		} else if (button1Pressed) {
			final MenuView currentView = this;

			// Back event for the pushed list: it returns to a fresh online library menu with the
			// search bar and buttons shown.
			Event event = new Event() {

				@Override
				public void execute() throws Exception {
					previousMenu(
							new OnlineLibraryMenu().getMenu(currentView, null),
							true, true);
				}
			};

			// When offline, only a notice is shown and no menu is pushed.
			if (!Brinelia.isOnline()) {
				showNoInternetMessage(this);
			} else {
				nextMenu(new OnlineLibraryMenu().getMenuForBooks(currentView,
						event, I18N.get(R.string.recommended), 0, "name", "asc",
						"recommended", -1));
			}
		} else if (button2Pressed) {
			final MenuView currentView = this;

			Event event = new Event() {
				@Override
				public void execute() throws Exception {
					previousMenu(
							new OnlineLibraryMenu().getMenu(currentView, null),
							true, true);
				}
			};
			if (!Brinelia.isOnline()) {
				showNoInternetMessage(this);
			} else {
				nextMenu(new OnlineLibraryMenu().getMenuForBooks(currentView,
						event, I18N.get(R.string.topReading), 0, "name", "asc",
						"top", -1));
			}

		} else {
			if (messageBox != null) {
				messageBox.click(display, x, y);
				return;
			}

			for (Button btn : allButtons) {
				if (btn.isPressed()) {
					btn.release();
					btn.click();
					render();
					return;
				}
			}
			menuClick(x, y - headerHeight);
		}
	}

	/**
	 * Moves the menu by y, repaints each item overlapping the display height, and refills the gaps
	 * above and below. It then copies the canvas to the display and flushes. Drag handling and the
	 * scroll thread both call this, and the lock on this serialises their canvas drawing with
	 * updateMenuImage and updateMenuItem.
	 */
	private void scrollMenu(int y) throws Exception {
		synchronized (this) {
			if (menu.getMenuItemsSize() == 0)
				return;
			synchronized (this) {
				menu.setScrollY(menu.getScrollY() + y);
				for (int i = 0; i < menu.getMenuItemsSize(); i++) {
					MenuItem menuItem = menu.getMenuItem(i);

					if (menuItem.getY() <= getHeight()
							&& menuItem.getY() + menuItem.getHeight() >= 0)
						menuItem.render(c);
				}

				renderMenuBaseElements(c);

				renderMenu(0, headerHeight);
				display.flushGraphics();
			}
		}
	}

	/**
	 * Starts a bounce when the menu is outside its bounds. The resting offset top is 20 px, plus
	 * the search bar height and 10, plus 65 when buttons show. Up to three cases call
	 * startOverScroll, and the last one wins because each call replaces inertionSteps. A missing
	 * or empty menu is left alone.
	 */
	private void checkScroll() {
		int top = 0;

		if (showSearch)
			top = search_l.getHeight() + 10;

		top += 20 + (showButtons ? 65 : 0);

		if (menu == null || menu.getMenuItemsSize() == 0)
			return;

		if (menu.getHeight() >= menuImage.getHeight()
				|| menu.getScrollY() != top) {
			MenuItem lastItem = menu
					.getMenuItem(menu.getMenuItemsSize() - 1);

			// If there is a gap below the last item, scrollY rises by that gap less the 15 px
			// margin, plus 2. With a 400 px image and the last item ending at 300, the step is 87.
			if (lastItem.getY() + lastItem.getHeight() + 15 < menuImage
					.getHeight()) {
				int step = menuImage.getHeight()
						- (lastItem.getY() + lastItem.getHeight()) - 15 + 2;
				int[] steps = Utils.getFastScrollSteps(step);
				startOverScroll(steps);
			}

			// When the menu is pulled past top it returns there; a scrollY 40 above top passes
			// -40.
			if (menu.getScrollY() > top) {
				int[] steps = Utils.getFastScrollSteps(-menu.getScrollY()
						+ top);
				startOverScroll(steps);
			}

			// A menu shorter than the image settles at scrollY 15.
			if (menuImage.getHeight() > menu.getHeight()
					&& menu.getScrollY() <= 15) {
				int[] steps = Utils.getFastScrollSteps(-menu.getScrollY() + 15);
				startOverScroll(steps);
			}
		}
	}

	/**
	 * Paints background above the first item and below the last, erasing stale pixels from earlier
	 * scroll positions, then redraws the search bar and buttons.
	 */
	private void renderMenuBaseElements(Canvas g) {
		if (menu.getMenuItemsSize() > 0) {
			int firstY = menu.getMenuItem(0).getY();
			MenuItem item = menu.getMenuItem(menu.getMenuItemsSize() - 1);
			int lastMenuItemY = item.getY() + item.getHeight();

			Paint p = new Paint();

			p.setColor(BG_COLOR);
			p.setStyle(Paint.Style.FILL);

			if (firstY > 0)
				g.drawRect(0, 0, getWidth(), firstY, p);

			if (lastMenuItemY < menuImage.getHeight())
				g.drawRect(0, lastMenuItemY, getWidth(), lastMenuItemY
						+ menuImage.getHeight(), p);
		}
		renderSearchControl();
	}

	private void renderSearchControl() {
		if (menu == null)
			return;

		// Both controls sit above the first item and are placed from scrollY, so they scroll with
		// the menu. The search bar sits its height plus 10 px above that, and a further 75 px up
		// when buttons show.
		int top = menu.getScrollY() - search_l.getHeight() - 10
				- (showButtons ? 75 : 0);

		if (showSearch) {
			c.drawBitmap(search_l, 15, top, null);
			c.drawBitmap(search_m, search_l.getWidth() + 15, top, null);
			c.drawBitmap(search_r, search_l.getWidth() + 15
					+ search_m.getWidth(), top, null);

			c.drawText(I18N.get(R.string.search_hint), 25, top
					+ (search_l.getHeight() + searchFont.getTextSize() - searchFont.getFontMetrics().descent) / 2,
					searchFont);
		}

		top = menu.getScrollY() - (showButtons ? 75 : 0);

		if (showButtons) {
			buttonFont.setColor(Color.WHITE);

			// A pressed button uses b_d artwork with no text shadow. A released one uses b_u with
			// a 1 px black shadow and its label moved one pixel up and left.
			if (button1Pressed) {
				buttonFont.setShadowLayer(0, 0, 0, 0);
				c.drawBitmap(b_d_1, 15, top, null);
				c.drawBitmap(b_d, b_d_1.getWidth() + 15, top, null);
				c.drawBitmap(b_d_2, b_d_1.getWidth() + 15 + b_d.getWidth(),
						top, null);
				c.drawText(I18N.get(R.string.recommended),
						(getWidth() / 2 - buttonFont.measureText(I18N
								.get(R.string.recommended))) / 2 + 10, top
								+ (b_d_1.getHeight() + buttonFont.getTextSize() - buttonFont.getFontMetrics().descent) / 2,
								buttonFont);
			} else {
				buttonFont.setShadowLayer(1, 1, 1, Color.BLACK);
				c.drawBitmap(b_u_1, 15, top, null);
				c.drawBitmap(b_u, b_u_1.getWidth() + 15, top, null);
				c.drawBitmap(b_u_2, b_u_1.getWidth() + 15 + b_u.getWidth(),
						top, null);
				c.drawText(I18N.get(R.string.recommended),
						(getWidth() / 2 - buttonFont.measureText(I18N
								.get(R.string.recommended))) / 2 + 9, top
								+ (b_d_1.getHeight() + buttonFont.getTextSize() - buttonFont.getFontMetrics().descent) / 2
								- 1, buttonFont);
			}

			// The second button starts at half the width, with its label centred in the right
			// half.
			int button2Left = getWidth() / 2;

			if (button2Pressed) {
				buttonFont.setShadowLayer(0, 0, 0, 0);

				c.drawBitmap(b_d_3, button2Left, top, null);
				c.drawBitmap(b_d, b_d_3.getWidth() + button2Left, top, null);
				c.drawBitmap(b_d_4,
						b_d_3.getWidth() + button2Left + b_d.getWidth(), top, null);
				c.drawText(I18N.get(R.string.topReading),
						(getWidth() / 2 - buttonFont.measureText(I18N
								.get(R.string.topReading)))
								/ 2 + getWidth() / 2 - 10, top
								+ (b_d_1.getHeight() + buttonFont.getTextSize() - buttonFont.getFontMetrics().descent) / 2,
								buttonFont);
			} else {
				buttonFont.setShadowLayer(1, 1, 1, Color.BLACK);
				c.drawBitmap(b_u_3, button2Left, top, null);
				c.drawBitmap(b_u, b_u_3.getWidth() + button2Left, top, null);
				c.drawBitmap(b_u_4,
						b_u_3.getWidth() + button2Left + b_u.getWidth(), top, null);
				c.drawText(I18N.get(R.string.topReading),
						(getWidth() / 2 - buttonFont.measureText(I18N
								.get(R.string.topReading)))
								/ 2 + getWidth() / 2 - 11, top
								+ (b_d_1.getHeight() + buttonFont.getTextSize() - buttonFont.getFontMetrics().descent) / 2
								- 1, buttonFont);
			}

		}
	}

	private void menuClick(int x, int y) throws Exception {
		menu.click(x, y);
	}

	/**
	 * Back first dismisses an open message box. Otherwise it runs the menu's back event, or asks
	 * about exiting when the menu has none.
	 */
	public void back() throws Exception {
		if (messageBoxOnScreen()) {
			hideMessageBox();
			render();
		} else {
			if (menu.getBackEvent() == null) {
				exitApp();
			} else {
				menu.getBackEvent().execute();
			}
		}
	}

	private void exitApp() throws Exception {
		MessageBox exitApp = new MessageBox(this);
		exitApp.setTitle(I18N.get(R.string.exitApplication));
		exitApp.setText(I18N.get(R.string.exitAppMessage));
		exitApp.setButtonText1(I18N.get(R.string.yes));
		// The Yes button closes the app through the base display.
		exitApp.setButtonClick1(new Event() {
			@Override
			public void execute() throws Exception {
				Brinelia.baseDisplay.closeApp();
			}
		});
		exitApp.setButtonText2(I18N.get(R.string.no));

		showMessageBox(exitApp);

	}

	/**
	 * Builds a decaying fling from the last drag delta: deltas under 5 px are ignored and larger
	 * ones are capped at 35. Each step holds sign × i, and inertion ends at the last index, so the
	 * largest step plays first. For example, -50 becomes -35, giving steps 0..-34 played as -34,
	 * -33, … 0.
	 */
	private void startInertionScroll(int y) {
		if (Math.abs(y) < 5)
			return;

		if (Math.abs(y) > 35) {
			y = (y / Math.abs(y)) * 35;
		}
		inertionSteps = new int[Math.abs(y)];

		for (int i = 0; i < Math.abs(y); i++) {
			inertionSteps[i] = ((y / Math.abs(y)) * i);
			inertion = i;
		}

		startScroll();
	}

	/**
	 * Overscroll steps play from the last index down, the same order as a fling.
	 */
	private void startOverScroll(int[] step) {
		inertionSteps = step;
		inertion = step.length - 1;

		startScroll();
	}

	/**
	 * Starts the background scroll thread unless one is running. A running thread keeps reading
	 * inertionSteps and inertion, so steps set meanwhile take over its motion.
	 */
	private void startScroll() {
		if (running)
			return;

		running = true;

		move = true;

		Runnable runnable = new Runnable() {
			public void run() {
				// Falls back to a 1 ms delay if the settings cannot be read.
				int sleep = 1;

				try {
					sleep = SettingsManager.instance.getSettings().animationSpeed;
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The loop also stops when pointerPressed or sizeChanged clears move, or when a step
				// fails, as it does once the view is hidden. Until then, running stays true, which
				// blocks a second thread.
				while (move == true) {
					try {
						if (menu != null) {
							// The step array may be replaced by a shorter one while this runs, so
							// the index is clamped.
							if (inertion >= (inertionSteps.length))
								inertion = inertionSteps.length - 1;

							scrollMenu(inertionSteps[inertion]);
							inertion--;

							// Each step is followed by a bounds check, which can switch the thread
							// over to bounce-back steps.
							checkScroll();
						}
						if (inertion < 0)
							move = false;
						Thread.sleep(sleep);
					} catch (Exception e) {
						move = false;
					}
				}
				running = false;
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Drops any current box, shows the new one on the display, makes it current and redraws.
	 */
	public void showMessageBox(MessageBox box) throws Exception {
		hideMessageBox();
		box.show(display);
		messageBox = box;
		render();
	}

	@Override
	public void hideMessageBox() throws Exception {
		// Clearing the reference is enough for render to draw the menu again.
		messageBox = null;
		render();
	}

	@Override
	public void setBaseDispaly(BaseDisplay bd) {
		display = bd;
	}

	@Override
	public int getWidth() {
		return display.getDisplayWidth();
	}

	@Override
	public int getHeight() {
		return display.getDisplayHeight();
	}

	@Override
	public void flushGraphics(int x, int y, int width, int height) {
		display.flushGraphics(x, y, width, height);
	}

	/**
	 * getWidth and all drawing need display, so nothing may draw after this until setBaseDispaly
	 * runs again.
	 */
	@Override
	public void hide() {
		display = null;
	}

	@Override
	public void show() throws Exception {
		RotateManager.rotate(0);
		RotateManager.rotate(SettingsManager.instance.getSettings().rotateMenu);
	}

	@Override
	public void ready() {
	}

	/**
	 * A long press on the selected Label shows its hold message. If it has none but its text is
	 * cut off, the box shows the full text plus any comment after a blank line.
	 */
	@Override
	public void hold(int x, int y) throws Exception {
		if (messageBoxOnScreen())
			return;
		MenuItem item = menu.getSelectedItem();
		if (item instanceof Label) {
			Label label = (Label) item;
			if (label.getHoldMessage() != null) {
				MessageBox box = new MessageBox(this);
				box.setTitle(label.getText());
				box.setText(label.getHoldMessage());
				box.setButtonText1("OK");
				this.showMessageBox(box);
			} else if (label.isTextNotFullyVisible()) {
				MessageBox box = new MessageBox(this);
				box.setTitle(label.getText());
				box.setText(label.getText() + (label.getComment() == null ? ""
						: "\n\n" + label.getComment()));
				box.setButtonText1("OK");
				this.showMessageBox(box);
			}
		}
	}

	@Override
	public BaseDisplay getBaseDisplay() {

		return display;
	}

	@Override
	public void keyPressed(int key) throws Exception {
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
	}

	/**
	 * Clears only the first selected item found.
	 */
	public void deselectMenuItem() {
		for (int i = 0; i < menu.getMenuItemsSize(); i++) {
			if (menu.getMenuItem(i).isSelected()) {
				menu.getMenuItem(i).setSelected(false);
				break;
			}
		}
	}

	/**
	 * Shown in place of the online lists when the device is offline.
	 */
	private void showNoInternetMessage(MenuView view) throws Exception {
		MessageBox noInternet = new MessageBox(view);
		noInternet.setTitle(I18N.get(R.string.noInternet));
		noInternet.setText(I18N.get(R.string.noInternetCommonMessage));
		noInternet.setButtonText1("OK");
		view.showMessageBox(noInternet);
	}

}
