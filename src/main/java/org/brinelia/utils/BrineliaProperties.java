/*
 * Reads settings/brinelia.properties from the app assets into static fields that any class can
 * read after load runs. Keys that are missing get defaults. If the asset cannot be opened or read,
 * the error is printed and the fields keep their previous values.
 */
package org.brinelia.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BrineliaProperties {
	public static boolean showAd;
	public static boolean libraryAvailable;
	public static String publisherId;
	public static String publisherHashId;
	public static String serverUrl;

	public static void load(Context context) {
		try {
			InputStream in = context.getAssets().open("settings/brinelia.properties");

			Properties props = new Properties();
			try {
				props.load(in);
			} finally {
				in.close();
			}

			// A flag is set only by the exact lowercase text true. Any other value, such as TRUE
			// or 1, reads as false.
			showAd = props.getProperty("showAd", "false").equals("true");
			libraryAvailable = props.getProperty("libraryAvailable", "false").equals("true");
			publisherId = props.getProperty("publisherId", "YOUR_PUBLISHER_ID");
			publisherHashId = props.getProperty("publisherHashId", "YOUR_LICENSE_PUBLIC_KEY");
			// Null when absent, so BrineliaServer keeps its own address.
			serverUrl = props.getProperty("serverUrl");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
