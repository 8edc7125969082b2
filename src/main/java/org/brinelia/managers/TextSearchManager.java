/*
 * Phrase search over a freshly opened copy of the book's source. search normalizes the phrase,
 * walks the block chain with getNextBlock, and passes each LinesBlock's words to searchBlock.
 * searchBlock joins the words with single spaces, finds the phrase, and maps each match back to
 * word positions and character ranges. A match never spans two blocks.
 */
package org.brinelia.managers;

import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Word;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.source.EPUBSource;

/**
 * Finds a phrase in a book's text, ignoring case: walks the book's blocks and searches each
 * paragraph's words joined by single spaces.
 */
public class TextSearchManager {

	public SearchResult search(Book book, char[] phrase) throws Exception {
		// Whitespace is collapsed and trimmed so the phrase matches the single-space join; for
		// example, "  Big   Cat " becomes "big cat".
		String text = lower(new String(phrase).trim().replaceAll("\\s+", " "));
		SearchResult result = new SearchResult(text.toCharArray());
		// An empty phrase returns an empty result without opening the source.
		if (text.length() == 0) {
			return result;
		}
		// A separate source instance, closed in the finally block, so the reader's own source is
		// left as it is.
		EPUBSource source = new EPUBSource(book.sourcePath, book.getEncoding());
		try {
			Block block = source.getBlock(0);
			while (block != null) {
				if (block instanceof LinesBlock) {
					LinesBlock lines = (LinesBlock) block;
					searchBlock(lines.getWords(), text, result);
					// Text cut by an inline image gets no end of its own: it ends with the image,
					// or else with its last word.
					if (lines.endPosition < lines.startPosition && !lines.getWords().isEmpty()) {
						Word word = lines.getWords().get(lines.getWords().size() - 1);
						lines.endPosition = lines.inlineImage != null ? lines.inlineImage.endPosition
								: word.position + word.length;
					}
				}
				Block next = source.getNextBlock(block);
				// A block that does not move forward means the source has no more.
				if (next != null && next.startPosition <= block.startPosition) {
					break;
				}
				block = next;
			}
		} finally {
			source.close();
		}
		return result;
	}

	private void searchBlock(List<Word> words, String phrase, SearchResult result) {
		// starts[i] is where word i begins in the joined text.
		int[] starts = new int[words.size()];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < words.size(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			starts[i] = sb.length();
			sb.append(lower(words.get(i).text));
		}
		String text = sb.toString();
		// Each next search starts after the previous match, so overlapping matches are not
		// reported.
		int from = text.indexOf(phrase);
		while (from >= 0) {
			// to is inclusive. For the words "The", "big", "cat" (starts 0, 4, 8), "g ca" is found
			// at 6..9: word 1 is highlighted at 2..2 and word 2 at 0..1.
			int to = from + phrase.length() - 1;
			int first = wordAt(starts, from);
			int last = wordAt(starts, to);
			// One match per occurrence, keyed by the position of its first word.
			result.addMatch(words.get(first).position);
			for (int i = first; i <= last; i++) {
				Word word = words.get(i);
				int start = i == first ? from - starts[i] : 0;
				int end = i == last ? to - starts[i] : word.text.length() - 1;
				result.addHighlight(word.position, start, end);
			}
			from = text.indexOf(phrase, from + phrase.length());
		}
	}

	/**
	 * Lower case char by char, so the text keeps its length and match offsets stay right.
	 */
	private String lower(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * Index of the word the character at pos of the joined text belongs to.
	 */
	private int wordAt(int[] starts, int pos) {
		int i = starts.length - 1;
		// A position on a joining space maps to the word before it.
		while (i > 0 && starts[i] > pos) {
			i--;
		}
		return i;
	}
}
