/*
 * Self-drawn display button. The caller sets left and top, a size, and either an image or a text,
 * and calls render on each paint. press, release and toggled decide whether it looks pushed in.
 * isUnderPointer tests a touch point, and click runs onClick when it is set.
 */
package org.brinelia.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import org.brinelia.menu.Event;
import org.brinelia.utils.Font;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.BaseDisplay;
import org.lanleren.R;

/**
 * A button drawn on the display at left, top: an image or a text, on the button_u / button_d
 * background unless flat. A toggled button looks pressed.
 */
public class Button {

	/**
	 * Top-left corner in display pixels, set directly by the owner.
	 */
	public int left;
	public int top;
	public Event onClick;

	private int width;
	private int height;
	private String text;
	private Bitmap image;
	private boolean flat;
	private boolean toggled;
	private boolean pressed;

	public Button() {
	}

	public Button(String text) {
		this.text = text;
	}

	public Button(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * A button without a size yet takes the image's.
	 */
	public void setImage(Bitmap image) {
		this.image = image;
		// The image's size is taken only when both width and height are still zero.
		if (width == 0 && height == 0) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	public boolean isFlat() {
		return flat;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public boolean isToggled() {
		return toggled;
	}

	public void setToggled(boolean toggled) {
		this.toggled = toggled;
	}

	public void press() {
		pressed = true;
	}

	public void release() {
		pressed = false;
	}

	public boolean isPressed() {
		return pressed;
	}

	/**
	 * The edges count as inside.
	 */
	public boolean isUnderPointer(int x, int y) {
		// Inclusive bounds: a button at left 10 with width 40 accepts x from 10 to 50.
		return x >= left && x <= left + width && y >= top && y <= top + height;
	}

	public void click() throws Exception {
		if (onClick != null) {
			onClick.execute();
		}
	}

	public void render(BaseDisplay display) {
		Canvas c = display.getCanvas();
		// A toggled button is drawn like a held one.
		boolean down = pressed || toggled;
		if (!flat) {
			Paint p = new Paint();
			p.setFilterBitmap(true);
			// The background bitmap is stretched over the button's rectangle, with filtering to
			// smooth the scaling.
			c.drawBitmap(UI.getImage(down ? R.drawable.button_d : R.drawable.button_u), null,
					new Rect(left, top, left + width, top + height), p);
		} else if (down) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0x55ffffff);
			// A flat button gets a translucent white rounded highlight, inset by 2 pixels, only
			// while it is down.
			c.drawRoundRect(new RectF(left + 2, top + 2, left + width - 2, top + height - 2), 6, 6, p);
		}
		// A pressed button shows its content a pixel lower and to the right.
		int shift = down ? 1 : 0;
		if (image != null) {
			// The image is centred in the button at its own size, with no scaling.
			display.drawImage(image, left + (width - image.getWidth()) / 2 + shift,
					top + (height - image.getHeight()) / 2 + shift);
		} else if (text != null) {
			// Bold text at 40% of the button height; a 50-pixel button uses size 20.
			TextPaint font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) (height * 0.4));
			font.setColor(Color.WHITE);
			if (!down) {
				// The drop shadow is dropped when down, which makes the text look pressed in.
				font.setShadowLayer(1, 1, 1, Color.BLACK);
			}
			// Cut to fit the width minus 10 pixels, leaving a margin on each side.
			String s = Utils.cutText(text, font, width - 10);
			display.drawString(s, (int) (left + (width - font.measureText(s)) / 2) + shift,
					(int) (top + (height - font.getTextSize()) / 2) + shift, font);
		}
	}
}
