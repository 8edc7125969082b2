/*
 * Shows the scrollable bookshelf and turns its touches into navigation and momentum scrolling. A
 * drag scrolls the shelf and tracks the last two pointer positions; on release their difference
 * becomes an inertia speed that a background thread spends step by step. After each step, the
 * shelf is pulled back if it has scrolled past its top or bottom edge. The same thread reads
 * whatever step array is current, so an overscroll correction can replace the inertia while the
 * thread is still running. Taps open the info screen from the logo above the shelf, or a menu or
 * info view for a shelf item; a message box, when shown, takes all input.
 */
package org.brinelia.view;

import android.view.KeyEvent;

import org.brinelia.Brinelia;
import org.brinelia.managers.I18N;
import org.brinelia.menu.Event;
import org.brinelia.menu.set.BookMenu;
import org.brinelia.menu.set.OnlineLibraryMenu;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.components.Bookshelf;
import org.brinelia.view.components.BookshelfItem;
import org.lanleren.R;

public class BookshelfView implements Viewable {

	private BaseDisplay display;
	
	private Bookshelf bookshelf;
	
	/**
	 * prevY is the last pointer y and prevPrevY the one before it; release uses their gap as the
	 * flick speed.
	 */
	private int prevY;
	private int prevPrevY;
	/**
	 * Set false by a new press, which stops a running inertia loop at its next check.
	 */
	private volatile boolean move;
	/**
	 * Guards against starting a second scroll thread while one is running.
	 */
	private volatile boolean running;
	private int[] inertionSteps;
	/**
	 * Index into inertionSteps of the next step; the thread counts it down to zero.
	 */
	private int inertion = 0;
	/**
	 * Largest allowed scrollY; it starts at 0 and grows once the user drags the shelf down past 20
	 * px, leaving room for the logo above it.
	 */
	private int upperLimit = 0;
	private MessageBox messageBox;

	private boolean dragging;

	public BookshelfView(Bookshelf bookshelf) {
		this.bookshelf = bookshelf;
	}
	
