/*
 * Generic pull-parser loop that turns every element with attributes into an item through the given
 * AtributeParser. Items collect in the list, which getList returns. The stream is consumed and
 * closed by parse.
 */
package org.brinelia.managers.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a raw XML list (elements with attributes, such as res/raw/colors.xml) into items, one for
 * each element that has attributes, in document order.
 */
public class ItemParser<T> {

	private AtributeParser<T> parser;

	/**
	 * Never cleared, so a second parse adds to the items from the first.
	 */
	private List<T> list = new ArrayList<T>();

	public ItemParser(AtributeParser<T> parser) {
		this.parser = parser;
	}

	public void parse(InputStream stream) throws Exception {
		try {
			XmlPullParser xml = Xml.newPullParser();
			// A null encoding lets the parser detect it from the document.
			xml.setInput(stream, null);
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				// Elements with no attributes, such as a list's root, are skipped.
				if (type == XmlPullParser.START_TAG && xml.getAttributeCount() > 0) {
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < xml.getAttributeCount(); i++) {
						attributes.put(xml.getAttributeName(i), xml.getAttributeValue(i));
					}
					list.add(parser.parse(attributes));
				}
			}
		} finally {
			// The stream is closed even when parsing fails, so it cannot be reused after the call.
			stream.close();
		}
	}

	public List<T> getList() {
		return list;
	}
}
