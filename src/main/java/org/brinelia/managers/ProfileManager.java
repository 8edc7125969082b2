/*
 * Holds one shared reading style, justified serif text in a near-black color with spacing from a
 * density-based fraction of an inch, plus a white background; saveStyle writes the style through
 * DataStore.
 */
package org.brinelia.managers;

import android.graphics.Color;

import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.IStyle;
import org.lanleren.R;

public class ProfileManager {
	private static float spacing = DensityManager.getPixelsForInch(0.12f) / 8;
	public static BookStyle style = new BookStyle(I18N.get(R.string.styleText), 
			new IStyle(IStyle.ALIGNMENT_JUSTIFY, 25, 25, 20, (int)spacing), 
			new BookFont("__serif", 0xFF111111, 1, false, false, false, false, BookFont.POSITION_NORMAL));

	public static int backgroundColor = Color.WHITE;
	
	public static void saveStyle() throws Exception {		
		DataStore.saveOrUpdateObject(style);
	}
}
