/*
 * Turns an EPUB book into a sequence of text and image blocks, addressed by one global byte
 * position that runs through all chapters in metadata order. getChapterForPosition picks the
 * chapter holding a position and sets globalPositionShift to that chapter's start, so parser
 * positions plus the shift give global positions. getParser reuses the open XMLParser while
 * reading forward, and reopens the chapter file when the chapter changes or the request lies
 * behind it, then skips to body while collecting the chapter's CSS rules. createBlockForPosition
 * walks tags through parserNext, which keeps the tag and style stacks, and processBlock and
 * fillBlock turn a block tag's text into words. getNextBlock and getPrevBlock step from a block's
 * end or start position.
 */
package org.brinelia.source;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brinelia.components.Block;
import org.brinelia.components.ImageBlock;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Link;
import org.brinelia.components.WordProperties;
import org.brinelia.managers.EPUBMetadataManager;
import org.brinelia.source.epub.EPUBAnchorFinder;
import org.brinelia.source.epub.EPUBFile;
import org.brinelia.source.epub.EPUBMetadata;
import org.brinelia.source.epub.EPUBStyle;
import org.brinelia.source.epub.EPUBTag;
import org.brinelia.source.imageloader.EPUBImageLoader;
import org.brinelia.utils.Utils;
import org.brinelia.utils.xml.Tag;
import org.brinelia.utils.xml.XMLParser;

public class EPUBSource extends Source {
	
	private final static String IMAGE = "img";
	private static String BODY = "body";
	/**
	 * Chapter the parser is reading; compared with the chapter found for a position to decide
	 * whether the parser must be reopened.
	 */
	private EPUBFile currentChapter;
	private EPUBMetadata meta;
	
	/**
	 * Link of the currently open "a" tag
	 */
	private Link currentLink;
	/**
	 * The path the XMLParser is in the moment
	 */
	private List<EPUBTag> tags;
	/**
	 * List of tags to process
	 */
	private List<String> PROCESS_TAGS = new ArrayList<String>();

	/**
	 * Total of all chapter sizes, computed on the first getSize call; -1 means not computed yet.
	 */
	private int size = -1;
	/**
	 * XML parser
	 */
	private XMLParser parser;
	/**
	 * Compared with the chosen encoding in fillBlock, to decide whether positions advance by UTF-8
	 * byte widths or by one per character.
	 */
	private Charset utf8 = Charset.forName("utf-8");
	/**
	 * Chapter text encoding: the constructor argument, or the metadata's encoding when that
	 * argument is null.
	 */
	private Charset encoding;
	private EPUBImageLoader imageLoader;
	private String path;
	/**
	 * Set when a chapter starts; the next block built takes chapterStart true and clears this
	 * flag.
	 */
	private boolean chapterStart = true;
	/**
	 * Style stack kept parallel to the pushed tags; each entry is that tag's effective style and
	 * may be null.
	 */
	private List<EPUBStyle> styles = new ArrayList<EPUBStyle>();
	/**
	 * CSS rules gathered from the current chapter's head by scrollToBody; getStyleForTag searches
	 * only these.
	 */
	private Set<EPUBStyle> possibleStyles = new HashSet<EPUBStyle>();
	/**
	 * Block that corresponds to the very beginning of the file
	 */
	private Block veryFirstBlock;
	/**
	 * Global position of the current chapter's first byte, set by getChapterForPosition.
	 */
	private int globalPositionShift;
	/**
	 * Global position of the body end tag; once fileEnd is set, getBlock returns null for
	 * positions at or past it.
	 */
	private int endPosition;
	private boolean fileEnd;
	/**
	 * Whether the last text chunk given to fillBlock ended in a non-whitespace character, so the
	 * next chunk can be glued to that word.
	 */
	private boolean textEndsInWord;
	
	/**
	 * Metadata is read first because the image loader and the default encoding both come from it;
	 * any exception from extracting it propagates to the caller.
	 */
	public EPUBSource(String path, Charset encoding) throws Exception {
		this.path = path;
		// Start tags with these names begin a block in createBlockForPosition, so each paragraph,
		// heading, image or table cell becomes its own block.
		PROCESS_TAGS.add("p");
		PROCESS_TAGS.add("h1");
		PROCESS_TAGS.add("h2");
		PROCESS_TAGS.add("h3");
		PROCESS_TAGS.add("h4");
		PROCESS_TAGS.add("h5");
		PROCESS_TAGS.add("h6");
		PROCESS_TAGS.add(IMAGE);
		PROCESS_TAGS.add("td");
		
		/**
		 * Trying to read file
		 */
		prepareMetadata();
		imageLoader = new EPUBImageLoader(meta);
		
		if( encoding == null ){
			this.encoding = meta.encoding;
		}else{
			this.encoding = encoding;
		}
	}
	