	@Override
	public void click(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.click(getBaseDisplay(), x, y);
		} else {
			BookshelfItem item = bookshelf.getItemUnderCursor(x, y);
			int imgWidth = UI.getImage(R.drawable.brinelia_logo_emb).getWidth();
			int imgHeight = UI.getImage(R.drawable.brinelia_logo_emb).getHeight();
			// The logo is centred horizontally and drawn above the shelf's top, so its hit box
			// moves with scrollY, from imgHeight + 20 px above it down to 10 px above it.
			if (x > (getWidth() - imgWidth) / 2 && x < (getWidth() - imgWidth) / 2 + imgWidth && y > bookshelf.scrollY - imgHeight - 20 && y < bookshelf.scrollY - 10) {
				getBaseDisplay().hideFooter();
				InfoView view = new InfoView(this);
				getBaseDisplay().setViewable(view, false, 500);
			} else if (item != null) {
				Event backEvent = new Event() {
					@Override
					public void execute() throws Exception {
						BookshelfView view = Brinelia.getBookshelfView();
						Brinelia.baseDisplay.setViewable(view, false, 500);
					}
				};
				if (item.getBook() == null) {
					MenuView view = new MenuView();
					view.setBaseDispaly(getBaseDisplay());
					view.setMenu(new OnlineLibraryMenu().getMenu(view, new Event() {
						@Override
						public void execute() throws Exception {
							BookshelfView view = Brinelia.getBookshelfView();
							Brinelia.baseDisplay.setViewable(view, false, 500);
						}
					}), true, true);
					getBaseDisplay().setViewable(view, true, 500);
				} else if (item.getBook().onlineBook != null) {
					BookInfoView infoView = new BookInfoView(item.getBook().onlineBook, backEvent);
					// item.y is in shelf coordinates, so adding scrollY gives the on-screen spot
					// the item's bitmap is shown from.
					getBaseDisplay().setViewable(infoView, true, 500, item.getBitmap(), item.x, item.y + bookshelf.scrollY);
				} else {
					MenuView view = new MenuView();
					view.setBaseDispaly(getBaseDisplay());
					view.setMenu(new BookMenu().getBookMenu(view,
							backEvent, item.getBook()));
					getBaseDisplay().setViewable(view, true, 500, item.getBitmap(), item.x, item.y + bookshelf.scrollY);
				}
			}
		}
	}

	@Override
	public BaseDisplay getBaseDisplay() {
		return display;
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
	public void hideMessageBox() throws Exception {
		messageBox = null;
		this.render();
	}

	@Override
	public void hold(int x, int y) throws Exception {
		// A long press is not treated as a drag, so releasing after it starts no inertia.
		dragging = false;
	}

	@Override
	public void keyPressed(int keyCode) throws Exception {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
	}

	private void exitApp() throws Exception {
		MessageBox box = new MessageBox(this);
		box.setTitle(I18N.get(R.string.exitApplication));
		box.setText(I18N.get(R.string.exitAppMessage));
		box.setButtonText1(I18N.get(R.string.yes));
		box.setButtonClick1(new Event() {
			@Override
			public void execute() throws Exception {
				Brinelia.baseDisplay.closeApp();
			}
		});
		box.setButtonText2(I18N.get(R.string.no));
		showMessageBox(box);
	}
	
	public void showMessageBox(MessageBox messageBox) throws Exception {
		hideMessageBox();
		messageBox.show(display);
		this.messageBox = messageBox;
		this.render();
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		if (messageBox == null) {
			dragging = true;
			bookshelf.moveItem(getBaseDisplay(), x, y);
			bookshelf.scroll(getBaseDisplay(), y - prevY);
			prevPrevY = prevY;
			prevY = y;
			if (bookshelf.scrollY > 20) {
				this.upperLimit = UI.getImage(R.drawable.brinelia_logo_emb).getHeight() + 30;
			}
		} else {
			messageBox.pointerDragged(getBaseDisplay(), x, y);
		}
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
		if (messageBox == null) {
			prevY = y;
			move = false;
		} else {
			messageBox.pointerPressed(getBaseDisplay(), x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception {
		if (messageBox == null) {
			if (dragging) {
				startInertionScroll(y - prevPrevY);
				checkScroll();
			}
			dragging = false;
			bookshelf.releaseItem(getBaseDisplay(), x, y);
		} else {
			messageBox.pointerReleased(getBaseDisplay(), x, y);
		}
	}
	
    private void startInertionScroll(int offset) {
    	// Flicks slower than 5 px are ignored and faster ones are capped at 35 px per step.
    	if (Math.abs(offset) < 5) {
    		return;
    	}
    	if (Math.abs(offset) > 35) {
    		offset = (offset / Math.abs(offset)) * 35;
    	}
        // Builds |offset| steps of growing size and starts at the last one, so the speed decays by
        // 1 px per step: an offset of 12 scrolls by 11, 10 and so on down to 0, and -50 is capped
        // to -35, 34 and so on down to 0.
        inertionSteps = new int[Math.abs(offset)];
        for(int i = 0; i < Math.abs(offset); i++){
        	inertionSteps[i] = (offset / Math.abs(offset)) * i;
        	this.inertion = i;
        }
        startScroll();
    }
    
    private void startScroll() {
    	if (running) {
    		return;
    	}
    	running = true;
    	move = true;
        Runnable r = new Runnable(){					
			public void run() {
				while (move) {
					try {
						// Clamped because a shorter step array may have replaced the one this
						// index was counting down.
						if (inertion >= inertionSteps.length) {
							inertion = inertionSteps.length - 1;
						}
						bookshelf.scroll(getBaseDisplay(), inertionSteps[inertion]);
						inertion--;
						// Checked after each step so the shelf is pulled back as soon as momentum
						// carries it past an edge.
						checkScroll();
						if (inertion < 0) {
							move = false;
						}
						Thread.sleep(1);
					} catch (Exception ignored) {
						// A step fails once the view is hidden; show() brings the shelf back in range.
						move = false;
					}
				}
				running = false;
			}        	
        };
        Thread t = new Thread(r);
        t.start();
    }

	private void checkScroll() {
		// A gap below the shelf is closed by scrolling it down; with an 800 px screen, 1000 px
		// shelf and scrollY -300 the bottom is at 700, so it moves 100 px.
		if (bookshelf.getShelfHeight() + bookshelf.scrollY < getHeight()) {
			startOverScroll(Utils.getFastScrollSteps(getHeight() - (bookshelf.getShelfHeight() + bookshelf.scrollY)));
		}
		// Scrolled further down than upperLimit, the shelf is pulled back up by the excess.
		if (bookshelf.scrollY > this.upperLimit) {
			startOverScroll(Utils.getFastScrollSteps(- bookshelf.scrollY + this.upperLimit));
		}
	}

	private void startOverScroll(int[] steps) {
		// Replacing the fields rather than starting a new thread lets an already running loop
		// switch to the correction at its next step.
		inertionSteps = steps;
		inertion = steps.length - 1;
		startScroll();
	}

	@Override
	public void ready() {
		
	}

	@Override
	public void render() throws Exception {
		// While a message box is up only the box is drawn, and the shelf is not redrawn behind it.
		if (messageBox != null) {
			messageBox.render(getBaseDisplay());
		} else {
			bookshelf.render(getBaseDisplay());
			flushGraphics(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}

	@Override
	public void flushGraphics(int x, int y, int width, int height) {
		display.flushGraphics(x, y, width, height);
	}	

	@Override
	public void sizeChanged() throws Exception {
	}

	@Override
	public void hide() {
		display = null;
	}

	@Override
	public void show() throws Exception {
		render();
		// Showing the shelf also pulls it back into range if it was left past an edge.
		checkScroll();
	}
	
}
