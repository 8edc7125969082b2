/*
 * Mutable border values. The copy constructor makes a separate object, so a caller can change the
 * copy's fields without touching the original.
 */
package org.brinelia.source.epub;

/**
 * One border of a block: width in pixels and ARGB color, -1 when no color is set.
 */
public class BorderStyle {

	public int width;

	public int color;

	public BorderStyle(int width, int color) {
		this.width = width;
		this.color = color;
	}

	/**
	 * Copies a border; null gives width 0 and color -1 (no border).
	 */
	public BorderStyle(BorderStyle style) {
		this(style == null ? 0 : style.width, style == null ? -1 : style.color);
	}
}