	/**
	 * Direction -1 acts as a forward search: the result is the first built block whose end lies
	 * past the position.
	 */
	@Override
	public Block getBlock(int position) {
		return getBlock(position, -1);
	}
	
	/**
	 * Position -1 is mapped to the start of the book. Any exception is printed and yields null, so
	 * callers see a failure the same way as having no block.
	 */
	private Block getBlock(int position, int direction) {
		Block b = null;

		try{
			if (position == -1) {
				position = 0;
			}
			// Once the body end has been seen, positions at or past it have no block.
			if( fileEnd && position >= endPosition ){
				return null;
			}
			parser = getParser(position);
			if (parser != null)
				b = createBlockForPosition(position, direction);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * For a position behind the parser's current global position, the chapter lookup uses that
	 * position stepped back by the cache byte size (not below 0), and the parser is reopened from
	 * the chapter start. Example: parser at 5000, request 4000, cache size 2048, so the chapter
	 * holding 1952 is chosen.
	 */
	private XMLParser getParser(int position) throws IOException, Exception {
		
		int realPosition = position;
		if( parser != null && position<(parser.getPosition()+globalPositionShift) ){
			realPosition = position - CacheManager.getCacheByteSize();
			if( realPosition < 0 ){
				realPosition = 0;
			}
		}

		// Also sets globalPositionShift to the found chapter's start as a side effect.
		EPUBFile chapter = getChapterForPosition(realPosition);
		if (chapter == null) {
			return null;
		}
		if (currentChapter == null || parser == null || !chapter.equals(currentChapter) 
				|| position < (parser.getPosition()+globalPositionShift) ) {
			currentChapter = chapter;
			if (parser != null) {
				parser.closeFile();
			}
			parser = null;
		}
		// A fresh parser starts with empty tag and style stacks and a cleared fileEnd, then is
		// moved past the body start tag so block search begins in the content.
		if (parser == null) {
			fileEnd = false;
			tags = new ArrayList<EPUBTag>();
			styles = new ArrayList<EPUBStyle>();
			parser = new XMLParser(currentChapter.path, encoding); 
			scrollToBody();
		}
		return parser;
	}

	/**
	 * Chapters lie end to end: with sizes 100 and 50, position 120 falls in the second chapter and
	 * the shift becomes 100. Positions at or past the total of 150 give null.
	 */
	private EPUBFile getChapterForPosition(int position) {
		int len = 0;
		List<EPUBFile> chapters = meta.getChapters();
		for (EPUBFile chapter : chapters) {
			if (position >= len && position < (len + chapter.size)) {
				globalPositionShift = len;
				return chapter; 
			}
			len += chapter.size;
		}
		return null;
	}

	private void prepareMetadata() throws IOException, Exception {
		meta = EPUBMetadataManager.extract(path);
	}

	/**
	 * Scrolls tags till BODY tag
	 */
	private void scrollToBody() throws IOException {
		// Uses parser.next directly, so head tags never reach the tag stack. Linked stylesheets
		// whose type contains css come from the metadata, inline style tags are parsed, and the
		// result replaces possibleStyles for this chapter.
		int state = parser.next();
		possibleStyles = new HashSet<EPUBStyle>();
		while (state != XMLParser.END_DOCUMENT) {
			if (state == XMLParser.START_TAG) {
				Tag tag = parser.getTag();
				if (BODY.equals(tag.getName())) {
					break;
				}
				String type = tag.getAttributeValue("type");
				if( "link".equals(tag.getName()) && type != null && type.contains("css")){
					String pathToCss = tag.getAttributeValue("href");
					possibleStyles.addAll(meta.getStyleSetForPath(pathToCss));
				}
				if( "style".equals(tag.getName()) && type != null && type.contains("css")){
					String cssString = extractTagText(parser);
					possibleStyles.addAll(processCSS(cssString));
				}
			}
			state = parser.next();
		}
	}

	/**
	 * Splits CSS text into name and body pairs: text before each '{' becomes the name and text up
	 * to '}' the body. For "p.x { a }" followed by "h1 { b }" on the next line, it yields p.x with
	 * body "a" and h1 with body "b".
	 */
	private Set<EPUBStyle> processCSS(String content) throws IOException {
		Set<EPUBStyle> styles = new HashSet<EPUBStyle>();
		String styleName = "";
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<content.length(); i++ ){
			char c = content.charAt(i );
			if( c == '{' ){
				styleName = sb.toString().trim();
				// Only the last line before '{' is kept, so text on earlier lines drops out of the
				// name.
				styleName = styleName.substring(styleName.lastIndexOf('\n')+1);
				sb = new StringBuffer();
				continue;
			}
			if( c == '}' ){
				String styleBody = sb.toString().trim();
				sb = new StringBuffer();
				styles.add(new EPUBStyle(styleName, styleBody));
			}else{
				sb.append(c);
			}
		}
		return styles;
		
	}

	/**
	 * Reads forward from the parser's current place, building a block for each processed tag at or
	 * after stackPosition. Forward directions return the first block ending past the position;
	 * direction 2 returns the block built just before that one. Example: blocks ending at 300, 480
	 * and 620, position 500: forward gives the 620 block, backward the 480 block. At a chapter end
	 * the parser moves to the next chapter; past the last chapter the result is null.
	 */
	private Block createBlockForPosition(int position, int direction)
			throws Exception {
		Block previousBlock = null;
		// A backward step reads from the cache span before the position to find the block before it.
		int stackPosition = direction == 2 ? position - CacheManager.getCacheByteSize() : position;
		if (stackPosition < 0) {
			stackPosition = 0;
		}
		int state = parserNext();
		while (true) {
			boolean chapterEnd = false;
			if (state == XMLParser.END_DOCUMENT) {
				chapterEnd = true;
			} else if (state == XMLParser.END_TAG && BODY.equals(parser.getTag().getName())) {
				// Stored as a global position so getBlock can stop at once for later requests.
				endPosition = parser.getPosition() + globalPositionShift;
				fileEnd = true;
				chapterEnd = true;
			} else if (state == XMLParser.START_TAG) {
				String tagName = parser.getTag().getName();
				// if something goes wrong we can lose very first block
				// so sometimes it will be from out of choosen chapter
				if (PROCESS_TAGS.contains(tagName)
						&& ((parser.getPosition()+globalPositionShift) >= stackPosition
						|| veryFirstBlock == null)) {
					// we have found some text block, lets fill it
					Block block = null;
					if (tagName.equals(IMAGE)) {
						block = precessImageBlock(parser.getTag());
					} else {
						List<Block> blocks = processBlock();
						if (blocks != null) {
							if (blocks.size() > 1) {
								// special case if there are two blocks
								// (text + img)
								if (direction == 2) {
									// Going backward, the second block is the result with the
									// first linked before it; otherwise the first is the result
									// with the second linked after it.
									block = blocks.get(1);
									block.prevBlock = blocks.get(0);
									block.prevBlock.nextBlock = block;
								} else {
									block = blocks.get(0);
									block.nextBlock = blocks.get(1);
									block.nextBlock.prevBlock = block;
								}
							} else if (blocks.size() == 1) {
								block = blocks.get(0);
							}
						}
					}
					// Only a block from the first chapter (shift 0) becomes the book's first
					// block, where getPrevBlock stops.
					if (veryFirstBlock == null && globalPositionShift == 0) {
						veryFirstBlock = block;
					}
					if (!chapterEnd && block != null) {
						block.chapterStart = this.chapterStart; 
						if (chapterStart) {
							chapterStart = false;
						}
						if ( (parser.getPosition()+globalPositionShift) > position
								&& (direction == 1 || direction == -1)) {
							return block;
						} else if ( (parser.getPosition()+globalPositionShift) > position
								&& direction == 2) {
							// May be null when the first block found already ends past the
							// position.
							return previousBlock;
						} else {
							previousBlock = block;
						}
					}
				}
			}
			if (chapterEnd) {
				// A position one byte past this chapter's start plus its size lies in the next
				// chapter, so the parser is reopened there at its body.
				parser = getParser(currentChapter.size + globalPositionShift + 1);
				chapterStart = true;
				if (parser == null) {
					return null; // end of book
				}
			}
			state = parserNext();
		}
	}

	/**
	 * Collects words until the end tag matching the block's tag name. An img inside a block with
	 * words attaches the image to that block and finishes it, so one paragraph can yield several
	 * blocks; an image with no text around it comes back alone as a non-inline image block. A
	 * block with no words and no image is not added.
	 */
	private List<Block> processBlock() throws IOException {
		List<Block> blocks = new ArrayList<Block>();
		String targetTag = parser.getTag().getName();
		LinesBlock block = new LinesBlock();
		int state = parserNext();
		while (state != XMLParser.END_DOCUMENT ) {
			if (state == XMLParser.START_TAG ) {
				String tagName = parser.getTag().getName();
				if (IMAGE.equals(tagName)) {
					ImageBlock img = precessImageBlock(parser.getTag());
					if (img != null) {
						img.setEPUBStyle(getLastStyle());
						img.inline = true;
					}
					// With words already collected, the image closes that block; otherwise a fresh
					// empty block carries the image.
					if( block.getWords().size() > 0 ){
						block.inlineImage = img;
						blocks.add(block);
						block = new LinesBlock();
					}else{
						block = new LinesBlock();
						block.inlineImage = img;
					}
				}
			}
			if( state == XMLParser.TEXT ){
				int position = parser.getPosition();
				String text = parser.getText();
				// Whitespace-only text also clears textEndsInWord, so the next text is not glued
				// to the previous word.
				if (text == null || text.trim().length() == 0){
					textEndsInWord = false;
					state = parserNext();
					continue;
				}
				// A block takes the style in effect at its first text.
				if( block.getWords().size() == 0 ){
					block.setEPUBStyle(getLastStyle());
				}
				fillBlock(block, text, position);
			}
			if( state == XMLParser.END_TAG ){
				int numberOfWords = block.getWords().size();
				boolean endOfTargetFound = targetTag != null
						&& targetTag.equals(parser.getTag().getName());
				if (endOfTargetFound) {
					if (numberOfWords > 0) {
						// Global position of the closing tag; getNextBlock searches from one past
						// it.
						block.endPosition = parser.getPosition() + globalPositionShift;
						blocks.add(block);
						break;
					} else {
						if (block.inlineImage != null) {
							block.inlineImage.endPosition = parser.getPosition() + globalPositionShift;
							block.inlineImage.inline = false;
							blocks.add(block.inlineImage);
						}
						break;
					}
				}
			}
			state = parserNext();
		}
		return blocks;
	}

	/**
	 * Splits a text chunk into words on spaces and newlines, each with a global start and a length
	 * in bytes. Example, ASCII "ab cd" at position 10 with shift 0: the space brings pos to 3, so
	 * "ab" starts at 10 with length 10+3-10-1=2; "cd" starts at 13 and the final createWord gives
	 * length 10+5-13=2. Words inside an a tag carry currentLink, and createWord returns the buffer
	 * to use next.
	 */
	private void fillBlock(LinesBlock block, String text, int position) {
		// Text that goes on right after an inline tag, with no space, is glued to the word before.
		if (textEndsInWord && !Character.isWhitespace(text.charAt(0)) && block.getWords().size() > 0) {
			block.getWords().get(block.getWords().size() - 1).hasSpace = false;
		}
		// The text is non-empty here because processBlock skips blank text.
		textEndsInWord = !Character.isWhitespace(text.charAt(text.length() - 1));

		int pos = 0;
		int wordstart = position + globalPositionShift;
		int startPosition = position + globalPositionShift;
		StringBuffer sb = new StringBuffer();
		boolean specialCharFound = false;
		int specialCharPosition = 0;
		char[] buf = new char[12];
		for( int i=0; i<text.length(); i++ ){
			char c = text.charAt(i);
			// moving the pointer, utf-8 have dynamic length
			if( encoding.equals(utf8)){
				pos += Utils.getUTFCharSize(c);
			}else{
				pos++;
			}
			// Characters from '&' to ';' are buffered and decoded as one entity, so "&amp;" goes
			// to getHTMLChar whole. A space or a full 12-char buffer ends the entity without
			// decoding.
			if( c == '&' ){
				specialCharFound = true;
				specialCharPosition = 0;
			}
			if( !specialCharFound ){
				if( c == ' ' || c == '\n' ){
					sb = createWord( block, sb, wordstart, (startPosition + pos - wordstart - 1),
							tagsContains("a") ? currentLink : null);
					wordstart = startPosition + pos;
					continue;
				}
				if( c != '\t' ){// just skip tabs
					sb.append(c);
				}
			}
			if( specialCharFound ){
				// Inside an unfinished entity a space does not split words; it stays in the
				// current word with the buffered characters.
				if( c == ' ' ){
					specialCharFound = false;
					sb.append(buf, 0, specialCharPosition);
					sb.append(c);
				}else if( c == ';' ){
					specialCharFound = false;
					buf[specialCharPosition] = c;
					sb.append(XMLParser.getHTMLChar(new String(buf, 0, specialCharPosition+1)));
				}else{
					buf[specialCharPosition] = c;
					specialCharPosition ++;
					if( specialCharPosition >= buf.length ){
						sb.append(buf);
						specialCharFound = false;
					}
				}
			}
		}
		createWord( block, sb, wordstart,
				(startPosition + pos - wordstart),
				tagsContains("a") ? currentLink	: null);
	}

	/**
	 * Top of the style stack, or null when the stack is empty.
	 */
	private EPUBStyle getLastStyle() {
		return (!styles.isEmpty()) ? styles.get(styles.size()-1) : null;
	}

	/**
	 * Keeps the tag and style stacks in step with the parser. Only paired tags not starting with
	 * '!' are pushed, each with a style: a matched one, copied before inheriting so the shared CSS
	 * entry stays unchanged, or else the enclosing style.
	 */
	private int parserNext() throws IOException {
		int state = parser.next();
		if( state == XMLParser.START_TAG ){
			String tagName = parser.getTag().getName();
			if( parser.getTag().hasPair && !tagName.startsWith("!")){
				String clazz = parser.getTag().getAttributeValue("class");
				EPUBTag tag = new EPUBTag(tagName, clazz);
				tags.add(tag);
				EPUBStyle style = getStyleForTag(tag);
				if( style != null ){
					style = style.getCopy();
					style.inheritFromStyle(getLastStyle());
				} else {
					style = getLastStyle();
				}
				styles.add(style);
			}
			// Each a start tag replaces currentLink, taking the first attribute whose name
			// contains href. The link stays set after the end tag, but fillBlock uses it only
			// while an a tag is on the stack.
			if( "a".equals(tagName) ){
				currentLink = new Link();
				Set<String> names = parser.getTag().getAttributes().keySet();
				for (String attrName : names) {
					if (attrName.indexOf("href") != -1) {
						currentLink.href = parser.getTag().getAttributeValue(attrName);
						break;
					}
				}
			}
		}
		// An end tag removes the innermost open tag of the same name and pops one style.
		if( state == XMLParser.END_TAG ){
			if (tags.size() > 0) {
				for( int i=tags.size()-1;i>=0; i-- ) {
					if (tags.get(i).name.equals(parser.getTag().getName())) {
						tags.remove(i);
						break;
					}
				}
			}
			if (!styles.isEmpty()) {
				styles.remove(styles.size()-1);
			}
		}
		return state;
	}

	/**
	 * With several space-separated values, "p" with "a b" tries "p.a", "a", "p.b", "b". All
	 * matches are merged into a copy of the first. With a single value the order is "tag.value",
	 * then the value, then the tag name, and the first hit wins.
	 */
	private EPUBStyle getStyleForTag(EPUBTag epubTag) {
		if(epubTag != null ){
			String styleAttr = epubTag.style;
			EPUBStyle s = null;
			if( styleAttr != null && styleAttr.contains(" ") ){
				String[] stylesArr = styleAttr.split(" ");
				List<EPUBStyle> styles = new ArrayList<EPUBStyle>(stylesArr.length);
				for( String sArr : stylesArr ){
					String[] namesToPossibleStyles = new String[]{
							epubTag.name+"."+sArr, sArr
					};
					for( String name : namesToPossibleStyles ){
						// Only the first matching rule per candidate name is taken; with several
						// matches the HashSet iteration order decides which.
						for( EPUBStyle possibleStyle : possibleStyles ){
							if( possibleStyle.acceptName(name) ){
								styles.add(possibleStyle);
								break;
							}
						}
					}
					
				}
				if( styles.size() > 0 ){
					EPUBStyle resultStyle = styles.get(0).getCopy();
					for( int i=1; i<styles.size(); i++ ){
						EPUBStyle style = styles.get(i);
						resultStyle.merge(style);
					}
					return resultStyle;
				}else{
					return null;
				}
			}
			String[] namesToPossibleStyles = new String[]{
					epubTag.name+"."+epubTag.style, epubTag.style, epubTag.name
			};
			for( String name : namesToPossibleStyles ){
				for( EPUBStyle possibleStyle : possibleStyles ){
					if( possibleStyle.acceptName(name) ){
						s = possibleStyle;
						break;
					}
				}
				if( s != null ){
					break;
				}
			}
			return s;
		}
		return null;
	}

	/**
	 * Flags come from every open tag on the stack, so an enclosing tag anywhere above the text
	 * counts; h1 to h4 are bold, h5 and h6 are not.
	 */
	@Override
	protected WordProperties getWordProperties() {
		WordProperties wp = new WordProperties();
		if(tagsContains("b") || tagsContains("h1") || tagsContains("h2")
				|| tagsContains("h3") || tagsContains("h4") || tagsContains("strong")
				){
			wp.bold = true;
		}
		if( tagsContains("i") || tagsContains("em")){
			wp.italic = true;
		}
		if( tagsContains("strike")){
			wp.strike = true;
		}
		if( tagsContains("u")){
			wp.underline = true;
		}
		if(tagsContains("a") ){
			wp.link = true;
		}
		return cacheWordProperties(wp);
	}

	private boolean tagsContains(String string) {
		for( EPUBTag tag : tags ){
			if( tag.name.equals(string) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts one byte after the block's end, so the result is the first block ending past that
	 * position.
	 */
	@Override
	public Block getNextBlock(Block block) {
		return getBlock(block.endPosition + 1, 1);

	}

	/**
	 * Searches backward from one byte before the block's start; the book's first block has no
	 * predecessor.
	 */
	@Override
	public Block getPrevBlock(Block block) {
		if( veryFirstBlock != null && block.equals(veryFirstBlock) ){
			return null;
		}
		return getBlock(block.startPosition - 1, 2);

	}

	private ImageBlock precessImageBlock(Tag tag) {
		String href = tag.getAttributeValue("src");
		ImageBlock img = null;
		// No image is made without a src, or when the src contains the cover href.
		if (href != null && !"".equals(href) ) {
			if( meta.cover == null || href.indexOf(meta.cover.href) == -1 ){
				img = new ImageBlock();
				img.href = href;
				img.startPosition = tag.position+globalPositionShift;
				// The image spans from its tag's position to the parser's current position, both
				// made global.
				img.endPosition = parser.getPosition()+globalPositionShift;
				imageLoader.extractImage(img);
			}
		}
		return img;
	}

	/**
	 * Closes the chapter file being read and drops the image loader.
	 */
	@Override
	public void close() {
		if (parser != null) {
			parser.closeFile();
		}
		imageLoader = null;
	}

	/**
	 * Sum of all chapter sizes, cached after the first call; stays -1 while metadata is missing.
	 */
	@Override
	public int getSize() {
		if( size < 0 ){
			if( meta != null ){
				size = 0;
				List<EPUBFile> chapters = meta.getChapters();
				for (EPUBFile epubFile : chapters) {
					size += epubFile.size;
				}
			}
		}
		return size;
	}
	
	/**
	 * Returns text content of the current xml tag
	 */
	private String extractTagText(final XMLParser parser) {
		// Joins non-empty text pieces up to the first end tag of the same name, separated by
		// spaces, then trims; a tag without a pair or any exception gives an empty string.
		try {
			if (parser.getTag().hasPair == false)
				return "";
			String tagName = parser.getTag().getName();
			StringBuffer val = new StringBuffer();
			int tp = parser.next();
			while (tp != XMLParser.END_TAG || !tagName.equals(parser.getTag().getName())) {
				if (tp == XMLParser.TEXT ) {
					String text = parser.getText();
					if (!"".equals(text) && !"\n".equals(text)) {
						val.append(text + " ");
					}
				}
				tp = parser.next();
			}
			return val.toString().trim();
		} catch (Exception e) {
			Log.e("FB2Extractor.extractTagText", e.getLocalizedMessage());
			return "";
		}
	}

	@Override
	public int getPositionForHref(String href) {
		EPUBAnchorFinder anchorFinder = new EPUBAnchorFinder(meta);
		return anchorFinder.getPositionForHref(href);
	}
}
