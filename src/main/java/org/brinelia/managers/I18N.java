/*
 * Static access to the app's localized strings, using a context the app sets at startup.
 */
package org.brinelia.managers;

import android.content.Context;

import java.util.Locale;

/**
 * Looks up the app's strings in the context's resources.
 */
public class I18N {

	/**
	 * Must be assigned before either get call, because both dereference it.
	 */
	public static Context context;

	public static String get(int id) {
		return context.getString(id);
	}

	/**
	 * The string's format argument is replaced with arg.
	 */
	public static String get(int id, String arg) {
		return context.getString(id, arg);
	}

	/**
	 * The language code of the device's default locale, such as "en".
	 */
	public static String getDefaultLang() {
		return Locale.getDefault().getLanguage();
	}
}
