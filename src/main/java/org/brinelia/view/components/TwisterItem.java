/*
 * Draws one round menu button and tests touches against it. Its placement comes from the public
 * fields: the menu centre (x, y), angle, and size scaled by sizePercentage. getCenterX and
 * getCenterY put the circle's centre on the ring. render fills and outlines the circle around that
 * centre and scales the icon into it, and clicked measures distances from the same centre.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import org.brinelia.menu.Event;
import org.brinelia.view.BaseDisplay;

/**
 * One round button of the Twister menu. It sits on a ring around the menu centre (x, y) at its
 * angle (degrees clockwise from the top); at size s = size * sizePercentage / 100 its centre is s
 * from the menu centre and its diameter is s, so the ring reaches 1.5 s out.
 */
public class TwisterItem {

	public Bitmap icon;

	public Event event;

	public List<TwisterItem> subItems;

	public int angle;

	public int size;

	public int sizePercentage = 100;

	public int x;

	public int y;

	public boolean highlighted;

	public void render(BaseDisplay display) {
		int s = getSize();
		float cx = getCenterX();
		float cy = getCenterY();

		Paint fill = new Paint();
		fill.setAntiAlias(true);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(highlighted ? 0xee5577dd : 0xee1e1e1d);
		fill.setShadowLayer(4, 0, 1, 0x88000000);
		display.drawCircle(cx, cy, s / 2f, fill);

		Paint border = new Paint();
		border.setAntiAlias(true);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
		border.setColor(0xffdddddd);
		display.drawCircle(cx, cy, s / 2f, border);

		if (icon != null) {
			// The icon fills 60% of the circle, keeping its proportions.
			float k = s * 0.6f / Math.max(icon.getWidth(), icon.getHeight());
			// w and h are half the scaled sides. A 100x50 icon at s = 50 gets k = 0.3 and a 30x15
			// box centred on the circle.
			float w = icon.getWidth() * k / 2;
			float h = icon.getHeight() * k / 2;
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			display.getCanvas().drawBitmap(icon, null, new RectF(cx - w, cy - h, cx + w, cy + h),
					paint);
		}
	}

	/**
	 * True when (x, y) falls on the item, with a little room around its circle for a finger.
	 */
	public boolean clicked(int x, int y) {
		float dx = x - getCenterX();
		float dy = y - getCenterY();
		// The hit radius s / 1.75 is a little over the drawn radius s / 2. With s = 70, the circle
		// has radius 35 and touches count within 40.
		return Math.sqrt(dx * dx + dy * dy) <= getSize() / 1.75;
	}

	private int getSize() {
		// Integer arithmetic: size 90 at 50% gives 45, and size 75 at 50% gives 37.
		return size * sizePercentage / 100;
	}

	private float getCenterX() {
		// sin for x and a negated cos for y make 0 degrees point up and 90 point right, because
		// screen y grows downward. At angle 90 with s = 40, the centre is (x + 40, y).
		return (float) (x + getSize() * Math.sin(Math.toRadians(angle)));
	}

	private float getCenterY() {
		return (float) (y - getSize() * Math.cos(Math.toRadians(angle)));
	}
}
