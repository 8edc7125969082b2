/*
 * A menu item that cannot be clicked and draws a background band with one line of grey text cut to
 * fit its width. Setting the text or the width recomputes the cut text, so rendering always uses
 * the latest values. Its height is twice the font size.
 */
package org.brinelia.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.Utils;

public class Separator extends MenuItem {

	private String text;
	private String cuttedText;
	private int textWidth;
	/**
	 * The font size is 35 percent of the density manager's icon size.
	 */
	private TextPaint font = Utils.getFont(Font.TYPE_DEFAULT,
			Font.STYLE_NORMAL, (int) (DensityManager.getIconSize() * 0.35));

	public String getText() {
		return text;
	}

	public void setWidth(int width) {
		super.setWidth(width);
		updateCuttedText();
	}

	public void setText(String text) {
		this.text = text;
		updateCuttedText();
	}

	/**
	 * Because the item is not clickable, MenuItem ignores setSelected and never runs a click event
	 * for it.
	 */
	public Separator() {
		setHeight((int) (font.getTextSize() * 2));
		setClickable(false);
	}

	/**
	 * This does not call super.render, so no border, selection or rounded corners are drawn. The
	 * band spans from SHIFT to SHIFT plus getWidth, and the text baseline centres one text height
	 * within the item height.
	 */
	public void render(Canvas c) throws Exception {
		Paint p = new Paint();
		p.setColor(BG_COLOR);
		c.drawRect(SHIFT, getY(), getWidth() + SHIFT, getY() + getHeight(), p);
		font.setColor(0xff666666);
		font.setShadowLayer(2, 0, 0, Color.WHITE);
		if (getText() != null && !"".equals(getText())) {
			c.drawText(cuttedText, SHIFT + 10, getY()
					+ (getHeight() - font.getTextSize()) / 2 + font.getTextSize()
					- font.getFontMetrics().descent, font);
		}
	}

	/**
	 * When the text is null, the previous cut text is kept. The limit of getWidth minus 10 matches
	 * the 10-pixel left inset used in render.
	 */
	private void updateCuttedText() {
		if (text != null) {
			cuttedText = Utils.cutText(text, font, getWidth() - 10);
			textWidth = (int) font.measureText(cuttedText);
		}
	}

}
