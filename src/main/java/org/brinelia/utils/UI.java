/*
 * UI.init must be called with Resources before any image is requested. Every getImage variant and
 * getSelection looks up one synchronized map under a prefixed string key: "id:" or "asset:", with
 * ":w" or ":h" and the size for stretched copies, or "selection:". On a miss, the image is decoded
 * or drawn once and kept with no eviction. Covers are drawn anew on each call, and the progress
 * bars paint straight onto the caller's canvas.
 */
package org.brinelia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.lanleren.R;

/**
 * Images of the UI: drawables, assets images/<name>.png, plain covers and progress bars. The
 * screens ask for the same images on every frame, so each image, stretched ones too, is decoded
 * once and kept.
 */
public class UI {

	private static final int PROGRESS_HEIGHT = 12;
	private static final int SIMPLE_PROGRESS_HEIGHT = 8;

	/**
	 * Cover colours; a title always gets the same one.
	 */
	private static final int[] COVER_COLORS = { 0xFF7A2E2E, 0xFF2E4A7A, 0xFF2E6B3F, 0xFF6B4E2E,
			0xFF4F2E6B, 0xFF2E6466 };

	private static Resources resources;
	/**
	 * Keys carry a prefix, so a drawable id and an asset name never collide.
	 */
	private static Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public static void init(Resources res) {
		resources = res;
	}

	public static synchronized Bitmap getImage(int id) {
		String key = "id:" + id;
		Bitmap image = images.get(key);
		if (image == null) {
			image = BitmapFactory.decodeResource(resources, id);
			images.put(key, image);
		}
		return image;
	}

	/**
	 * The drawable stretched to width; its height is kept (the middle pieces of buttons, the
	 * footer).
	 */
	public static synchronized Bitmap getImage(int id, int width) {
		Bitmap orig = getImage(id);
		// Each width is a separate entry, stretched from the cached original.
		return stretched("id:" + id + ":w" + width, orig, width, orig.getHeight());
	}

	/**
	 * assets images/<name>.png.
	 */
	public static synchronized Bitmap getImage(String name) {
		String key = "asset:" + name;
		Bitmap image = images.get(key);
		if (image == null) {
			try {
				InputStream in = resources.getAssets().open("images/" + name + ".png");
				image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// A missing asset fails with the path in the message rather than caching null.
				throw new IllegalStateException("images/" + name + ".png", e);
			}
			images.put(key, image);
		}
		return image;
	}

	/**
	 * The asset image stretched to width, its height kept.
	 */
	public static synchronized Bitmap getImage(String name, int width) {
		Bitmap orig = getImage(name);
		return stretched("asset:" + name + ":w" + width, orig, width, orig.getHeight());
	}

	/**
	 * The asset image stretched to height, its width kept.
	 */
	public static synchronized Bitmap getImageHeight(String name, int height) {
		Bitmap orig = getImage(name);
		return stretched("asset:" + name + ":h" + height, orig, orig.getWidth(), height);
	}

	/**
	 * The image resized to width and height, kept under the key.
	 */
	private static Bitmap stretched(String key, Bitmap orig, int width, int height) {
		Bitmap image = images.get(key);
		if (image == null) {
			image = Utils.resizeImageHigh(orig, width, height);
			images.put(key, image);
		}
		return image;
	}

	/**
	 * A cover for a book that has none, as tall as the shelf image, the height LibraryManager
	 * fits covers to.
	 */
	public static Bitmap getBookCover(String title) {
		return getBookCover(title, getImage(R.drawable.shelf).getHeight());
	}

