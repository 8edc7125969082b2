/*
 * A Label row holding an editable string. It shows a keyboard icon on the right. A click opens an
 * input dialog seeded with the current value and constraint. Confirming stores the new value and
 * runs onEnter.
 */
package org.brinelia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;

import org.brinelia.managers.I18N;
import org.brinelia.utils.UI;
import org.brinelia.view.components.InputDialog;
import org.brinelia.view.components.InputDialogEvent;
import org.lanleren.R;

public class Input extends Label {
	private String value;
	private Event onEnter;
	/**
	 * Passed to the dialog as an Android InputType.
	 */
	private int constraint = InputType.TYPE_CLASS_TEXT;
	private int maxLength = 255;
	private Bitmap icon = UI.getImage(R.drawable.keyboard);
	
	public Input() {
		super();
		// Subclass field initialisers have run by now, so icon is loaded and its width is taken
		// off the text area.
		updateTextLabelWidth();
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Event getOnEnter() {
		return onEnter;
	}

	public void setOnEnter(Event onEnter) {
		this.onEnter = onEnter;
	}
	
	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
	}
	
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	protected void updateTextLabelWidth() {
		super.updateTextLabelWidth();
		if (icon != null) {
			// The parent only reserves room for its own icon; this also removes the keyboard
			// icon's width.
			setTextLabelWidth(getTextLabelWidth() - icon.getWidth());
		}
	}
	
	public void render(Canvas c) throws Exception {
		super.render(c);
		int x = getWidth() - (icon.getWidth() + 10);
		if (isExpandable()) x -= 20;
		int y = (getMenuItemHeight() - icon.getHeight()) / 2;
		// Drawn only on rows at least 38 px high, the same threshold Label uses for accepting
		// icons.
		if (getHeight() >= 38) c.drawBitmap(icon, x, getY() + y, null);
	}
	
	public void click(int x, int y) throws Exception {
		super.click(x, y);
		InputDialog.showDialog(getText(), I18N.get(R.string.inputValue), value, constraint, new InputDialogEvent() {
			@Override
			public void execute(String value) throws Exception {
				Input.this.setValue(value);
				// onEnter is called without a null check, so it must be set before the user can
				// confirm.
				Input.this.onEnter.execute();
			}
		});
	}
}
