/*
 * Bare holder with one public field and no behaviour.
 */
package org.brinelia.source.epub;

/**
 * Font a book's CSS asks for, given by the path of its font file.
 */
public class EPUBFont {

	public String fontPath;

}
