/*
 * Holds one tag as XMLParser reads it. The parser builds it with the tag's name and the offset of
 * its '<', fills the attribute map in the order the attributes appear, and sets hasPair to false
 * for tags that close nothing.
 */
package org.brinelia.utils.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tag read by XMLParser: its name as written, its attributes in order and the offset of its
 * '<' in the parsed file.
 */
public class Tag {

	/**
	 * False for a self-closed tag (&lt;x/&gt;), a declaration or comment (&lt;!...&gt;) and a
	 * processing instruction (&lt;?...?&gt;).
	 */
	public boolean hasPair = true;

	/**
	 * Offset of the tag's '<', counted as XMLParser counts positions.
	 */
	public int position;

	private String name;

	/**
	 * A LinkedHashMap keeps attributes in source order. A repeated name keeps its first place but
	 * takes its last value.
	 */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public Tag(String name, int position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the tag has no such attribute.
	 */
	public String getAttributeValue(String name) {
		return attributes.get(name);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
