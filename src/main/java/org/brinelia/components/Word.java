/*
 * Holds one word's text and source position, and derives its font lazily from the owning block's
 * style. getFont keeps a copy of the block font adjusted by this word's properties and remakes it
 * when the block's font changes. addPart stamps each laid-out part with the word's spacing flag.
 */
package org.brinelia.components;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.BookFont;

/**
 * One word of a LinesBlock: its text, book position and byte length, its inline style and link,
 * and the parts it was split into when laid out.
 */
public class Word {

	public String text;

	public int position;

	/**
	 * Bytes the word spans in the source.
	 */
	public int length;

	public LinesBlock block;

	public Link link;

	public WordProperties properties = new WordProperties();

	public boolean selected;

	public int startHighlightPosition;

	public int endHighlightPosition;

	/**
	 * Filled during layout and emptied by clearParts before the word is laid out again.
	 */
	public List<Part> parts = new ArrayList<Part>();

	/**
	 * False when the next word follows with no space between, as text after an inline tag does.
	 */
	public boolean hasSpace = true;

	private BookFont font;

	private BookFont fontBase;

	public Word(String text, int position) {
		this.text = text;
		this.position = position;
	}

	/**
	 * The block's font with this word's properties; made again when the block's font changes.
	 */
	public BookFont getFont() {
		BookFont base = block.getBookStyle().getFont();
		// The fonts are compared by identity, so only a different font object makes a new copy,
		// not a change inside the same one.
		if (font == null || base != fontBase) {
			fontBase = base;
			font = base.getCopyForProperties(properties);
		}
		return font;
	}

	public void addPart(Part part) {
		// Copied when the part is added, so a later change to hasSpace leaves parts already added
		// untouched.
		part.hasSpace = hasSpace;
		parts.add(part);
	}

	public void clearParts() {
		parts.clear();
	}

	@Override
	public String toString() {
		return text;
	}
}