	/**
	 * A cover of the given height and the covers' 1:1.52 proportion: a coloured board with a
	 * darker spine and the title written on it.
	 */
	public static Bitmap getBookCover(String title, int height) {
		if (title == null) {
			title = "";
		}
		// Width is the height divided by 1.52, truncated: height 152 gives width 100.
		int width = (int) (height / 1.52);
		Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(cover);
		// Masking the sign bit keeps the index in 0..5 even for negative hashes, where
		// Math.abs(Integer.MIN_VALUE) would stay negative. A hash of 13 gives 13 % 6 = 1.
		int color = COVER_COLORS[(title.hashCode() & 0x7fffffff) % COVER_COLORS.length];
		c.drawColor(color);

		Paint p = new Paint();
		p.setColor(0x44000000);
		// With width 100, the spine strip is 8 px wide and the frame's left edge sits at 8 + 6 =
		// 14.
		int spine = width / 12;
		c.drawRect(0, 0, spine, height, p);
		p.setColor(0x66FFFFFF);
		p.setStyle(Paint.Style.STROKE);
		int frame = spine + width / 16;
		c.drawRect(frame, height / 16, width - width / 16, height - height / 16, p);

		// Text size is an eighth of the width, but at least 6: width 100 gives 12.
		TextPaint font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, Math.max(width / 8, 6));
		font.setColor(Color.WHITE);
		// The room inside the frame less 4 px: width 100 gives 100 - 14 - 6 - 4 = 76.
		int textWidth = width - frame - width / 16 - 4;
		String[] lines = Utils.splitToLines(title, font, textWidth);
		if (lines != null) {
			int lineHeight = (int) (font.getTextSize() * 1.2);
			// Lines start a fifth of the way down. drawText takes a baseline, so each line is
			// drawn at y plus the text size.
			int y = height / 5;
			for (String line : lines) {
				// A line whose box would pass the frame's bottom edge ends the loop, so long
				// titles lose their last lines.
				if (y + lineHeight > height - height / 16) {
					break;
				}
				line = Utils.cutText(line, font, textWidth);
				// Centres the line between the frame's left edge and its right edge at width -
				// width / 16.
				float x = frame + (width - width / 16 - frame - font.measureText(line)) / 2;
				c.drawText(line, x, y + font.getTextSize(), font);
				y += lineHeight;
			}
		}
		return cover;
	}

	/**
	 * The fill of a selected menu row.
	 */
	public static synchronized Bitmap getSelection(int width, int height) {
		String key = "selection:" + width + "x" + height;
		Bitmap image = images.get(key);
		if (image == null) {
			// Kept here per size, because Gradient keeps only its last box.
			image = Gradient.gradientBox(0xff1f92f0, 0xff0252ba, width, height, 0);
			images.put(key, image);
		}
		return image;
	}

	/**
	 * A 12 px high bar at x, y: the area is first filled with bgColor (what lies behind), then
	 * the frame and the filled part for percent (0..100).
	 */
	public static void drawProgressBar(Canvas c, int x, int y, int width, int percent, int bgColor) {
		percent = Utils.getInteger(percent, 0, 100);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(bgColor);
		c.drawRect(x, y, x + width, y + PROGRESS_HEIGHT, p);

		// The fill sits 2 px inside each side, so 100% spans width - 4: width 104 at 50% gives 50
		// px.
		float fill = (width - 4) * percent / 100f;
		if (fill > 0) {
			// Gradient coordinates are absolute, so the gradient starts at the bar's own y.
			p.setShader(new LinearGradient(0, y, 0, y + PROGRESS_HEIGHT, 0xff6fb7f7, 0xff0252ba,
					Shader.TileMode.CLAMP));
			c.drawRoundRect(new RectF(x + 2, y + 2, x + 2 + fill, y + PROGRESS_HEIGHT - 2), 3, 3, p);
			// Cleared so that the frame drawn next is plain gray rather than gradient.
			p.setShader(null);
		}
		p.setColor(Color.GRAY);
		p.setStyle(Paint.Style.STROKE);
		c.drawRoundRect(new RectF(x, y, x + width, y + PROGRESS_HEIGHT), 4, 4, p);
	}

	/**
	 * An 8 px high white bar at x, y, filled with color for percent (0..100).
	 */
	public static void drawSimpleProgressBar(Canvas c, int x, int y, int width, float percent, int color) {
		percent = Math.max(0, Math.min(100, percent));
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		c.drawRoundRect(new RectF(x, y, x + width, y + SIMPLE_PROGRESS_HEIGHT), 4, 4, p);
		// Same 2 px inset: width 54 at 25% gives 50 * 25 / 100 = 12.5 px.
		float fill = (width - 4) * percent / 100f;
		if (fill > 0) {
			p.setColor(color);
			c.drawRoundRect(new RectF(x + 2, y + 2, x + 2 + fill, y + SIMPLE_PROGRESS_HEIGHT - 2), 2, 2, p);
		}
	}
}
