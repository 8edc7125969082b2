/*
 * A menu row with a bold text line and an optional italic comment under it. An icon with an
 * optional corner badge, or a coloured square, can sit in front. Text and comment are cut to
 * textLabelWidth on demand and cached until setText or setComment clear them. setWidth, setIcon
 * and setExpandable recompute that width.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;

public class Label extends MenuItem {
	private String text;
	private String comment;
	public int padding;
	private Bitmap icon;
	private Bitmap secondIcon;
	private float rate;
	/**
	 * Boxed so that null means no colour square.
	 */
	private Integer colorBox;
	private String cuttedText;
	private String cuttedComment;
	public int labelColor = 0xFF353535;
	/**
	 * Horizontal room left for text after the padding, the icon and the expand arrow.
	 */
	private int textLabelWidth;
	private int textFontHeight = 0;
	private int commentFontHeight = 0;
	private int lineSpacing;
	private TextPaint textFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int)(DensityManager.getIconSize() * 0.3));
	private TextPaint commentFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, (int)(DensityManager.getIconSize() * 0.25));
	
	public Label() {
		textFontHeight = (int) textFont.getTextSize();
		commentFontHeight = (int) commentFont.getTextSize();
		// Taken from the height at construction; later height changes do not update it.
		lineSpacing = (getHeight() - (textFontHeight + commentFontHeight)) / 5;
	}

	public Bitmap getSecondIcon() {
		return secondIcon;
	}
	
	public void setSecondIcon(Bitmap secondIcon) {
		this.secondIcon = secondIcon;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getColorBox() {
		return colorBox;
	}

	public void setColorBox(int colorBox) {
		this.colorBox = colorBox;
	}
	
	public int getTextLabelWidth() {
		return textLabelWidth;
	}

	public void setTextLabelWidth(int textLabelWidth) {
		this.textLabelWidth = textLabelWidth;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.cuttedText = null;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
		this.cuttedComment = null;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		// Rows under 38 px ignore the icon but still recompute the text width.
		if (getHeight() >= 38) this.icon = icon;
		updateTextLabelWidth();
	}
	
	public void setExpandable(boolean expandable) {
		super.setExpandable(expandable);
		updateTextLabelWidth();
	}
	
	public void setWidth(int width) {
		super.setWidth(width);
		updateTextLabelWidth();
	}	
	
	protected void updateTextLabelWidth() {
		// Example: width 300, padding 0, a 32 px icon and expandable gives 300 - 20 - 42 - 24 =
		// 214.
		int w = getWidth() - 20 - padding;
		if (icon != null) w = w - (icon.getWidth() + 10);
		if (isExpandable()) w -= 24;
		setTextLabelWidth(w);
	}
	
	public void render(Canvas c) throws Exception {
		// Cutting first makes sure the cached strings exist before drawing.
		updateCuttedText();
		super.render(c);
		int shift = 15 + padding + SHIFT;
		// The icon takes precedence over the colour box; either one moves the text right by its
		// width plus 10.
		if (icon != null || colorBox != null) {
			if (icon != null) {
				int y = (getMenuItemHeight() - icon.getHeight()) / 2;
				c.drawBitmap(icon, shift, getY() + y, null);
				if (secondIcon != null) {
					c.drawBitmap(secondIcon, shift + icon.getWidth() - secondIcon.getWidth(), getY() + y + icon.getHeight() - secondIcon.getHeight(), null);
				}
				shift += icon.getWidth() + 10;
			} else if (colorBox != null) {
				int h = (int) (getHeight() * 0.8);
				int y = (getMenuItemHeight() - h) / 2;
				Paint p = new Paint();
				p.setStyle(Paint.Style.FILL);
				p.setColor(colorBox);
				p.setAntiAlias(true);
				c.drawRoundRect(new RectF(shift, getY() + y, shift + h, getY() + y + h), 4, 4, p);
				p.setStyle(Paint.Style.STROKE);
				p.setColor(0xFF555555);
				c.drawRoundRect(new RectF(shift, getY() + y, shift + h, getY() + y + h), 4, 4, p);
				shift += h + 10;
			}
		}
		int topShift = 0;
		if (getComment() != null && !"".equals(getComment())) {
			// Vertically centres either the text, spacing and comment as one block, or the text
			// line alone.
			topShift = (int) ((getMenuItemHeight() - (textFont.getTextSize() + lineSpacing + commentFont.getTextSize())) / 2f);
		} else {
			topShift = (int) ((getMenuItemHeight() - textFont.getTextSize()) / 2f);
		}
		int color = labelColor;
		if (isSelected()) color = Color.WHITE;
		textFont.setColor(color);
		// The baseline is the top plus the text size minus the descent, so descenders end at the
		// line's bottom edge.
		if (cuttedText != null) c.drawText(cuttedText, shift, getY() + topShift + textFont.getTextSize() - textFont.getFontMetrics().descent, textFont);
		if (getComment() != null && !"".equals(getComment())) {
			topShift += (textFont.getTextSize() + lineSpacing);
			color = 0xFF737373;
			if (isSelected()) color = 0xFFD2D2D2;
			commentFont.setColor(color);
			c.drawText(cuttedComment, shift, getY() + topShift + commentFont.getTextSize() - commentFont.getFontMetrics().descent, commentFont);
		}
	}

	/**
	 * Cuts only when a source string exists and its cached copy is null. setWidth does not clear
	 * the cache, so the width must be final before the first cut.
	 */
	public void updateCuttedText() {
		if (getText() != null && cuttedText == null) cuttedText = Utils.cutText(getText(), textFont, getTextLabelWidth());
		if (getComment() != null && cuttedComment == null) cuttedComment = Utils.cutText(getComment(), commentFont, getTextLabelWidth());
	}
	
	public String toString() {
		return getText() + " " + getComment();
	}
	
	public boolean isTextNotFullyVisible() {
		// For non-null text this is true until the text has been cut, since cuttedText starts
		// null.
		return !getText().equals(cuttedText) || (getComment() != null && !getComment().equals(cuttedComment));
	}
	
	public boolean isScrollable() {
		return !text.equals(cuttedText);
	}
}
