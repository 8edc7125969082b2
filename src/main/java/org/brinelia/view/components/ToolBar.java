/*
 * Lays a list of Buttons out side by side in one row of finger-tip height, draws them over a dark
 * strip with a divider line, and routes pointer events to them. setWidth and newSet both call
 * layout, so a new width or a new set spreads the buttons again. A press marks the buttons under
 * the pointer, a drag releases any the pointer has left, and a release clears them all.
 */
package org.brinelia.view.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.Button;
import org.brinelia.view.BaseDisplay;

/**
 * Strip of flat buttons across the top of the reading screen, each taking an equal share of the
 * width. A button may open a further set (the rotate choices), which takes the place of the
 * current one.
 */
public class ToolBar {

	public int height;

	private int width;

	private BaseDisplay display;

	private List<Button> buttons = new ArrayList<Button>();

	public ToolBar(BaseDisplay display) {
		this.display = display;
		height = DensityManager.getFingerTipSize();
	}

	public void setWidth(int width) {
		this.width = width;
		layout();
	}

	public void newSet(List<Button> buttons) {
		this.buttons = buttons;
		layout();
	}

	/**
	 * Replaces the buttons shown with the given set.
	 */
	public void nextSet(List<Button> buttons) {
		newSet(buttons);
	}

	private void layout() {
		for (int i = 0; i < buttons.size(); i++) {
			Button button = buttons.get(i);
			// Edges come from integer division of the total, so widths differ by at most one pixel
			// and always add up to width. 100 px over 3 buttons gives lefts 0, 33 and 66 and
			// widths 33, 33 and 34. An empty set skips the loop, so nothing divides by zero.
			button.left = i * width / buttons.size();
			button.top = 0;
			button.setWidth((i + 1) * width / buttons.size() - button.left);
			button.setHeight(height);
		}
	}

	public void render() {
		display.fillRect(0, 0, width, height, 0xff1e1e1d);
		display.drawLine(0, height - 1, width, height - 1, Color.DKGRAY);
		for (Button button : buttons) {
			button.render(display);
		}
	}

	/**
	 * Runs the button under the pointer; a toggled button (the current choice) has no action.
	 */
	public void click(int x, int y) throws Exception {
		for (Button button : buttons) {
			if (button.isUnderPointer(x, y)) {
				if (button.onClick != null) {
					button.click();
				}
				// Stops at the first button hit, so overlapping edges can't run two actions.
				break;
			}
		}
	}

	public void pointerPressed(int x, int y) {
		for (Button button : buttons) {
			if (button.isUnderPointer(x, y)) {
				button.press();
			}
		}
	}

	/**
	 * A button stays pressed only while the pointer is on it.
	 */
	public void pointerDragged(int x, int y) {
		for (Button button : buttons) {
			if (button.isPressed() && !button.isUnderPointer(x, y)) {
				button.release();
			}
		}
	}

	/**
	 * Every button is released whatever the pointer's position. Releasing never runs an action;
	 * that is left to click.
	 */
	public void pointerReleased(int x, int y) {
		for (Button button : buttons) {
			button.release();
		}
	}
}
