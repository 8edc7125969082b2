/*
 * Base of the readable texts: a subclass builds linked blocks over one position space and serves
 * them by position and by neighbour. While parsing, it hands each finished word to createWord,
 * which stamps the word with whatever getWordProperties reports at that moment.
 */
package org.brinelia.source;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Link;
import org.brinelia.components.Word;
import org.brinelia.components.WordProperties;

/**
 * A text laid out as a chain of blocks over one position space.
 */
public abstract class Source {

	/**
	 * Never shrinks; lookups scan it with WordProperties.equals, so equal sets end up sharing one
	 * object.
	 */
	private List<WordProperties> wordPropertiesCache = new ArrayList<WordProperties>();

	public abstract Block getBlock(int position);

	public abstract Block getNextBlock(Block block);

	public abstract Block getPrevBlock(Block block);

	public abstract void close();

	public abstract int getSize();

	/**
	 * Properties of the text being read at the moment.
	 */
	protected abstract WordProperties getWordProperties();

	public abstract int getPositionForHref(String href);

	/**
	 * Returns the shared instance equal to wp, so equal properties are kept once.
	 */
	protected WordProperties cacheWordProperties(WordProperties wp) {
		int i = wordPropertiesCache.indexOf(wp);
		if (i >= 0) {
			return wordPropertiesCache.get(i);
		}
		wordPropertiesCache.add(wp);
		return wp;
	}

	/**
	 * Adds the buffer's text as a word at start to the block (which starts at its first word)
	 * and returns a fresh buffer. Empty text adds nothing.
	 */
	protected StringBuffer createWord(LinesBlock block, StringBuffer sb, int start, int length, Link link) {
		// The returned buffer is always new, so callers must assign it back even when nothing was
		// added. length is passed apart from the text because it counts source characters, and
		// that count can differ from the text's own length.
		if (sb.length() > 0) {
			Word word = new Word(sb.toString(), start);
			word.length = length;
			word.link = link;
			word.properties = getWordProperties();
			List<Word> words = block.getWords();
			if (words.isEmpty()) {
				block.startPosition = start;
			}
			words.add(word);
			block.setWords(words);
		}
		return new StringBuffer();
	}
}
