/*
 * Parses the markup once, in the constructor, into a fixed chain of linked blocks that the getters
 * then only read. During the scan, tags holds the inline tags open at the current character.
 * Because getWordProperties reads that list when createWord emits a word, each word must be
 * emitted before the next tag changes the list.
 */
package org.brinelia.source;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.WordProperties;
import org.brinelia.objects.BookStyle;
import org.brinelia.utils.xml.XMLParser;

/**
 * A Source over a short markup string in a given style, for message boxes, titles, annotations
 * and the info screen. Each "p" (nested ones too) or "br" ends a block; "b", "strong", "i", "em",
 * "u" and "strike" style their words; other tags are skipped. Positions are offsets in the string.
 */
public class StringSource extends Source {

	private String markup;

	private BookStyle style;

	private List<Block> blocks = new ArrayList<Block>();

	/**
	 * Names of the tags open at the text being read.
	 */
	private List<String> tags = new ArrayList<String>();

	public StringSource(String markup, BookStyle style) {
		this.markup = markup;
		this.style = style;
		LinesBlock block = newBlock();
		StringBuffer sb = new StringBuffer();
		int wordStart = 0;
		int i = 0;
		while (i < markup.length()) {
			char c = markup.charAt(i);
			if (c == '<') {
				boolean cut = sb.length() > 0;
				// The pending word is emitted before the tag is applied, so it keeps the style it
				// was written in. In "un<b>der</b>line", "un" is plain, "der" is bold and "line"
				// is plain again.
				sb = createWord(block, sb, wordStart, i - wordStart, null);
				int end = markup.indexOf('>', i);
				if (end == -1) {
					end = markup.length() - 1;
				}
				String tag = markup.substring(i + 1, end).trim().toLowerCase();
				boolean close = tag.startsWith("/");
				// Drops a leading slash and any spaces after it, then cuts at the first space or
				// slash: "</ b>" gives "b", "<br/>" gives "br" and "<p class=x>" gives "p".
				String name = tag.replaceAll("^/\\s*", "").split("[\\s/]")[0];
				if ("p".equals(name) || "br".equals(name)) {
					// An opening p or br ends the block at its '<' and a closing one just after
					// its '>'. p and br are never pushed onto tags.
					block = endBlock(block, close ? end + 1 : i);
				} else if (close) {
					// Only the latest open tag of that name is removed; a closing tag with no
					// match changes nothing.
					if (tags.lastIndexOf(name) != -1) {
						tags.remove(tags.lastIndexOf(name));
					}
				} else if (!tag.endsWith("/")) {
					tags.add(name);
				}
				i = end + 1;
				wordStart = i;
				// a word cut by an inline tag goes on with no space
				if (cut && !block.getWords().isEmpty() && i < markup.length() && !Character.isWhitespace(markup.charAt(i))) {
					block.getWords().get(block.getWords().size() - 1).hasSpace = false;
				}
				continue;
			}
			if (Character.isWhitespace(c)) {
				sb = createWord(block, sb, wordStart, i - wordStart, null);
				wordStart = i + 1;
			} else if (c == '&' && markup.indexOf(';', i) != -1 && markup.indexOf(';', i) - i < 12) {
				int end = markup.indexOf(';', i);
				// The word text gets the decoded entity, but wordStart stays put, so the word's
				// length still spans the raw entity.
				sb.append(XMLParser.getHTMLChar(markup.substring(i, end + 1)));
				i = end + 1;
				continue;
			} else {
				sb.append(c);
			}
			i++;
		}
		createWord(block, sb, wordStart, markup.length() - wordStart, null);
		endBlock(block, markup.length());
	}

	private LinesBlock newBlock() {
		LinesBlock block = new LinesBlock();
		block.setSourceStyle(style);
		return block;
	}

	/**
	 * Ends a block with words at the position and chains it; gives the block to fill next.
	 */
	private LinesBlock endBlock(LinesBlock block, int position) {
		// An empty block is reused rather than chained, so runs of p and br with no text between
		// them produce no empty blocks.
		if (block.getWords().isEmpty()) {
			return block;
		}
		block.endPosition = position;
		if (!blocks.isEmpty()) {
			block.prevBlock = blocks.get(blocks.size() - 1);
			block.prevBlock.nextBlock = block;
		} else {
			block.chapterStart = true;
		}
		blocks.add(block);
		return newBlock();
	}

	/**
	 * The first block that ends at or after the position; -1 means the first block.
	 */
	@Override
	public Block getBlock(int position) {
		for (Block block : blocks) {
			if (block.endPosition >= position) {
				return block;
			}
		}
		return null;
	}

	@Override
	public Block getNextBlock(Block block) {
		return block.nextBlock;
	}

	@Override
	public Block getPrevBlock(Block block) {
		return block.prevBlock;
	}

	@Override
	public void close() {
	}

	@Override
	public int getSize() {
		return markup.length();
	}

	@Override
	protected WordProperties getWordProperties() {
		WordProperties wp = new WordProperties();
		wp.bold = tags.contains("b") || tags.contains("strong");
		wp.italic = tags.contains("i") || tags.contains("em");
		wp.underline = tags.contains("u");
		wp.strike = tags.contains("strike");
		return cacheWordProperties(wp);
	}

	/**
	 * The string has no anchors: every href leads to its start.
	 */
	@Override
	public int getPositionForHref(String href) {
		return 0;
	}
}
