/*
 * A label that draws a checked or unchecked image at its right end and flips that state on each
 * click before the inherited click handling runs. The space left for text shrinks by the image
 * width so the two do not overlap.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.brinelia.utils.UI;
import org.lanleren.R;

public class Switch extends Label {

	private boolean checked = false;
	private Bitmap checkedImage = UI.getImage(R.drawable.checked);
	private Bitmap uncheckedImage = UI.getImage(R.drawable.unchecked);

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * This subtracts the check image width, but only once that image has been loaded.
	 */
	protected void updateTextLabelWidth() {
		super.updateTextLabelWidth();
		if (checkedImage != null) {
			setTextLabelWidth(getTextLabelWidth() - checkedImage.getWidth());
		}
	}

	public void render(Canvas c) throws Exception {
		super.render(c);
		// The x position is the right text edge minus the image width, offset by SHIFT minus 7.
		// The image is centred vertically in the item height without the separator line.
		int position = this.getWidth() - checkedImage.getWidth() + SHIFT - 7;
		Bitmap image = (checked) ? checkedImage : uncheckedImage;
		int top = (getMenuItemHeight() - image.getHeight()) / 2;
		c.drawBitmap(image, position, getY() + top, null);
	}

	/**
	 * The state is toggled first so that any click event sees the new value.
	 */
	public void click(int x, int y) throws Exception {
		setChecked(!isChecked());
		super.click(x, y);
	}

}
