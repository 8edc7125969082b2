/*
 * Lazily loads the single Settings row, creating and saving defaults on first run. The same load
 * also restores the newest stored reader style into ProfileManager.style. Callers get the shared
 * Settings object, change its fields and then call saveSettings to store it.
 */
package org.brinelia.managers;

import java.util.List;

import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Settings;

/**
 * Holds the one stored Settings row. Loading it also brings back the reader style that
 * ProfileManager.saveStyle stored, so both are restored together at the start.
 */
public class SettingsManager {

	public static SettingsManager instance = new SettingsManager();

	private Settings settings;

	private SettingsManager() {
	}

	/**
	 * On first use the stored row is read; with none yet, a row of defaults is saved.
	 */
	public Settings getSettings() throws Exception {
		// Loads once; later calls return the same object, so changes made to it are seen
		// everywhere.
		if (settings == null) {
			List<Settings> list = DataStore.loadList(new Settings());
			if (list.isEmpty()) {
				settings = new Settings();
				saveSettings();
			} else {
				settings = list.get(0);
			}
			BookStyle style = new BookStyle();
			// Only the row with the highest id, which is the one inserted last, is restored.
			List<BookStyle> styles = DataStore.loadList(style, "id = (select max(id) from " + style.tableName() + ")");
			if (!styles.isEmpty()) {
				// With no stored style, ProfileManager.style stays as it is.
				ProfileManager.style = styles.get(0);
			}
		}
		return settings;
	}

	public void saveSettings() throws Exception {
		DataStore.saveOrUpdateObject(settings);
	}
}
