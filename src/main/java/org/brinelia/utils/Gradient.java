/*
 * Draws one vertical linear gradient into a new bitmap and keeps a one-entry cache keyed by all
 * five arguments. Any call with a different argument replaces the kept bitmap.
 */
package org.brinelia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Vertical gradient boxes for screen backgrounds. The last box is kept, because the splash asks
 * for the same one on every frame.
 */
public class Gradient {

	private static String lastKey;
	private static Bitmap lastBox;

	/**
	 * A width x height bitmap going from the colour from at the top to the colour to at the
	 * bottom. radius rounds the corners; 0 gives a plain rectangle.
	 */
	public static synchronized Bitmap gradientBox(int from, int to, int width, int height, int radius) {
		// The returned bitmap is shared with later matching calls, so drawing on it changes what
		// they get.
		String key = from + ":" + to + ":" + width + ":" + height + ":" + radius;
		if (key.equals(lastKey)) {
			return lastBox;
		}
		// ARGB_8888 leaves the corners cut by radius transparent.
		Bitmap box = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(box);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setShader(new LinearGradient(0, 0, 0, height, from, to, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, p);
		lastKey = key;
		lastBox = box;
		return box;
	}
}
