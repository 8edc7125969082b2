/*
 * Hosts a reader's open book on one screen: it lays out the page renderer with a bottom status
 * bar, and routes each touch and key to whichever layer is on top. The layers are checked as
 * message box, then selection menu (twister), then word selector, then toolbar, with the page
 * itself last. A long press on a word either follows its link or starts a selection, and a second
 * long press opens the selection menu, whose actions (copy, share, quote, wiki, search) read the
 * renderer's selected text. Closing returns to the previous view and restores the menu rotation.
 */
package org.brinelia.view;

import android.text.InputType;
import android.view.KeyEvent;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.brinelia.Brinelia;
import org.brinelia.components.Word;
import org.brinelia.managers.I18N;
import org.brinelia.managers.RotateManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.managers.TextSearchManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.ReturnEvent;
import org.brinelia.objects.Button;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.components.BookViewStatus;
import org.brinelia.view.components.InputDialog;
import org.brinelia.view.components.InputDialogEvent;
import org.brinelia.view.components.ToolBar;
import org.brinelia.view.components.ToolBarSet;
import org.brinelia.view.components.Twister;
import org.brinelia.view.components.TwisterMenuSet;
import org.brinelia.view.selector.Selector;
import org.lanleren.R;

public class BookView implements Viewable {

	private BaseDisplay display;

	/**
	 * Draws the book and owns paging, selection, search state and the read position; every input
	 * the top layer does not take ends up here.
	 */
	private BookSourceRenderer renderer;

	private Viewable previousView;

	private Event closeEvent;

	private MessageBox messageBox;

	/**
	 * Created in sizeChanged, so it stays null until the first size change and status calls below
	 * are skipped or guarded until then.
	 */
	private BookViewStatus status;

	private ToolBar toolbar;

	/**
	 * While non-null, pointer press, drag and release are swallowed, and only click reaches it.
	 */
	private Twister twister;

	private Selector selector;

	public BookView(BookSourceRenderer renderer, Viewable previousView,
			Event closeEvent) {
		this.renderer = renderer;
		this.previousView = previousView;
		this.closeEvent = closeEvent;
	}

