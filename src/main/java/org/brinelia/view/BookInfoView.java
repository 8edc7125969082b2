/*
 * Shows the details page for one online book: title and authors at the top right, the cover at the
 * top left, one action button under the title, and a description panel filling the lower part. The
 * constructor picks the button's action from the book's state: buy, read or download. Buying leads
 * into a download, and finishing a download turns the button into a read button. While a download
 * runs, progress is painted over the button area, and back asks for confirmation first. When a
 * message box is set, it takes all input and drawing until it is cleared. A display must be
 * supplied through setBaseDispaly, and show must run before render, since show loads the button
 * images that rendering needs.
 */
package org.brinelia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.KeyEvent;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.DownloadManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.IconExtractor;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.BrineliaServer;
import org.brinelia.menu.Event;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Button;
import org.brinelia.objects.IStyle;
import org.brinelia.objects.OnlineBook;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.ProgressChangedEvent;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.utils.Font;
import org.brinelia.utils.Gradient;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.lanleren.R;

/**
 * Input and drawing reach this class through the Viewable overrides below, and all of them work
 * through the display field.
 */
public class BookInfoView extends Activity implements Viewable {
	/**
	 * This is null after hide and until setBaseDispaly is called. Every drawing call, and getWidth
	 * and getHeight, dereference it.
	 */
	private BaseDisplay display;

	private OnlineBook onlineBook;
	private SimpleSourceRenderer annotationText;

	/**
	 * The u and d bitmaps are the released and pressed button pieces: left cap, stretched middle
	 * and right cap. They are loaded in show, and renderButton reads them.
	 */
	private Bitmap button_l_u;
	private Bitmap button_r_u;
	private Bitmap button_l_d;
	private Bitmap button_r_d;
	private Bitmap button_u;
	private Bitmap button_d;

