/*
 * Strategy that turns one element's attribute map into an item for ItemParser.
 */
package org.brinelia.managers.xml;

import java.util.Map;

/**
 * Makes one item from the attributes of one element of a raw XML list.
 */
public interface AtributeParser<T> {
	T parse(Map<String, String> attributes);
}
