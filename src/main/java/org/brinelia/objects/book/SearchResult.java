/*
 * Collects a search's matches as they are found and then lets the reader walk through them.
 * addMatch appends the position of a match's first word, so matches must be added in book order
 * for setCurrentFrom, next and prev to follow the book. addHighlight merges ranges per word. The
 * renderer calls highlight for each word it lays out and moves between matches with next, prev and
 * setCurrentFrom. current() needs at least one match, since it indexes positions.
 */
package org.brinelia.objects.book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinelia.components.Word;

/**
 * Matches of a text search in a book, in book order: the book position of each match's first
 * word, the current match, and for every matched word the characters the match covers.
 */
public class SearchResult {

	public char[] phrase;

	/**
	 * Book position of each match's first word, in book order.
	 */
	public List<Integer> positions = new ArrayList<Integer>();

	/**
	 * Word position -> first and last (inclusive) matched character of that word.
	 */
	private Map<Integer, int[]> highlights = new HashMap<Integer, int[]>();

	private int current = 0;

	public SearchResult(char[] phrase) {
		this.phrase = phrase;
	}

	/**
	 * Adds a match starting at the word at position.
	 */
	public void addMatch(int position) {
		positions.add(position);
	}

	/**
	 * Marks characters from..to (inclusive) of the word at wordPosition as matched.
	 */
	public void addHighlight(int wordPosition, int from, int to) {
		// A word hit more than once keeps the widest span: ranges 2..4 and then 0..1 give 0..4.
		int[] range = highlights.get(wordPosition);
		if (range == null) {
			highlights.put(wordPosition, new int[] { from, to });
		} else {
			range[0] = Math.min(range[0], from);
			range[1] = Math.max(range[1], to);
		}
	}

	public boolean hasResults() {
		return !positions.isEmpty();
	}

	public int size() {
		return positions.size();
	}

	public int getCurrentIndex() {
		return current;
	}

	/**
	 * Book position of the current match.
	 */
	public int current() {
		return positions.get(current);
	}

	public boolean hasNext() {
		// With no matches this compares 0 with -1, so it is false.
		return current < positions.size() - 1;
	}

	public boolean hasPrev() {
		return current > 0;
	}

	/**
	 * Moves to the next match (stays on the last) and returns its position.
	 */
	public int next() {
		if (hasNext()) {
			current++;
		}
		return current();
	}

	/**
	 * Moves to the previous match (stays on the first) and returns its position.
	 */
	public int prev() {
		if (hasPrev()) {
			current--;
		}
		return current();
	}

	/**
	 * Makes the first match at or after position the current one (the last match when none is).
	 */
	public void setCurrentFrom(int position) {
		// Starts at the last match so that a position past every match still lands on one. For
		// matches at 10, 50 and 90, position 40 gives index 1 and position 95 gives index 2.
		current = positions.size() - 1;
		for (int i = 0; i < positions.size(); i++) {
			if (positions.get(i) >= position) {
				current = i;
				break;
			}
		}
	}

	/**
	 * Sets the word's highlight to the matched characters, or clears it when it holds none.
	 */
	public void highlight(Word word) {
		int[] range = highlights.get(word.position);
		if (range != null) {
			word.startHighlightPosition = range[0];
			word.endHighlightPosition = range[1];
		} else {
			// Resets both ends, so a mark left from an earlier layout of the word doesn't carry
			// over.
			word.startHighlightPosition = 0;
			word.endHighlightPosition = 0;
		}
	}
}