	/**
	 * Fill colour for the page and the title. It is also used to erase the button area before a
	 * progress bar is drawn.
	 */
	private final int BG_COLOR = 0xffcccccc;
	private SimpleSourceRenderer titleText;
	private Bitmap cover;
	/**
	 * A single paint shared by every button render; renderButton rewrites its colour and shadow
	 * each time. Its text size is 0.09 inch, converted to pixels.
	 */
	private TextPaint buttonFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) DensityManager
			.getPixelsForInch((float) 0.09));
	private Button button;
	private MessageBox messageBox;
	private BookStyle descStyle;
	/**
	 * Set only when a press lands inside the description's bounds, so that the matching drag and
	 * release events go to that renderer.
	 */
	private boolean annotationPressed;
	private Event viewInfoBackEvent;
	/**
	 * True from the purchase callback or downloadBook until progress reports 100. While it is set,
	 * clicks on the button are ignored, releases don't redraw the button, and back asks before
	 * leaving.
	 */
	private boolean downloading;

	/**
	 * Every branch leaves a button. An unpurchased book priced 4.99 gets a buy button showing that
	 * price. A price of 0.005 counts as free, because it is below 0.01. A purchased or free book
	 * gets read if the library already has it, otherwise download.
	 */
	public BookInfoView(OnlineBook b, Event viewInfoBackEvent) {
		onlineBook = b;
		this.viewInfoBackEvent = viewInfoBackEvent;
		descStyle = new BookStyle("", new IStyle(3, 6, 6, 25, 3),
				new BookFont("__serif", 0xff555555, 0.8f, false, false, false, false, 0));
		if (!b.purchased && !(b.price.floatValue() < 0.01)) {
			button = new Button(I18N.get(R.string.buyWithPrice) + " (" + Utils.getCurrencyString(b.price.floatValue()) + ")");
			button.onClick = new Event() {

				@Override
				public void execute() throws Exception {
					// The online check comes first. An unauthorized user gets the login dialog,
					// whose callback retries the same action after login.
					if (Brinelia.isOnline()) {
						if (BrineliaServer.isUserAuthorized()) {
							buyBook(onlineBook);
						}
						else {
							UserDialogs.showLoginDialog(new Event() {

								@Override
								public void execute() throws Exception {
									buyBook(onlineBook);
								}
							});
						}
					}
					else {
						showNoInternetMessage();
					}
				}
			};
		}
		else if (LibraryManager.instance.hasBook(onlineBook)) {
			createReadButton();
		}
		else {
			button = new Button(I18N.get(R.string.download));
			button.onClick = new Event() {

				@Override
				public void execute() throws Exception {
					if (Brinelia.isOnline()) {
						if (BrineliaServer.isUserAuthorized()) {
							downloadBook(onlineBook);
						}
						else {
							UserDialogs.showLoginDialog(new Event() {

								@Override
								public void execute() throws Exception {
									downloadBook(onlineBook);
								}
							});
						}
					}
					else {
						showNoInternetMessage();
					}
				}
			};
		}
	}

	/**
	 * The purchase request gets an item built from the price. Its callback marks the download as
	 * running, registers the purchase with the server by book id, and then starts the download.
	 */
	private void buyBook(final OnlineBook onlineBook) {
		Brinelia.context.requestPurchase(Utils.generatePurchaseItem(onlineBook.price), new Event() {

			@Override
			public void execute() throws Exception {
				downloading = true;
				BrineliaServer.buyBook(onlineBook.id);
				downloadBook(onlineBook);
			}
		});
	}

	/**
	 * A one-button notice, shown through showMessageBox, so it takes over input until it is
	 * dismissed.
	 */
	private void showNoInternetMessage() throws Exception {
		MessageBox box = new MessageBox(this);
		box.setTitle(I18N.get(R.string.noInternet));
		box.setText(I18N.get(R.string.noInternetCommonMessage));
		box.setButtonText1("OK");
		showMessageBox(box);
	}

	/**
	 * An existing button is relabelled rather than replaced, so it keeps the bounds set by
	 * renderButton. Releasing it clears any pressed look left from the download click.
	 */
	private void createReadButton() {
		if (button == null) {
			button = new Button(I18N.get(R.string.read));
		}
		else {
			button.setText(I18N.get(R.string.read));
		}
		button.release();
		button.onClick = new Event() {

			@Override
			public void execute() throws Exception {
				// Opens the library copy, records it as the last read book, and switches to a
				// BookView that gets this page as its second argument.
				Book book = LibraryManager.instance.getBookForOnlineBook(onlineBook);
				LibraryManager.instance.setLastReadBook(book);
				Brinelia.baseDisplay.hideFooter();
				BookSourceRenderer bookRenderer = new BookSourceRenderer(getBaseDisplay(), book, null);
				BookView bookView = new BookView(bookRenderer, BookInfoView.this, null);
				button.release();
				Brinelia.baseDisplay.setViewable(bookView, true, 500);
			}
		};
	}

	/**
	 * Only acts while downloading. It erases the button rectangle and draws the bar across it,
	 * inset by one pixel on each side. The flushed area is one pixel wider and taller than the
	 * button.
	 */
	private void showProgress(int progress) {
		if (downloading) {
			display.fillRect(button.left, button.top, button.getWidth(), button.getHeight(), BG_COLOR);
			UI.drawProgressBar(display.getCanvas(), button.left + 1, button.top + button.getHeight() / 2 - 6,
					button.getWidth() - 2, progress, BG_COLOR);
			display.flushGraphics(button.left, button.top, button.getWidth() + 1, button.getHeight() + 1);
		}
	}

	/**
	 * Creates a library Book from the online entry and hooks its progress. It adds the book to the
	 * library and then queues it in DownloadManager. A failure in the library add is only printed,
	 * and the book is still queued.
	 */
	private void downloadBook(OnlineBook onlineBook) {
		downloading = true;
		Book book = new Book(onlineBook);
		book.onlineBook = null;
		book.progressChangedEvent = new ProgressChangedEvent() {

			@Override
			public void progress(float p) {
				showProgress((int) p);
				// Only a report of exactly 100 ends the download state. It swaps in the read
				// button and repaints it.
				if (p == 100) {
					downloading = false;
					try {
						createReadButton();
						renderButton();
						display.flushGraphics();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		try {
			LibraryManager.instance.addBook(book);
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		button.release();
		display.flushGraphics();
		DownloadManager.instance.addBook(book);
	}

	@Override
	public void sizeChanged() throws Exception {
		show();
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerPressed(display, x, y);
		}
		else if (button != null && button.isUnderPointer(x, y)) {
			button.press();
			renderButton();
			display.flushGraphics();
		}
		else if (annotationText != null && (x >= annotationText.getLeft())
				&& (x <= (annotationText.getLeft() + annotationText.getWidth()))
				&& (y >= annotationText.getTop())
				&& (y <= (annotationText.getTop() + annotationText.getHeight()))) {
			annotationText.pointerPressed(x, y);
			annotationPressed = true;
		}
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.pointerDragged(display, x, y);
		}
		else if (annotationPressed) {
			annotationText.pointerDragged(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (messageBox != null) {
			try {
				messageBox.pointerReleased(display, x, y);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			if (annotationPressed) {
				try {
					annotationText.pointerReleased(x, y);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				annotationPressed = false;
			}
			if (button != null && button.isPressed() && !downloading) {
				button.release();
				renderButton();
				display.flushGraphics();
			}
		}
	}

	@Override
	public void hide() {
		display = null;
	}

	@Override
	public void setBaseDispaly(BaseDisplay bd) {
		display = bd;
	}

	@Override
	public void show() throws Exception {
		// load button images
		button_l_u = UI.getImage(R.drawable.button_l_u);
		button_r_u = UI.getImage(R.drawable.button_r_u);
		button_l_d = UI.getImage(R.drawable.button_l_d);
		button_r_d = UI.getImage(R.drawable.button_r_d);

		int buttonWidth = getWidth() - getWidth() / 3 - button_l_u.getWidth() * 2 - 40;

		button_u = UI.getImage(R.drawable.button_u, buttonWidth);
		button_d = UI.getImage(R.drawable.button_d, buttonWidth);

		display.drawImage(Gradient.gradientBox(0xFFEEEEEE, 0xFFCCCCCC, getWidth(), getHeight(), 0),
				0, 0);

		String text = getTitleStringForBook(onlineBook);

		BookFont font = new BookFont("__serif", Color.DKGRAY, 0.75f, false, false, false, false,
				0);
		BookStyle style = new BookStyle("", new IStyle(1, 5, 5, 0, 2), font);
		titleText = new SimpleSourceRenderer(display, new StringSource(text, style));
		titleText.setBgColor(BG_COLOR);
		// The title starts at a third of the width plus 20 and runs to the right edge.
		titleText.setWidth(getWidth() - getWidth() / 3 - 20);
		titleText.setHeight(getHeight() / 3);
		titleText.setTop(20);
		titleText.setLeft(getWidth() / 3 + 20);

		render();

	}

	/**
	 * Uses the server cover or a bundled asset, and falls back to a cover generated from the
	 * title. An oversized image is scaled with its aspect ratio kept. For a 600x400 image in a
	 * 150x200 box, it is first scaled to 300x200 by height, then to 150x100 by width. If loading
	 * leaves cover null, nothing is drawn.
	 */
	private void loadCover(int coverWidth, int coverHeight) {
		try {
			IconExtractor.clearQueue();
			Bitmap img;
			if (onlineBook.isFromServer) {
				img = IconExtractor.getImage(BrineliaServer.getCoverHrefForBookById(onlineBook.id));
			}
			else {
				img = IconExtractor.getImage("assets:library/" + onlineBook.id + ".png");
			}
			if (img == null) {
				img = UI.getBookCover(onlineBook.title, coverHeight);
			}
			if (img != null) {
				if (img.getWidth() <= coverWidth && img.getHeight() <= coverHeight) {
					cover = img;
				}
				else {
					int w = img.getWidth();
					int h = img.getHeight();
					if (img.getHeight() > coverHeight) {
						h = coverHeight;
						w = img.getWidth() * h / img.getHeight();
					}
					if (w > coverWidth) {
						w = coverWidth;
						h = img.getHeight() * w / img.getWidth();
					}
					cover = Utils.resizeImageHigh(img, w, h);
				}
				display.flushGraphics();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (cover != null) {
			renderCover();
		}
	}

	/**
	 * The cover box is a third of each dimension minus 10, and the cleared area is a third plus
	 * 20. The image is centred in the box with a 15-pixel offset, over a shadowed black rectangle.
	 * Light lines on the top and left and dark lines on the bottom and right give it a bevel. When
	 * there is no cover yet, it loads one, and loadCover calls back here once it is set.
	 */
	private void renderCover() {
		// draw cover
		int coverWidth = getWidth() / 3 - 10;
		int coverHeight = getHeight() / 3 - 10;
		if (cover != null) {
			Paint p = new Paint();
			p.setColor(BG_COLOR);
			p.setStyle(Paint.Style.FILL);
			display.getCanvas().drawRect(0, 0, getWidth() / 3 + 20, getHeight() / 3 + 20, p);

			p.setColor(Color.BLACK);
			int x = (coverWidth - cover.getWidth()) / 2 + 15;
			int y = (coverHeight - cover.getHeight()) / 2 + 15;
			p.setShadowLayer(10, 0, 0, 0xaa000000);
			display.getCanvas().drawRect(x, y, x + cover.getWidth(), y + cover.getHeight(), p);
			display.getCanvas().drawBitmap(cover, x, y, null);

			Paint f = new Paint();
			f.setColor(0x77FFFFFF);
			f.setStrokeWidth(3);
			display.getCanvas().drawLine(x + 1, y, x + cover.getWidth(), y, f);
			display.getCanvas().drawLine(x, y, x, y + cover.getHeight(), f);
			f.setColor(0x77555555);
			display.getCanvas().drawLine(x, y + cover.getHeight(), x + cover.getWidth(), y + cover.getHeight(), f);
			display.getCanvas().drawLine(x + cover.getWidth(), y, x + cover.getWidth(), y + cover.getHeight(), f);

			flushGraphics(0, 0, getWidth() / 3 + 20, getHeight() / 3 + 20);
		}
		else {
			loadCover(coverWidth, coverHeight);
		}
	}

	/**
	 * Title in bold and authors in italic, each in its own paragraph inside an outer one. Null
	 * fields are left out, and the values go into the markup as they are.
	 */
	private String getTitleStringForBook(OnlineBook b) {
		StringBuffer sb = new StringBuffer();
		sb.append("<p>");
		if (b.title != null) {
			sb.append("<p><b>" + b.title + "</b></p>");
		}
		if (b.authors != null) {
			sb.append("<p><i>" + b.authors + "</i></p>");
		}
		sb.append("</p>");
		return sb.toString();
	}

	@Override
	public void render() throws Exception {
		if (messageBox != null) {
			messageBox.render(display);
		}
		else {
			display.fillRect(0, 0, getWidth(), getHeight(), BG_COLOR);
			titleText.render();
			renderAnnotation();
			renderButton();
			renderCover();
			flushGraphics(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Places the button so its bottom sits at a third of the height. It stores the bounds used by
	 * isUnderPointer and showProgress. The pressed look moves the text down and right by one pixel
	 * and drops the shadow. It does not flush, so its callers do.
	 */
	private void renderButton() {
		int x = getWidth() / 3 + 20;
		int y = getHeight() / 3 - button_u.getHeight();
		button.left = x;
		button.top = y;
		int buttonWidth = button_l_u.getWidth() * 2 + button_u.getWidth();
		button.setWidth(buttonWidth);
		button.setHeight(button_u.getHeight());

		String buttonText = button.getText();

		float textWidth = buttonFont.measureText(buttonText);
		int textX = (int) (x + (buttonWidth - textWidth) / 2);
		int textY = (int) (y + (button_u.getHeight() - buttonFont.getTextSize()) / 2);

		if (button.isPressed()) {
			display.drawImage(button_l_d, x, y);
			display.drawImage(button_d, button_l_d.getWidth() + x, y);
			display.drawImage(button_r_d, button_l_d.getWidth() + x + button_d.getWidth(), y);

			textX++;
			textY++;

			buttonFont.setColor(Color.WHITE);
			buttonFont.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
		else {
			display.drawImage(button_l_u, x, y);
			display.drawImage(button_u, button_l_u.getWidth() + x, y);
			display.drawImage(button_r_u, button_l_u.getWidth() + x + button_u.getWidth(), y);

			buttonFont.setShadowLayer(1, 1, 1, Color.BLACK);
			buttonFont.setColor(Color.WHITE);
		}
		display.drawString(buttonText, textX, textY, buttonFont);
	}

	/**
	 * A null or empty description shows the localized no-description text. A new renderer is built
	 * on each call. The white panel spans from a third of the height plus 30 to 15 pixels above
	 * the bottom. The text is inset 20 pixels inside it and ends at the height minus 40.
	 */
	private void renderAnnotation() throws Exception {
		String annotation;
		if (onlineBook.description == null || "".equals(onlineBook.description)) {
			annotation = I18N.get(R.string.noDescription);
		}
		else {
			annotation = onlineBook.description;
		}
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		getBaseDisplay().getCanvas().drawRoundRect(
				new RectF(15, getHeight() / 3 + 30, getWidth() - 15, getHeight() - 15), 10, 10, p);
		p.setColor(0xff999999);
		p.setStrokeWidth(2);
		p.setStyle(Paint.Style.STROKE);
		getBaseDisplay().getCanvas().drawRoundRect(
				new RectF(15, getHeight() / 3 + 30, getWidth() - 15, getHeight() - 15), 10, 10, p);

		annotationText = new SimpleSourceRenderer(display, new StringSource("<p>" + annotation + "</p>", descStyle));
		annotationText.setBgColor(Color.WHITE);
		annotationText.setHeight(getHeight() - getHeight() / 3 - 90);
		annotationText.setTop(getHeight() / 3 + 50);
		annotationText.setLeft(35);
		annotationText.setWidth(getWidth() - 70);
		annotationText.render();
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
	public void keyPressed(int keyCode) throws Exception {
		// During a download, back asks for confirmation, and Yes removes
		// the book from the library before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (downloading) {
				MessageBox box = new MessageBox(this);
				box.setTitle(I18N.get(R.string.cancelDownload));
				box.setText(I18N.get(R.string.cancelDownloadMessage));
				box.setButtonText1(I18N.get(R.string.yes));
				box.setButtonClick1(new Event() {

					@Override
					public void execute() throws Exception {
						LibraryManager.instance
								.removeBook(LibraryManager.instance.getBookForOnlineBook(onlineBook), false);
						viewInfoBackEvent.execute();
					}
				});
				box.setButtonText2(I18N.get(R.string.no));
				showMessageBox(box);
			}
			else {
				viewInfoBackEvent.execute();
			}
		}
	}

	/**
	 * Key releases are ignored.
	 */
	public void keyReleased(int keyCode) {

	}

	/**
	 * Any earlier box is cleared and the page redrawn first. Then the new box is shown and the
	 * page rendered again, so the box draws over it.
	 */
	public void showMessageBox(MessageBox mb) throws Exception {
		hideMessageBox();
		mb.show(display);
		messageBox = mb;
		render();
	}

	/**
	 * Draws the box only when one is set.
	 */
	private void renderMessageBox() throws Exception {
		if (messageBox != null) {
			messageBox.render(display);
		}
	}

	@Override
	public void click(int x, int y) throws Exception {
		if (messageBox != null) {
			messageBox.click(display, x, y);
		}
		else if (!downloading && button != null && button.isUnderPointer(x, y)) {
			button.click();
		}
	}

	@Override
	public void hideMessageBox() {
		messageBox = null;
		try {
			render();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public BaseDisplay getBaseDisplay() {
		return display;
	}

	@Override
	public void hold(int x, int y) {

	}

	@Override
	public void ready() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
