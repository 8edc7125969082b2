/*
 * Draws one book as a menu row: a cover thumbnail on the left, the first info line in bold, and
 * further lines or a progress bar below. The constructor fixes the row height from the finger-tip
 * size and works out how many text lines fit. The cover bitmap and the cut text lines are built on
 * first render and kept until notifyChanges clears them. setBook must be called before render.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.Font;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.MenuView;
import org.lanleren.R;

public class BookLabel extends MenuItem {
	/**
	 * Codes for notifyChanges: TEXT drops the cut lines, COVER drops the cached cover, and REDRAW
	 * only asks the view to update.
	 */
	public static final int NOTIFY_REDRAW = 1;
	public static final int NOTIFY_CHANGE_TEXT = 2;
	public static final int NOTIFY_CHANGE_COVER = 3;
	private Book book;
	private Bitmap image;
	private MenuView menuView;
	private int bookCoverWidth;
	private int bookCoverHeight;
	private List<String> lines;
	private int numOfLines = 1;
	private int lineSpace = 1;
	private TextPaint primeFont;
	private TextPaint secondFont;
	
	public BookLabel(MenuView menuView) {
		this.menuView = menuView;
		int h = (int) (DensityManager.getFingerTipSize() * 1.5);
		primeFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (DensityManager.getIconSize() * 0.4));
		secondFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, (int)(DensityManager.getIconSize() * 0.35));
		setHeight(h + 8);
		numOfLines = getNumOfLines();
		// Spreads the height left over after all lines across numOfLines + 1 gaps. With height 68,
		// bold size 20, second size 17 and 3 lines: (68 - 54) / 4 = 3, plus 1 gives 4.
		lineSpace = (int)((getHeight() - (primeFont.getTextSize() + (numOfLines - 1) * secondFont.getTextSize())) / (numOfLines + 1)) + 1;
		bookCoverHeight = (int) (DensityManager.getFingerTipSize() * 1.5);
		// Cover slot keeps a 1 : 1.3 width-to-height ratio.
		bookCoverWidth = (int) (bookCoverHeight / 1.3);
	}
	
	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	@Override
	public boolean isExpandable() {
		return false;
	}
	
	@Override
	public void setWidth(int width) {
		super.setWidth(width);
	}
	
	public void render(Canvas c) throws Exception {
		super.render(c);
		updateCuttedText();
		int shift = 5;
		int w = getWidth() - 5;
		if (isExpandable()) w -= 20;
		// Built once and cached. It is either the book's cover scaled to bookCoverHeight or an
		// image generated from the title.
		if (image == null) {
			Canvas cv = null;
			if (book.getCover() != null && book.getCover().getImage() != null) {
				Bitmap cover = book.getCover().getImage();
				// Keeps the aspect ratio: a 300x450 cover at height 60 becomes 40x60.
				image = Utils.resizeImageHigh(cover, cover.getWidth() * bookCoverHeight / cover.getHeight(), bookCoverHeight);
				cv = new Canvas(image);
			} else {
				image = UI.getBookCover(book.title, bookCoverHeight);
				cv = new Canvas(image);
			}
			Paint p = new Paint();
			p.setColor(0x11000000);
			p.setStyle(Paint.Style.STROKE);
			// The outline and the left-edge shading, one seventh of the width, are painted into
			// the cached bitmap, so they are drawn only once per cache.
			cv.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1, p);
			GradientDrawable dr = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x33000000, 0, 0x33000000, 0}); 
			dr.setBounds(0, 0, image.getWidth() / 7, image.getHeight());
			dr.draw(cv);
		}
		// Centres the image in a box of bookCoverWidth + 6 by bookCoverHeight + 8.
		int x = shift + (bookCoverWidth + 6 - image.getWidth()) / 2;
		int y = getY() + (bookCoverHeight + 8 - image.getHeight()) / 2;
		c.drawBitmap(image, x, y, null);
		Bitmap addImage = null;
		// Status 2 adds the unavailable badge at the cover's bottom-right corner, poking out by 4
		// px.
		if (book.getStatus() == 2) addImage = UI.getImage(R.drawable.unavailable);
		if (addImage != null) c.drawBitmap(addImage, x + image.getWidth() - addImage.getWidth() + 4, y + image.getHeight() - addImage.getHeight() + 4, null);
		shift = shift + bookCoverWidth + 8;
		int topShift = 0;
		int color = 0xFF353535;
		if (isSelected()) color = Color.WHITE;
		String primeString = lines.get(0);
		primeFont.setColor(color);
		topShift = (int) ((getHeight() - (primeFont.getTextSize()) - (getNumOfLines() + 1) * (lines.size() + lineSpace)) / 2f);
		c.drawText(primeString, shift, getY() + topShift + lineSpace + primeFont.getTextSize() - primeFont.getFontMetrics().descent, primeFont);
		if (numOfLines > 1) {
			color = 0xFF636363;
			if (isSelected()) color = 0xFFD2D2D2;
			secondFont.setColor(color);
			int lineShift = (int) (primeFont.getTextSize() + lineSpace * 2);
			// A started book (status 0, progress > 0) shows at most one secondary line, and only
			// when three lines fit, followed by a progress bar. Otherwise every remaining cut line
			// is drawn.
			if (book.getStatus() == 0 && book.getProgress() > 0) {
				if (numOfLines > 2 && lines.size() > 1) {
					String val = lines.get(1);
					c.drawText(val, shift, getY() + topShift + lineShift + secondFont.getTextSize() - secondFont.getFontMetrics().descent, secondFont);
					lineShift += (secondFont.getTextSize() + lineSpace);
				}
				UI.drawProgressBar(c, shift, getY() + lineShift, getWidth() - shift - 8, book.getProgress(), Color.WHITE);
			} else {
				for (int i = 1; i < lines.size(); i++) {
					String val = lines.get(i);
					c.drawText(val, shift, getY() + topShift + lineShift + secondFont.getTextSize() - secondFont.getFontMetrics().descent, secondFont);
					lineShift += (secondFont.getTextSize() + lineSpace);
				}
			}
		}
	}
	
	/**
	 * Starts from the bold line plus 2 px and adds secondary lines of size + 1 while the next one
	 * still ends strictly inside the height. For height 68, bold 20 and second 17: 22 → 40 → 58,
	 * so 3 lines. It must run after the fonts and height are set.
	 */
	private int getNumOfLines() {
		int res = 1;
		int topShift = (int) (primeFont.getTextSize() + 2);
		while (topShift + secondFont.getTextSize() + 1 < getHeight()) {
			topShift += (secondFont.getTextSize() + 1);
			res++;
		}
		return res;
	}
	
	/**
	 * Runs only while lines is null. It takes the first min(numOfLines, info size) info entries,
	 * using the bold font for the first. Each is cut to the row width minus the cover slot and 14
	 * px.
	 */
	public void updateCuttedText() {
		if (lines == null) {
			lines = new ArrayList<String>(numOfLines);
			List<String> info = book.getInfo();
			for (int i = 0; i < (numOfLines > info.size() ? info.size() : numOfLines); i++) {
				String value = info.get(i);
				if (((i + 1) == (numOfLines > info.size() ? info.size() : numOfLines)) && book.rate > 0) {
					if ((i) == 0) {
						lines.add(Utils.cutText(value, primeFont, getWidth() - (bookCoverWidth + 14)));
					} else {
						lines.add(Utils.cutText(value, secondFont, getWidth() - (bookCoverWidth + 14)));
					}
				} else {
					if ((i) == 0) {
						lines.add(Utils.cutText(value, primeFont, getWidth() - (bookCoverWidth + 14)));
					} else {
						lines.add(Utils.cutText(value, secondFont, getWidth() - (bookCoverWidth + 14)));
					}
				}
			}
		}
	}
	
	@Override
	public String toString() {
		return book.title;
	}
	
	public void notifyChanges(int typeOfChanges) throws Exception {
		// Clearing a cache makes the next render rebuild it. The view is asked to update for every
		// code, REDRAW included.
		if (typeOfChanges == NOTIFY_CHANGE_TEXT) lines = null;
		if (typeOfChanges == NOTIFY_CHANGE_COVER) image = null;
		if (menuView != null) menuView.updateMenuItem(this);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
}
