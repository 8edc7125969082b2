/*
 * Filled by EPUBMetadata from NCX navPoints; href stays null when no content src is given.
 */
package org.brinelia.source.epub;

/**
 * One entry of an EPUB's table of contents: its title, its href (relative to the OPF, with any
 * anchor) and its level, 1 for the top entries.
 */
public class EPUBChapter {

	public String title;

	public String href;

	public int level;
}
