/*
 * Runs through the spine chapters in order, keeping a running shift of their sizes. A chapter is
 * parsed with XMLParser only when an anchor has to be found inside it.
 */
package org.brinelia.source.epub;

import java.io.IOException;

import org.brinelia.utils.xml.XMLParser;

/**
 * Turns an href ("chapter.xhtml", "chapter.xhtml#anchor" or "#anchor") into a book position: the
 * sizes of the chapters before it plus the offset of the '<' of the element whose id or name is
 * the anchor, counted as XMLParser counts.
 */
public class EPUBAnchorFinder {

	private EPUBMetadata meta;

	public EPUBAnchorFinder(EPUBMetadata meta) {
		this.meta = meta;
	}

	/**
	 * The chapter's start when the anchor is missing or not found in it; a bare "#anchor" is
	 * looked for in every chapter. -1 when the href names no chapter or the anchor is nowhere.
	 */
	public int getPositionForHref(String href) {
		String anchor = "";
		if (href.indexOf('#') != -1) {
			anchor = href.substring(href.indexOf('#') + 1);
			href = href.substring(0, href.indexOf('#'));
		}
		EPUBFile target = null;
		// An empty file part, as in "#note", leaves target null, so every chapter is searched.
		if (href.length() > 0) {
			target = meta.getFileForHref(href);
			if (target == null) {
				return -1;
			}
		}
		int shift = 0;
		for (EPUBFile chapter : meta.getChapters()) {
			if (target == null || target.equals(chapter)) {
				if (anchor.length() == 0) {
					return shift;
				}
				int position = findAnchor(chapter, anchor);
				if (position != -1) {
					// With chapters of 1000 and 2500 bytes and the anchor at offset 300 of the
					// second, the result is 1000 + 300 = 1300.
					return shift + position;
				}
				if (target != null) {
					return shift;
				}
			}
			shift += chapter.size;
		}
		// Also reached for a file that is in the manifest but not in the spine.
		return -1;
	}

	private int findAnchor(EPUBFile chapter, String anchor) {
		try {
			XMLParser parser = new XMLParser(chapter.path, meta.encoding);
			try {
				int state;
				while ((state = parser.next()) != XMLParser.END_DOCUMENT) {
					if (state == XMLParser.START_TAG
							&& (anchor.equals(parser.getTag().getAttributeValue("id"))
							|| anchor.equals(parser.getTag().getAttributeValue("name")))) {
						return parser.getTag().position;
					}
				}
			} finally {
				parser.closeFile();
			}
		} catch (IOException e) {
			// A read error counts as not found.
			e.printStackTrace();
		}
		return -1;
	}
}
