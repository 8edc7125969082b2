/*
 * Draws a centered modal dialog on a Viewable: an optional title, a message laid out by a
 * SimpleSourceRenderer, and up to two buttons with Event handlers. setText must run before
 * setButtonText or show, because both measure the renderer it creates. show plays a zoom-in
 * animation from the center and places the renderer, and render then draws frame, title, buttons
 * and message. Pointer and key methods forward input to the renderer or the buttons. A click or
 * enter runs the chosen handler and then asks the view to hide the box.
 */
package org.brinelia.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import org.brinelia.managers.DensityManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Event;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Button;
import org.brinelia.objects.IStyle;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.Viewable;

public class MessageBox {
	private SimpleSourceRenderer mr;
	private TextPaint titleFont;
	private Bitmap tl, tr, br, bl;
	private int width, height, textHeight, headerHeight, footerHeight, x, y;
	private int buttonHeight;
	private int messageHeight;
	public Button b1, b2;

	private Viewable view;
	private String title;
	private int borderColor = Color.BLACK;
	private int bgColor = 0xff1e1e1d;

	public void setButtonClick1(Event onclick) {
		b1.onClick = onclick;
	}

	public void setButtonClick2(Event onclick) {
		b2.onClick = onclick;
	}

	/**
	 * Recomputes the layout because a null or non-null text changes the footer height. It needs
	 * the renderer from setText.
	 */
	public void setButtonText1(String text) throws Exception {
		b1.setText(text);
		updateHeight();
	}

	public void setButtonText2(String text) throws Exception {
		b2.setText(text);
		updateHeight();
	}

	public void setTitle(String title) {
		if (title != null) {
			// Relies on width already being set by the constructor's rebuild. The title is
			// shortened with an ellipsis to fit 20 pixels inside the box.
			this.title = Utils.cutText(title, titleFont, width - 20);
			titleFont.setColor(Color.WHITE);
			titleFont.setShadowLayer(1, 1, 1, 0xaa000000);
		}
	}

	/**
	 * Total height is header or a 20-pixel pad, plus footer or a 20-pixel pad, plus the message.
	 * The message is capped so the whole box stays within 80% of the view. Example: view height
	 * 1000, header 50, footer 80 gives a cap of 800 - 130 = 670 pixels. The box is then centered
	 * vertically.
	 */
	public void updateHeight() throws Exception {
		this.height = 0;
		if (title != null) {
			height += headerHeight;
		} else {
			height += 20;
		}
		if (b1.getText() == null && b2.getText() == null) {
			height += 20;
		} else {
			height += footerHeight;
		}
		textHeight = mr.getTextHeight();
		messageHeight = (int) Math.min(textHeight, view.getHeight() * 0.8 - height);
		height += messageHeight;
		y = (view.getHeight() - height) / 2;
	}

