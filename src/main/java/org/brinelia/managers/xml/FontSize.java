/*
 * Used as both the parser and the item: parse builds a new FontSize from a font_size.xml element.
 */
package org.brinelia.managers.xml;

import java.util.Map;

import org.brinelia.managers.MappingManager;

/**
 * A font size of res/raw/font_size.xml: its display name and its size multiplier.
 */
public class FontSize implements AtributeParser<FontSize> {

	public String name;

	public float value;

	public FontSize parse(Map<String, String> attributes) {
		FontSize size = new FontSize();
		size.name = new MappingManager().getSizeByKey(attributes.get("name"));
		// A missing value attribute throws, because parseFloat rejects null.
		size.value = Float.parseFloat(attributes.get("value"));
		return size;
	}
}