	@Override
	public void sizeChanged() throws Exception {
		// The status bar sits along the bottom edge and the renderer gets the remaining height; on
		// an 800 px display with a 40 px bar the page is 760 px tall.
		status = new BookViewStatus(display, getWidth(), BookViewStatus.STATUS_SMALL);
		status.x = 0;
		status.y = getHeight() - status.height;
		int bookViewHeight = getHeight() - status.height;
		// Dropping the toolbar avoids keeping one sized for the old width.
		toolbar = null;
		renderer.setWidth(getWidth());
		renderer.setHeight(bookViewHeight);
		// Resizing changes the layout, so the renderer is moved back to its stored first line
		// before drawing.
		renderer.restoreFirstLine();
		renderStatusBar();
		renderer.render();
		renderStatusBar();
		if (messageBoxOnScreen()) {
			showMessageBox(messageBox);
		}
		display.flushGraphics();
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerPressed(display, x, y);
		} else if (twister != null) {
			// nothing
		} else if (selector != null) {
			renderer.render();
			status.flush();
			selector.pointerPressed(x, y);
			selector.render(display);
			display.flushGraphics();
		} else if (toolbar != null) {
			toolbar.pointerPressed(x, y);
			toolbar.render();
			// Only the toolbar strip at the top is flushed, because the page under it has not
			// changed.
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		} else {
			renderer.pointerPressed(x, y);
			renderStatusBar();
			display.flushGraphics();
		}
	}

	public void renderStatusBar() throws Exception {
		if (status != null) {
			// When the renderer reports the bar may not be drawn, it is cleared so no stale
			// percentage stays visible.
			if (renderer.canRenderStatusBar()) {
				status.setReadPosition(getPercentPosition());
				status.render();
			} else {
				status.clear();
			}
		}
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerDragged(display, x, y);
		} else if (twister != null) {
			// nothing
		} else if (selector != null) {
			renderer.render();
			status.flush();
			selector.pointerDraged(x, y);
			selector.render(display);
			display.flushGraphics();
		} else if (toolbar != null) {
			toolbar.pointerDragged(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		} else {
			renderer.pointerDragged(x, y);
			if (status != null) {
				status.flush();
			}
			display.flushGraphics();
		}
	}

	@Override
	public void pointerReleased(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerReleased(display, x, y);
		} else if (twister != null) {
			// nothing
		} else if (selector != null) {
			renderer.render();
			status.flush();
			selector.setSelectedWords(renderer.getFirstSelectedWord(),
					renderer.getLastSelectedWord());
			selector.render(display);
			display.flushGraphics();
		} else if (toolbar != null) {
			toolbar.pointerReleased(x, y);
			toolbar.render();
			display.flushGraphics(0, 0, getWidth(), toolbar.height);
		} else {
			renderer.pointerReleased(x, y);
			renderStatusBar();
			display.flushGraphics();
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}

	@Override
	public void show() throws Exception {
		try {
			// A rotation failure closes the book and then rethrows through close.
			RotateManager.rotate(SettingsManager.instance.getSettings().rotateBook);
		} catch (Exception e) {
			close(e);
		}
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

	@Override
	public void click(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.click(display, x, y);
		} else if (twister != null) {
			twister.click(x, y);
		} else if (selector != null) {
			renderer.render();
			status.flush();
			selector.click(x, y);
			selector.render(display);
			display.flushGraphics();
		} else if (toolbar != null) {
			// A tap inside the toolbar strip goes to the toolbar, while a tap anywhere below it
			// dismisses the toolbar.
			if (y < toolbar.height) {
				toolbar.click(x, y);
				// Checked again because a toolbar action such as rotate calls hideToolbar and
				// leaves toolbar null.
				if (toolbar != null) {
					toolbar.render();
					flushGraphics(0, 0, getWidth(), toolbar.height);
				}
			} else {
				hideToolbar();
			}
		} else {
			renderer.click(x, y);
		}
	}
	
	private void showToolbar() throws Exception {
		toolbar = new ToolBar(display);
		toolbar.setWidth(getWidth());
		toolbar.newSet(ToolBarSet.getBaseSet(this));
		toolbar.render();
		display.flushGraphics();
	}
	
	public void hideToolbar() throws Exception {
		toolbar = null;
		renderer.flush();
		display.flushGraphics();
	}
	
	/**
	 * Requires an open toolbar; call only while toolbar is non-null.
	 */
	public void newToolbarMenu(List<Button> buttons) throws Exception {
		toolbar.nextSet(buttons);
	}

	@Override
	public void hold(int x, int y) throws Exception {
		// Long presses do nothing while a message box, selection menu or toolbar is open.
		if (messageBox != null || twister != null || toolbar != null) {

		} else if (selector == null) {
			final Word word = renderer.getWordForPointer(x, y);
			if (word != null) {
				if (word.link != null) {
					word.selected = true;
					renderer.render();
					fastRender();
					display.flushGraphics();
					// Web links open outside the app; any other href is an in-book jump run as a
					// long operation, and the word's highlight is cleared after the jump.
					if (word.link.href.contains("http://") || word.link.href.contains("https://")) {
						Brinelia.openURL(word.link.href);
						word.selected = false;
					} else {
						display.executeLongoperation(new ReturnEvent() {
							@Override
							public Object execute() throws Exception {
								renderer.jumpTo(word.link);
								fastRender();
								display.flushGraphics();
								word.selected = false;
								return null;
							}
						});
					}
				} else {
					word.selected = true;
					// A long press on a plain word starts a selection at that word; a later long
					// press with the selector open falls to the else branch and shows the
					// selection menu at the pointer.
					selector = new Selector(this, word);
					renderer.render();
					selector.render(display);
					display.flushGraphics();
				}
			}
		} else {
			fastRender();
			display.flushGraphics();
			twister = new Twister(this);
			twister.showMenu(TwisterMenuSet.getSelectionMenu(this), null, x, y);
		}
	}

	private String getSelectedText() throws Exception {
		return renderer.getSelectedText();
	}

	public void keyReleased(int keyCode) {

	}

	@Override
	public BaseDisplay getBaseDisplay() {
		return display;
	}

	private double getPercentPosition() {
		// The renderer gives a fraction of the book, so 0.25 becomes 25.0 for the status bar.
		return renderer.getPercentValueOfPosition(renderer.getReadPosition()) * 100;
	}

	@Override
	public void keyPressed(int keyCode) throws Exception {
		// The back key closes one layer per press, innermost first: the
		// selection, then the text search, then the toolbar, then the message box. The book itself
		// closes only when none of these is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selector != null || twister != null) {
				hideSelectedMenu();
				render();
				display.flushGraphics();
			} else {
				if (renderer.isInTextSearchMode()) {
					renderer.stopSearch();
					render();
					display.flushGraphics();
				} else if (toolbar != null) {
					hideToolbar();
				} else if (messageBoxOnScreen()) {
					hideMessageBox();
					display.flushGraphics();
				} else {
					close(null);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (toolbar == null) {
				showToolbar();
			} else {
				hideToolbar();
			}
		} else {
			renderer.keyPressed(keyCode);
		}
	}

	/**
	 * Pass null for a normal close; a non-null exception is rethrown only after the previous view
	 * is back, so the reader is not left on a broken book screen.
	 */
	public void close(Exception e) throws Exception {
		try {
			Brinelia.baseDisplay.setViewable(previousView, true, 500);
			Brinelia.baseDisplay.showFooter();
			RotateManager.rotate(SettingsManager.instance.getSettings().rotateMenu);
			if (closeEvent != null) {
				closeEvent.execute();
			}
		} catch (Exception ex) {
			System.out.println(ex);
		}
		if (e != null) {
			throw e;
		}
	}

	public void changeMode(int mode) throws Exception {
		renderer.changeMode(mode);
		// The new paging mode is saved to settings so later books open in it too.
		SettingsManager.instance.getSettings().pagingMode = mode;
		SettingsManager.instance.saveSettings();
	}

	public void addBookmark() throws Exception {
		renderer.addBookmark();
	}

	public void changeStyle() throws Exception {
		renderer.changeStyle();
	}

	public void selectRange(float x1, float y1, float x2, float y2, int state)
			throws Exception {
		renderer.selectRange(x1, y1, x2, y2, state);
	}

	@Override
	public void render() throws Exception {
		if (display != null) {
			// The page and status bar are flushed first, so an open message box is drawn on top of
			// them.
			fastRender();
			renderMessageBox();
		}
	}

	private void renderMessageBox() throws Exception {
		if (messageBox != null) {
			messageBox.render(display);
		}
	}

	public void fastRender() {
		renderer.flush();
		if (status != null) {
			status.flush();
		}
	}

	public void hideSelectedMenu() throws Exception {
		// Clears the selection menu and the selector together, since the menu acts on the
		// selector's words.
		twister = null;
		selector = null;
		renderer.deselectAll();
		renderer.render();
	}

	public void shareSelection() throws Exception {
		Brinelia.share(renderer.getBook().title, getSelectedText());
	}

	public void copySelectedtext() throws Exception {
		Brinelia.copyToClipboard(getSelectedText());
	}

	public void saveQuote() throws Exception {
		// The quote is stored against the position of the first selected word.
		renderer.getBook().addQuote(getSelectedText(), renderer.getFirstSelectedWord().position);
	}

	public void openInWiki() throws Exception {
		String language = renderer.getBook().lang;
		String url = "http://" + Locale.getDefault().getLanguage() + ".wikipedia.org/wiki/";
		// The book's own language picks the wiki edition when it is set and not blank; otherwise
		// the device language is used, so a book with lang "de" goes to the de edition.
		if (language != null && !language.trim().equals("")) {
			url = "http://" + language + ".wikipedia.org/wiki/";
		}
		String selectedText = getSelectedText();
		// URLEncoder turns the text into a query-safe form, for example a space becomes "+".
		Brinelia.openURL(url + URLEncoder.encode(selectedText));
	}

	public void search() throws Exception {
		String selectedText = getSelectedText();
		final BookView view = this;
		// The dialog is prefilled with the current selection, so a selected word can be searched
		// with one confirm.
		InputDialog.showDialog(I18N.get(R.string.search), I18N.get(R.string.inputValue),
				selectedText, InputType.TYPE_CLASS_TEXT, new InputDialogEvent() {
					@Override
					public void execute(String value) throws Exception {
						// The toolbar is hidden on every answer, including an empty one, which
						// only closes it.
						hideToolbar();
						if (value != null && !"".equals(value)) {
							TextSearchManager manager = new TextSearchManager();
							// The query is lower-cased before searching, and the no-results
							// message shows that lower-cased form.
							SearchResult result = manager.search(renderer.getBook(),
									value.toLowerCase().toCharArray());
							if (result.hasResults()) {
								renderer.setSearchResult(result);
								renderer.render();
								display.flushGraphics();
							} else {
								MessageBox messageBox = new MessageBox(view);
								messageBox.setTitle(I18N.get(R.string.noResultsFund));
								messageBox.setText(I18N.get(R.string.noResultsFundFor,
										value.toLowerCase()));
								messageBox.setButtonText1("OK");
								showMessageBox(messageBox);
							}
						}
					}
				});
	}	

	@Override
	public void ready() {
	}

	public void showMessageBox(MessageBox messageBox) throws Exception {
		// Any box already open is dropped first, so only one message box is shown at a time.
		hideMessageBox();
		messageBox.show(display);
		this.messageBox = messageBox;
		render();
	}

	@Override
	public void hideMessageBox() throws Exception {
		messageBox = null;
		render();
	}

	private boolean messageBoxOnScreen() {
		return messageBox != null;
	}

	public void rotate(int pos) throws Exception {
		// The toolbar is hidden first; click relies on this by checking toolbar again after a
		// toolbar action.
		hideToolbar();
		// The chosen orientation is saved as the book rotation, which show applies the next time a
		// book opens.
		SettingsManager.instance.getSettings().rotateBook = pos;
		SettingsManager.instance.saveSettings();
		RotateManager.rotate(pos);
	}

}
