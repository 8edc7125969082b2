/*
 * Seven independent flags that decide how a word's font copy is made, with value equality so equal
 * sets of flags count as the same.
 */
package org.brinelia.components;

/**
 * Inline style flags of a word, from the tags around it. Equal when all flags are equal.
 */
public class WordProperties {

	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean strike;
	public boolean sub;
	public boolean sup;
	public boolean link;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WordProperties)) {
			return false;
		}
		WordProperties wp = (WordProperties) o;
		return bold == wp.bold && italic == wp.italic && underline == wp.underline
				&& strike == wp.strike && sub == wp.sub && sup == wp.sup && link == wp.link;
	}

	@Override
	public int hashCode() {
		// Each flag sets its own bit, so every set of flags gets its own hash from 0 to 127; for
		// example, bold with italic gives 1 | 2 = 3.
		return (bold ? 1 : 0) | (italic ? 2 : 0) | (underline ? 4 : 0) | (strike ? 8 : 0)
				| (sub ? 16 : 0) | (sup ? 32 : 0) | (link ? 64 : 0);
	}
}
