/*
 * Plain holder; the constructor stores the class attribute in the field named style.
 */
package org.brinelia.source.epub;

/**
 * An open tag of the XHTML being read: its name and its class attribute, which names its style.
 */
public class EPUBTag {

	public String name;

	public String style;

	public EPUBTag(String name, String clazz) {
		this.name = name;
		this.style = clazz;
	}
}