	public void setText(String text) {
		// The plain text is wrapped in a paragraph so the renderer treats it as one styled HTML
		// block.
		String html = "<p>" + text + "</p>";

		try {
			float factor = 9.0f;
			// The font size is the pixel count for 0.11 inch divided by 9.
			int size = (int) (DensityManager.getPixelsForInch(0.11f) / factor);

			BookFont f = new BookFont("__default", (255 << 24) + (221 << 16) + (221 << 8) + 221, 0.85f, false, false, false, false, 0);
			f.setShadow(true);
			BookStyle s = new BookStyle("MessageBox", new IStyle(3, 0, 0, 10, size), f);

			StringSource ss = new StringSource(html, s);
			mr = new SimpleSourceRenderer(view.getBaseDisplay(), ss);
			// The renderer is 10 pixels narrower than the box, and its background matches the box
			// fill.
			mr.setWidth(width - 10);
			mr.setBgColor(bgColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The box is 80% of the view width, centered horizontally. The two buttons share that width
	 * minus 30 pixels of margins and gap.
	 */
	private void rebuild() {
		width = (int) (view.getWidth() * 0.8);
		x = (view.getWidth() - width) / 2;

		headerHeight = (int) (titleFont.getTextSize() + 32);
		footerHeight = buttonHeight + 30;

		b1.setWidth((width - 30) / 2);
		b2.setWidth((width - 30) / 2);
	}

	public MessageBox(Viewable view) {
		this.view = view;
		buttonHeight = DensityManager.getIconSize();

		titleFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int) DensityManager.getPixelsForInch(0.13f));

		tl = UI.getImage("b_tl");
		tr = UI.getImage("b_tr");
		br = UI.getImage("b_br");
		bl = UI.getImage("b_bl");

		// width is still zero at this point, so rebuild below sets the real button widths.
		b1 = new Button((width - 30) / 2, buttonHeight);
		b2 = new Button((width - 30) / 2, buttonHeight);

		rebuild();
	}

	public void show(BaseDisplay g) throws Exception {
		int animationSpeed = 1;
		try {
			animationSpeed = SettingsManager.instance.getSettings().animationSpeed;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The layout is refreshed from the current view size, so a resized view is picked up on
		// every show.
		rebuild();
		updateHeight();

		this.width = (int) (view.getWidth() * 0.8);

		// The animation grows the frame outward from the box center. Steps are taken from the end
		// of the step table, largest first, so it starts fast and slows down. The height follows
		// the width through the ratio k, and each frame is flushed with a 40-pixel margin for the
		// shadow. The loop skips index 0.
		int[] scroll = Utils.getFastScrollSteps(width / 2);
		float k = (float) (height / (width + 0.0));
		int x = this.x + width / 2;
		float y = this.y + height / 2;
		int w = 0;
		for (int i = scroll.length - 1; i > 0; i--) {
			x -= scroll[i];
			y -= scroll[i] * k;

			w += scroll[i] * 2;
			drawFrame(g, x, (int) y, w, (int) (w * k));
			view.flushGraphics(x - 40, (int) y - 40, w + 80, (int) (w * k) + 80);

			try {
				Thread.sleep(animationSpeed);
			} catch (InterruptedException ignored) {
			}
		}

		// The renderer is placed from the final animated position, 5 pixels in from the left edge,
		// below the title area or the 20-pixel pad.
		mr.setLeft(x + 5);
		mr.setTop((int) ((title != null ? headerHeight : 20) + y));
		mr.setHeight(messageHeight);
	}

	public void render(BaseDisplay g) throws Exception {
		drawFrame(g, x, y, width, height);
		drawTitle(g);
		drawButtons(g);
		drawMessage(g);
		view.flushGraphics(x - 40, y - 40, width + 80, height + 80);
	}

	private void drawMessage(BaseDisplay g) throws Exception {
		mr.render();
	}

	private void drawButtons(BaseDisplay g) {
		// Both buttons sit 10 pixels above the bottom edge. With two texts, they are pinned to the
		// left and right edges; with one, that button is centered. A separator is drawn 10 pixels
		// above them only when some button has text.
		b1.top = y + height - b1.getHeight() - 10;
		b2.top = b1.top;

		if (b1.getText() != null && b2.getText() != null) {
			b1.left = x + 10;
			b2.left = x + width - 10 - b2.getWidth();

			b1.render(g);
			b2.render(g);
		}

		if (b2.getText() == null && b1.getText() != null) {
			b1.left = x + (width - b1.getWidth()) / 2;
			b1.render(g);
		}
		if (b1.getText() == null && b2.getText() != null) {
			b2.left = x + (width - b2.getWidth()) / 2;
			b2.render(g);
		}

		if (b1.getText() != null || b2.getText() != null) {
			int y = b1.top - 10;
			g.drawLine(x + 5, y, x + width - 5, y, Color.DKGRAY);
		}
	}

	private void drawTitle(BaseDisplay g) {
		if (title != null) {
			float titleWidth = titleFont.measureText(title);
			// The title is centered inside the box with a 10-pixel inset on each side. The
			// separator is drawn 19 pixels below the top plus the text size.
			g.drawString(title, (int) (x + (width - (titleWidth + 20)) / 2 + 10), y + 12, titleFont);

			int y = (int) (this.y + 19 + titleFont.getTextSize());
			g.drawLine(x + 5, y, x + width - 5, y, Color.DKGRAY);
		}
	}

	private void drawFrame(BaseDisplay g, int x, int y, int width, int height) {
		// The shadowed black rectangle is inset by 5 pixels, so its blur shows around the frame.
		// Two overlapping fills form a cross that leaves the four corners to the corner bitmaps.
		// The border lines cover only the straight runs between the corners.
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setShadowLayer(20, 0, 0, 0x55111111);
		p.setColor(Color.BLACK);
		g.getCanvas().drawRect(x + 5, y + 5, x + width - 5, y + height - 5, p);

		g.drawImage(tl, x, y);
		g.drawImage(tr, x + width - tr.getWidth(), y);
		g.drawImage(br, x + width - br.getWidth(), y + height - br.getHeight());
		g.drawImage(bl, x, y + height - bl.getHeight());

		g.fillRect(x + tl.getWidth(), y, width - tl.getWidth() - tr.getWidth(), height, bgColor);
		g.fillRect(x, y + tl.getHeight(), width, height - tl.getHeight() - bl.getHeight(), bgColor);

		g.drawLine(x + tl.getWidth(), y, x + width - tr.getWidth(), y, borderColor);
		g.drawLine(x + bl.getWidth(), y + height - 1, x + width - br.getWidth(), y + height - 1, borderColor);
		g.drawLine(x, y + tl.getHeight(), x, y + height - bl.getHeight(), borderColor);
		g.drawLine(x + width - 1, y + tl.getHeight(), x + width - 1, y + height - bl.getHeight(), borderColor);
	}

	public void pointerPressed(BaseDisplay g, int x, int y) {
		mr.pointerPressed(x, y);
		if (b1.isUnderPointer(x, y)) {
			b1.press();
			drawButtons(g);
			view.flushGraphics(b1.left, b1.top, b1.getWidth(), b1.getHeight());
		} else if (b2.isUnderPointer(x, y)) {
			b2.press();
			drawButtons(g);
			view.flushGraphics(b2.left, b2.top, b2.getWidth(), b2.getHeight());
		}
	}

	public void pointerReleased(BaseDisplay g, int x, int y) throws Exception {
		mr.pointerReleased(x, y);
		// Both buttons are released whatever the pointer position, and only the footer strip is
		// flushed.
		b1.release();
		b2.release();
		drawButtons(g);
		view.flushGraphics(this.x, height + this.y - footerHeight, width, footerHeight);
	}

	public void pointerDragged(BaseDisplay g, int x, int y) throws Exception {
		mr.pointerDragged(x, y);
	}

	/**
	 * The handler runs before the box is hidden. A hit on either button hides the box even when no
	 * handler is set.
	 */
	public void click(BaseDisplay g, int x, int y) throws Exception {
		if (b1.isUnderPointer(x, y)) {
			if (b1.onClick != null) {
				b1.onClick.execute();
			}
			view.hideMessageBox();
		} else if (b2.isUnderPointer(x, y)) {
			if (b2.onClick != null) {
				b2.onClick.execute();
			}
			view.hideMessageBox();
		}
	}

	/**
	 * Moves focus between the two buttons; it does nothing when only b1 has text. left and right
	 * behave the same way: whichever button is not pressed becomes pressed.
	 */
	public void left(BaseDisplay g) {
		if (b2.getText() != null) {
			if (b1.isPressed()) {
				b1.release();
				b2.press();
			} else {
				b2.release();
				b1.press();
			}
			drawButtons(g);
			view.flushGraphics(x, y, width, height);
		}
	}

	public void right(BaseDisplay g) {
		if (b2.getText() != null) {
			if (b1.isPressed()) {
				b1.release();
				b2.press();
			} else {
				b2.release();
				b1.press();
			}
			drawButtons(g);
			view.flushGraphics(x, y, width, height);
		}
	}

	/**
	 * When b1 is not pressed, b2's handler runs, even if b2 has no text. The box is always hidden
	 * afterwards.
	 */
	public void enter(BaseDisplay g) throws Exception {
		if (b1.isPressed()) {
			if (b1.onClick != null) {
				b1.onClick.execute();
			}
		} else {
			if (b2.onClick != null) {
				b2.onClick.execute();
			}
		}
		view.hideMessageBox();
	}
}
