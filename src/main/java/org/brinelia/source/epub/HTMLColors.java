/*
 * Maps the sixteen basic HTML color names to opaque ARGB ints, which EPUBStyle tries before
 * parsing hex.
 */
package org.brinelia.source.epub;

import java.util.HashMap;
import java.util.Map;

public class HTMLColors {
	private static Map<String, Integer> colorNames = new HashMap<String, Integer>();
	static {
		colorNames.put("black",0xFF000000);
		colorNames.put("green",0xFF008000);
		colorNames.put("silver",0xFFC0C0C0);
		colorNames.put("lime",0xFF00FF00);
		colorNames.put("gray",0xFF808080);
		colorNames.put("olive",0xFF808000);
		colorNames.put("white",0xFFFFFFFF);
		colorNames.put("yellow",0xFFFFFF00);
		colorNames.put("maroon",0xFF800000);
		colorNames.put("navy",0xFF000080);
		colorNames.put("red",0xFFFF0000);
		colorNames.put("blue",0xFF0000FF);
		colorNames.put("purple",0xFF800080);
		colorNames.put("teal",0xFF008080);
		colorNames.put("fuchsia",0xFFFF00FF);
		colorNames.put("aqua",0xFF00FFFF);
	}
	
	public static Integer getColor(String colorName) {
		if (colorName != null) {
			// The lookup trims and lowercases the name, so " Red " matches. A null or unknown name
			// gives -1, which callers read as not a name.
			Integer color = colorNames.get(colorName.trim().toLowerCase());
			if (color == null) {
				return -1;
			}
			return color;
		}
		return -1;
	}

}
