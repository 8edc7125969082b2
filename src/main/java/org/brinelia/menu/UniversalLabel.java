/*
 * A menu item that draws an optional framed icon with an optional overlay icon, a bold prime text
 * wrapped into at most two lines, italic second lines, and an optional coloured badge.
 * textLabelWidth is derived from the item width, the icon slot, the expand arrow and the padding,
 * and whenever any of these changes the text is re-cut. textSpaceHeight measures the text block so
 * render can centre it vertically. Nearly every setter ends with notifyChanges, which passes the
 * item to the MenuView for an update.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;
import org.brinelia.view.MenuView;

public class UniversalLabel extends MenuItem {

	private TextPaint primeTextFont, secondFont, labelFont;
	private Bitmap icon, secondIcon;
	private RenderText primeText;
	private int labelColor = 0xff90b82f;
	private String label;

	/**
	 * Each entry keeps the original text and the version cut to textLabelWidth.
	 */
	private List<RenderText> secondLines = new ArrayList<RenderText>();
	private List<RenderText> primeLines = new ArrayList<RenderText>();

	private int textLabelWidth;
	private int textSpaceHeight;
	private MenuView menuView;
	/**
	 * A value of -1 means no fixed icon slot, so layout uses the icon's own width plus 10.
	 * setIcon(Bitmap, int) sets a fixed slot.
	 */
	private int iconWidth = -1;

	private int padding;

	public int getPadding() {
		return padding;
	}

	/**
	 * Padding shifts the text right and takes the same amount off the text width.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
		updateTextLabelWidth();
		notifyChanges();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		calculateTextSpaceHeight();
		notifyChanges();
	}

	public int getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * If setPrimeText was never called, primeText is null and this throws a NullPointerException.
	 */
	public String getPrimeText() {
		return primeText.text;
	}

	/**
	 * The lines are built before the height is calculated, because textSpaceHeight counts the
	 * prime lines.
	 */
	public void setPrimeText(String text) {
		primeText = new RenderText(text);
		updatePrimeLines();
		calculateTextSpaceHeight();
		notifyChanges();
	}

	public Bitmap getSecondIcon() {
		return secondIcon;
	}

	public void setSecondIcon(Bitmap secondIcon) {
		this.secondIcon = secondIcon;
		notifyChanges();
	}

	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * An icon taller than the item height minus 6 is silently ignored and the old icon is kept. A
	 * null icon throws here.
	 */
	public void setIcon(Bitmap icon) {
		if (icon.getHeight() <= (getMenuItemHeight() - 6)) {
			this.icon = icon;
			updateTextLabelWidth();
			notifyChanges();
		}
	}

	/**
	 * This fits the icon into a slot of maxWidth minus 20 and at most the item height minus 6,
	 * keeping the aspect ratio. For example, with maxWidth 100, an item height of 46 and a 120x60
	 * icon, the slot is 80 wide, the height limit 40 gives 80x40, and the icon is resized to that.
	 * Icons already within the box are kept as they are.
	 */
	public void setIcon(Bitmap icon, int maxWidth) {
		if (icon != null) {
			maxWidth -= 20;
			int height = icon.getHeight();
			int width = icon.getWidth();
			if (height > (getMenuItemHeight() - 6)) {
				height = getMenuItemHeight() - 6;
				width = icon.getWidth() * height / icon.getHeight();
			}
			if (width > maxWidth) {
				width = maxWidth;
				height = icon.getHeight() * width / icon.getWidth();
			}
			iconWidth = maxWidth;
			if ((icon.getWidth() <= width) && (icon.getHeight() <= height)) {
				this.icon = icon;
			} else {
				this.icon = Utils.resizeImageHigh(icon, width, height);
			}
			updateTextLabelWidth();
			notifyChanges();
		}
	}

	/**
	 * All three font sizes scale with the density manager's icon size.
	 */
	public UniversalLabel(MenuView menuView) {
		this.menuView = menuView;
		primeTextFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD,
				(int) (DensityManager.getIconSize() * 0.3));
		secondFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC,
				(int) (DensityManager.getIconSize() * 0.25));

		labelFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD,
				(int) (DensityManager.getIconSize() * 0.25));
		labelFont.setColor(Color.WHITE);
	}

	public void setExpandable(boolean expandable) {
		super.setExpandable(expandable);
		updateTextLabelWidth();
		notifyChanges();
	}

	public void setWidth(int width) {
		super.setWidth(width);
		updateTextLabelWidth();
		notifyChanges();
	}

	/**
	 * For example, with an item width of 480 the usable width is 480 - 30 = 450, which gives 420.
	 * An 80-pixel icon slot leaves 340, the expand arrow takes 24 more to leave 316, and zero
	 * padding leaves 316.
	 */
	protected void updateTextLabelWidth() {
		textLabelWidth = getWidth() - 30;
		if (icon != null) {
			textLabelWidth -= (iconWidth > 0) ? iconWidth : (icon.getWidth() + 10);
		}
		if (isExpandable()) {
			textLabelWidth -= 24;
		}
		textLabelWidth -= padding;
		updateAllText();
	}

	/**
	 * Prime lines exist only after setPrimeText, so this check also avoids dereferencing a null
	 * primeText.
	 */
	private void updateAllText() {
		if (primeLines.size() > 0) {
			updatePrimeLines();
			calculateTextSpaceHeight();
		}
		for (int i = 0; i < secondLines.size(); i++) {
			updateRenderText(secondLines.get(i), secondFont);
		}
	}

	/**
	 * The text splits on single spaces and breaks at most once, at the first word that pushes the
	 * running width past textLabelWidth minus 10. All remaining words go on line two. An empty
	 * prime text gives one empty line.
	 */
	private void updatePrimeLines() {
		primeLines = new ArrayList<RenderText>();
		List<String> lines = new ArrayList<String>();
		String[] words = primeText.text.split(" ");
		int textWidth = 0;
		StringBuffer sb = new StringBuffer();
		for (String word : words) {
			textWidth += (int) primeTextFont.measureText((sb.length() > 0) ? " " + word : word);
			if ((textWidth > textLabelWidth - 10) && (lines.size() == 0) && (sb.length() > 0)) {
				lines.add(sb.toString());
				textWidth = 0;
				sb = new StringBuffer();
				sb.append(word);
			} else {
				sb.append(((sb.length() > 0) ? " " + word : word));
			}
		}
		lines.add(sb.toString());
		// Each line is cut to fit the width, which changes only a first word too wide for it and a
		// long second line
		for (int i = 0; (i < lines.size()) && (i < 2); i++) {
			RenderText rt = new RenderText(lines.get(i));
			updateRenderText(rt, primeTextFont);
			primeLines.add(rt);
		}
	}

	/**
	 * After the base background and border, this draws the icon, then the prime lines, then the
	 * second lines, then the badge, moving x to the right past the icon slot.
	 */
	public void render(Canvas c) throws Exception {
		super.render(c);
		int shift = SHIFT + 10;

		// Draw icon
		if (icon != null) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.FILL);
			// The icon is centred vertically in the height without the separator line, and
			// horizontally within the slot when one is set.
			int iconY = (getMenuItemHeight() - icon.getHeight()) / 2;
			int iconX = 0;
			if (iconWidth > 0) {
				iconX = (iconWidth - icon.getWidth()) / 2;
			}
			iconY += getY();
			// A blurred black rectangle behind the icon, starting 4 pixels below its top, gives
			// the icon a shadow.
			p.setShadowLayer(10, 0, 0, 0xaa000000);
			c.drawRect(iconX + shift, iconY + 4, iconX + shift + icon.getWidth(), iconY + icon.getHeight(), p);
			c.drawBitmap(icon, shift + iconX, iconY, null);
			if (secondIcon != null) {
				c.drawBitmap(secondIcon, shift + iconX + icon.getWidth() - secondIcon.getWidth(), iconY
						+ icon.getHeight() - secondIcon.getHeight(), null);
			}
			// A light top and left edge and a dark bottom and right edge give the icon a bevel.
			Paint f = new Paint();
			f.setColor(0x77ffffff);
			c.drawLine(iconX + shift + 1, iconY, iconX + shift + icon.getWidth(), iconY, f);
			c.drawLine(iconX + shift, iconY, iconX + shift, iconY + icon.getHeight(), f);
			f.setColor(0x77555555);
			c.drawLine(iconX + shift, iconY + icon.getHeight(), iconX + shift + icon.getWidth(), iconY
					+ icon.getHeight(), f);
			c.drawLine(iconX + shift + icon.getWidth(), iconY, iconX + shift + icon.getWidth(), iconY
					+ icon.getHeight(), f);
			shift += ((iconWidth > 0) ? iconWidth : icon.getWidth()) + 10;
		}

		// Text labels
		int shiftY = (int) ((getMenuItemHeight() - textSpaceHeight) / 2 + primeTextFont.getTextSize() / 4);
		// The colour is set on every render because the selected state can change between frames.
		if (isSelected()) {
			primeTextFont.setColor(Color.WHITE);
		} else {
			primeTextFont.setColor(0xff353535);
		}
		shift += padding;
		if (primeText != null) {
			if (primeLines.size() > 0) {
				c.drawText(primeLines.get(0).renderText, shift, getY() + shiftY + primeTextFont.getTextSize()
						- primeTextFont.getFontMetrics().descent, primeTextFont);
			}
			if (primeLines.size() > 1) {
				shiftY += (primeTextFont.getTextSize() + primeTextFont.getTextSize() / 4);
				c.drawText(primeLines.get(1).renderText, shift, getY() + shiftY + primeTextFont.getTextSize()
						- primeTextFont.getFontMetrics().descent, primeTextFont);
			}
		}

		if (isSelected()) {
			secondFont.setColor(0xffd2d2d2);
		} else {
			secondFont.setColor(0xff636363);
		}

		// This always moves down by one prime line, so the second lines start below the prime
		// text.
		shiftY += (primeTextFont.getTextSize() + primeTextFont.getTextSize() / 4);

		for (RenderText line : secondLines) {
			c.drawText(line.renderText, shift, getY() + shiftY + secondFont.getTextSize()
					- secondFont.getFontMetrics().descent, secondFont);
			shiftY += (secondFont.getTextSize() + secondFont.getTextSize() / 4);
			// Drawing stops once the next line's top would reach the item height.
			if (shiftY >= getMenuItemHeight()) {
				break;
			}
		}

		// The badge sits at the bottom right: x is getWidth minus 10 minus the label width, and y
		// is 20 plus the font size above the item bottom. Its rounded box adds 6 pixels of padding
		// on each side.
		if (label != null) {
			Paint p = new Paint();
			p.setColor(labelColor);
			shift = (int) (getWidth() - 10 - labelFont.measureText(label));
			shiftY = (int) (getHeight() - 20 - labelFont.getTextSize());
			c.drawRoundRect(new RectF(shift, getY() + shiftY, shift + labelFont.measureText(label) + 12, getY()
					+ shiftY + 6 + labelFont.getTextSize()), 4, 4, p);
			c.drawText(label, shift + 6, getY() + 4 + shiftY + labelFont.getTextSize()
					- labelFont.getFontMetrics().descent, labelFont);
		}
	}

	/**
	 * The height starts at a quarter of the prime font size and adds 1.25 font sizes for each
	 * prime line. Second lines are added until one would push the total past the item height minus
	 * a quarter of the second font size; that line is taken back and counting stops. With a prime
	 * size of 30 and one line, the result is 7 + 37.5, stored as 44.
	 */
	private void calculateTextSpaceHeight() {
		textSpaceHeight = (int) (primeTextFont.getTextSize() / 4);
		if (primeText != null) {
			textSpaceHeight += (primeTextFont.getTextSize() + primeTextFont.getTextSize() / 4) * primeLines.size();
		}
		for (int i = 0; i < secondLines.size(); i++) {
			textSpaceHeight += (secondFont.getTextSize() + secondFont.getTextSize() / 4);
			if (textSpaceHeight > getHeight() - secondFont.getTextSize() / 4) {
				textSpaceHeight -= (secondFont.getTextSize() + secondFont.getTextSize() / 4);
				break;
			}
		}
		if (label != null) {
			textSpaceHeight += labelFont.getTextSize() + labelFont.getTextSize() / 4;
		}
	}

	/**
	 * Prime lines and second lines are cut to the same textLabelWidth.
	 */
	public void updateRenderText(RenderText text, TextPaint font) {
		if ((text == null) || (text.text == null))
			return;
		text.renderText = Utils.cutText(text.text, font, textLabelWidth);
	}

	/**
	 * A null line is ignored.
	 */
	public void addSecondLine(String line) {
		if (line != null) {
			RenderText text = new RenderText(line);
			updateRenderText(text, secondFont);
			secondLines.add(text);
			calculateTextSpaceHeight();
			notifyChanges();
		}
	}

	public void clearLines() {
		secondLines.clear();
		calculateTextSpaceHeight();
		notifyChanges();
	}

	/**
	 * Exceptions from the view are printed and swallowed, so setters never fail here. Without a
	 * view, nothing happens.
	 */
	public void notifyChanges() {
		if (menuView != null) {
			try {
				menuView.updateMenuItem(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * text holds the source string and renderText holds the version cut to width. The two start
	 * out equal.
	 */
	class RenderText {
		public RenderText(String text) {
			this.text = text;
			this.renderText = text;
		}

		public String text;
		public String renderText;
	}

}
