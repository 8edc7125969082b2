/*
 * Gives Android Typeface's default face and its NORMAL, BOLD and ITALIC style values under this
 * class's names.
 */
package org.brinelia.utils;

import android.graphics.Typeface;

/**
 * The face and styles that Utils.getFont takes.
 */
public class Font {

	public static final Typeface TYPE_DEFAULT = Typeface.DEFAULT;

	public static final int STYLE_NORMAL = Typeface.NORMAL;
	public static final int STYLE_BOLD = Typeface.BOLD;
	public static final int STYLE_ITALIC = Typeface.ITALIC;
}
