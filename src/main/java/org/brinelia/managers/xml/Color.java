/*
 * Used as both the parser and the item: parse builds a new Color from a colors.xml element.
 */
package org.brinelia.managers.xml;

import java.util.Map;

import org.brinelia.managers.MappingManager;

/**
 * A font colour of res/raw/colors.xml: its display name and its ARGB value.
 */
public class Color implements AtributeParser<Color> {

	public String name;

	public int value;

	public Color parse(Map<String, String> attributes) {
		Color color = new Color();
		// The stored name is a key translated to a display name.
		color.name = new MappingManager().getColorByKey(attributes.get("name"));
		// Long.decode accepts hex values above the int range; the cast keeps the low 32 bits, so
		// 0xFF000000 becomes -16777216.
		color.value = (int) Long.decode(attributes.get("value")).longValue();
		return color;
	}
}
