/*
 * Applies a percent light level to the window held since init.
 */
package org.brinelia.managers;

import android.view.Window;
import android.view.WindowManager;

/**
 * Screen light of the app's window, as a percent of full brightness.
 */
public class LightManager {

	/**
	 * Null until init runs, so setLight must not be called before init.
	 */
	private static Window window;

	/**
	 * Keeps the window and applies the stored light setting to it.
	 */
	public static void init(Window w) throws Exception {
		window = w;
		setLight(SettingsManager.instance.getSettings().light);
	}

	/**
	 * 100 is full brightness, 10 a tenth of it.
	 */
	public static void setLight(int percent) {
		WindowManager.LayoutParams params = window.getAttributes();
		// The percent becomes a 0..1 fraction, so 50 gives 0.5.
		params.screenBrightness = percent / 100f;
		window.setAttributes(params);
	}
}
