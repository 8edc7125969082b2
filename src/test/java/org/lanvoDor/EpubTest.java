/*
 * Robolectric tests of EPUB reading. Each test starts the app through App, waits for the
 * bookshelf, takes the first library book (the bundled EPUB the start imports) and opens an
 * EPUBSource on it. copy writes a variant of that book's zip with text swapped, to cover a missing
 * cover, a broken image, a bare ampersand and a word with its own hyphen. The tests walk blocks
 * with getBlock, getNextBlock and getPrevBlock, resolve hrefs with getPositionForHref, and check
 * words, fonts, styles, byte positions and line breaking.
 */
package org.lanvoDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.brinelia.components.Block;
import org.brinelia.components.ImageBlock;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Part;
import org.brinelia.components.Word;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.objects.IStyle;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.source.EPUBSource;
import org.brinelia.source.epub.EPUBStyle;
import org.brinelia.view.BookshelfView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 4: the bundled EPUB as the start imports it, and its text read through EPUBSource.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubTest {

	/**
	 * Set by open. copy reads its source path, so open must run first.
	 */
	private Book book;

	/** Starts the app, which imports the bundled book, and opens the book's text. */
	private EPUBSource open() throws Exception {
		App.start();
		App.waitFor(BookshelfView.class);
		// Takes the first book, the one the app imported on start.
		book = LibraryManager.instance.getAllBooks().get(0);
		return new EPUBSource(book.sourcePath, book.getEncoding());
	}

	/** A copy of the bundled book with each text replaced by the one after it, read as a new source. */
	private EPUBSource copy(String... replacements) throws Exception {
		// The copy sits next to the original and is overwritten on each call.
		String path = book.sourcePath + ".copy.epub";
		ZipFile zip = new ZipFile(book.sourcePath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
		for (ZipEntry entry : Collections.list(zip.entries())) {
			// ISO-8859-1 maps each byte to one char and back, so binary entries such as images
			// survive the round trip, while replacements of ASCII text still match.
			String content = new String(zip.getInputStream(entry).readAllBytes(), "ISO-8859-1");
			for (int i = 0; i < replacements.length; i += 2)
				content = content.replace(replacements[i], replacements[i + 1]);
			out.putNextEntry(new ZipEntry(entry.getName()));
			out.write(content.getBytes("ISO-8859-1"));
		}
		out.close();
		zip.close();
		return new EPUBSource(path, book.getEncoding());
	}

	private static String text(Block block) {
		// Non-text blocks give "", so chapter lists and text checks pass over image blocks.
		return block instanceof LinesBlock ? ((LinesBlock) block).getAsText() : "";
	}

	private static Word word(Block block, String text) {
		// Matches by prefix, so "boat" finds the first word starting with it, such as "boats".
		// When nothing matches, the error shows the block's text.
		for (Word word : ((LinesBlock) block).getWords())
			if (word.text.startsWith(text))
				return word;
		throw new AssertionError(text + " not in " + text(block));
	}

	@Test
	public void importGivesMetadataContentsCoverAndSize() throws Exception {
		EPUBSource source = open();
		assertEquals("Harbour Notes", book.title);
		assertEquals("Ilse Marlow, Tomas Reed", book.getAuthorsString());
		assertTrue(book.getExtended().annotation.startsWith("Short notes from a small harbour: the boats,"));
		assertEquals("en", book.getExtended().srcLang);
		assertTrue(book.getCover().getImage().getWidth() > 0);
		// book.size is the file length, while endPosition is the source's own size measure.
		assertEquals(new File(book.sourcePath).length(), book.size);
		assertEquals(source.getSize(), book.endPosition);
		StringBuilder contents = new StringBuilder();
		// Each entry becomes its level, name and href, ended by '|', so the whole table is checked
		// with one string compare.
		for (Bookmark entry : BookmarkManager.instance.getContentForBook(book))
			contents.append(entry.chapterLevel).append(' ').append(entry.name).append(' ').append(entry.href).append('|');
		assertEquals("1 The Morning Boats chapter1.xhtml|2 The Gulls chapter1.xhtml#gulls|"
				+ "1 The Tide Table chapter2.xhtml|", contents.toString());
	}

	@Test
	public void firstParagraphHasItsWordsAtTheirBytesWithTagStyles() throws Exception {
		EPUBSource source = open();
		Block title = source.getBlock(0);
		assertEquals("The Morning Boats", text(title));
		assertTrue(title.chapterStart);
		assertTrue(word(title, "Morning").getFont().isBold());
		Block first = source.getNextBlock(title);
		assertEquals("Every morning the boats go out before the light, and every evening the harbour counts them home.",
				text(first));
		ZipFile zip = new ZipFile(book.sourcePath);
		ZipEntry entry = zip.getEntry("OEBPS/chapter1.xhtml");
		InputStream in = zip.getInputStream(entry);
		// entry.getSize is the uncompressed size. The loop reads until the array is full, because
		// one read may return fewer bytes.
		byte[] bytes = new byte[(int) entry.getSize()];
		for (int n = 0; n < bytes.length; n += in.read(bytes, n, bytes.length - n));
		zip.close();
		Block second = source.getNextBlock(first);
		// Word positions and lengths are byte offsets into the UTF-8 file, so slicing the raw
		// bytes must give each word's text.
		for (Block block : new Block[] { title, first, second })
			for (Word word : ((LinesBlock) block).getWords())
				assertEquals(word.text, new String(bytes, word.position, word.length, "UTF-8"));
		// A block starts at its first word's byte.
		assertEquals(first.startPosition, word(first, "Every").position);
		assertTrue(word(second, "boat").getFont().isBold());
		assertTrue(word(second, "Marlow").getFont().isItalic());
		assertFalse(word(second, "belongs").getFont().isBold() || word(second, "belongs").getFont().isItalic());
	}

	@Test
	public void classRuleOfTheCssStylesItsParagraph() throws Exception {
		EPUBSource source = open();
		Block intro = source.getNextBlock(source.getBlock(0));
		Block plain = source.getNextBlock(intro);
		// The intro paragraph is centred and italic through its class rule, while the plain one
		// keeps justified alignment.
		assertEquals(IStyle.ALIGNMENT_CENTER, intro.getBookStyle().getStyle().getAlignment());
		assertTrue(word(intro, "Every").getFont().isItalic());
		assertEquals(IStyle.ALIGNMENT_JUSTIFY, plain.getBookStyle().getStyle().getAlignment());
		assertFalse(word(plain, "The").getFont().isItalic());
		// ".box { color: #336699; }" keeps its last declaration, and a paragraph after one with an
		// inline tag still takes the colour of the div around both
		Block tide = source.getBlock(source.getPositionForHref("chapter2.xhtml#tide"));
		assertEquals(0xff336699, word(tide, "High").getFont().getColor());
		assertEquals(0xff336699, word(source.getNextBlock(tide), "Counterrevolutionaries").getFont().getColor());
	}

	@Test
	public void walksEveryBlockToTheEndAndBackToTheStart() throws Exception {
		EPUBSource source = open();
		List<Integer> starts = new ArrayList<Integer>();
		List<String> chapters = new ArrayList<String>();
		Block last = null;
		for (Block block = source.getBlock(0); block != null; block = source.getNextBlock(block)) {
			// Start positions must rise strictly, so no block is read twice and none goes
			// backwards.
			assertTrue(starts.isEmpty() || block.startPosition > starts.get(starts.size() - 1));
			starts.add(block.startPosition);
			if (block.chapterStart)
				chapters.add(text(block));
			last = block;
		}
		assertEquals("The last boat comes home after dark.", text(last));
		assertTrue(last.endPosition < source.getSize());
		assertEquals("[The Morning Boats, The Tide Table]", chapters.toString());
		// The block count for this bundled book. Any change to its content changes this number.
		assertEquals(54, starts.size());
		// the same source reads again after its end, and a new one reads backwards from the end
		assertEquals(starts.get(30).intValue(), source.getBlock(starts.get(30)).startPosition);
		source = new EPUBSource(book.sourcePath, book.getEncoding());
		List<Integer> back = new ArrayList<Integer>();
		// Walking back from the last start with getPrevBlock and prepending each start rebuilds
		// the forward list only if both directions split the blocks the same way.
		for (Block block = source.getBlock(last.startPosition); block != null; block = source.getPrevBlock(block))
			back.add(0, block.startPosition);
		assertEquals(starts, back);
	}

	@Test
	public void linkWordsCarryHrefsThatLeadToTheirAnchors() throws Exception {
		EPUBSource source = open();
		Block block = source.getNextBlock(source.getNextBlock(source.getBlock(0)));
		// An internal link keeps its href relative to the book, so it can go straight to
		// getPositionForHref, and an external one keeps its full URL.
		assertEquals("chapter2.xhtml#tide", word(block, "tide").link.href);
		assertTrue(word(block, "tide").properties.link);
		assertEquals("http://example.org/harbour", word(block, "office").link.href);
		// Words outside a link carry no link object.
		assertNull(word(block, "Read").link);
		Block anchor = source.getBlock(source.getPositionForHref(word(block, "tide").link.href));
		assertTrue(text(anchor).startsWith("High water comes at six"));
		assertEquals("The Gulls", text(source.getBlock(source.getPositionForHref("chapter1.xhtml#gulls"))));
		assertEquals("The Tide Table", text(source.getBlock(source.getPositionForHref("chapter2.xhtml"))));
		// an anchor not in the file gives the file's start; a file not in the book gives -1
		assertEquals(source.getPositionForHref("chapter2.xhtml"), source.getPositionForHref("chapter2.xhtml#nowhere"));
		assertEquals(-1, source.getPositionForHref("missing.xhtml#tide"));
	}

	@Test
	public void imageBlockHoldsItsImage() throws Exception {
		EPUBSource source = open();
		Block block = source.getBlock(source.getPositionForHref("chapter1.xhtml#gulls"));
		// Walks forward from the gulls anchor to the first image block.
		while (!(block instanceof ImageBlock))
			block = source.getNextBlock(block);
		ImageBlock image = (ImageBlock) block;
		assertEquals("images/gull.png", image.href);
		// The pixel size of the bundled image.
		assertEquals(60, image.getImage().getWidth());
		assertEquals(40, image.getImage().getHeight());
		assertEquals("Light", word(source.getNextBlock(image), "Light").text);
	}

	@Test
	public void bookWithoutACoverKeepsItsImagesAndTextAroundABrokenOneAndAnAmpersand() throws Exception {
		open();
		// The first pair removes the cover meta. The second puts an image whose file isn't in the
		// book, and a bare '&', into the gulls paragraph.
		EPUBSource source = copy("<meta name=\"cover\" content=\"cover-image\"/>", "",
				"<p>The gulls wait on the wall for the first catch.</p>",
				"<p>The gulls wait <img src=\"images/none.png\"/> on the wall for the first catch & more.</p>");
		Block block = source.getBlock(source.getPositionForHref("chapter1.xhtml#gulls"));
		LinesBlock wait = (LinesBlock) source.getNextBlock(block);
		assertEquals("The gulls wait", text(wait));
		// Width is set before getHeight and render, which lay the lines out against it.
		wait.setWidth(300);
		assertTrue(wait.getHeight() > 0);
		wait.render(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)), 0, 480, 0, false);
		// After rendering, nextBlock must be the rest of the paragraph, with the bare '&' kept as
		// text and no block between for the missing image.
		block = wait.nextBlock;
		assertEquals("on the wall for the first catch & more.", text(block));
		// The book's own gull image still follows and loads, though the cover is gone.
		while (!(block instanceof ImageBlock))
			block = source.getNextBlock(block);
		assertEquals("images/gull.png", ((ImageBlock) block).href);
		assertEquals(60, ((ImageBlock) block).getImage().getWidth());
	}

	@Test
	public void searchHighlightOfAWordBrokenAtItsOwnHyphenIsDrawn() throws Exception {
		open();
		// The replaced phrase makes a word that holds its own hyphen.
		EPUBSource source = copy("The gulls wait on the wall", "The harbour-masters wait on the wall");
		LinesBlock block = (LinesBlock) source.getNextBlock(source.getBlock(source.getPositionForHref("chapter1.xhtml#gulls")));
		Word word = word(block, "harbour-masters");
		// a column whose first line ends after the word's own hyphen
		int width = 300;
		// Narrows the column by 5 px at a time from 295, laying out each time, until the word's
		// first part is "harbour-" or the width reaches 100.
		do {
			block.setWidth(width -= 5);
			block.getHeight();
		} while (width > 100 && !word.parts.get(0).getText().equals("harbour-"));
		assertEquals("harbour-", word.parts.get(0).getText());
		// The highlight spans the whole word across both parts, and render must draw it without
		// throwing.
		word.startHighlightPosition = 0;
		word.endHighlightPosition = word.text.length() - 1;
		block.render(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)), 0, 480, 0, false);
	}

	@Test
	public void cssBorderColourAndFloatNoneSetOnlyTheirOwnProperties() {
		// Built straight from a selector and declaration text, without a book.
		EPUBStyle style = new EPUBStyle(".frame",
				"color: #336699; border: 2px solid black; border-color: red; border-left-color: blue; float: none");
		assertEquals(0xff336699, style.color);
		// border sets width 2 on every side, and border-color then overrides the colour.
		// border-left-color changes only the left side.
		assertEquals(0xffff0000, style.borderTop.color);
		assertEquals(2, style.borderTop.width);
		assertEquals(0xff0000ff, style.borderLeft.color);
		assertEquals(2, style.borderLeft.width);
		// float: none leaves floatValue null.
		assertNull(style.floatValue);
	}

	@Test
	public void longWordIsSplitAcrossLinesUnlessHyphenationIsOff() throws Exception {
		EPUBSource source = open();
		LinesBlock block = (LinesBlock) source.getBlock(source.getPositionForHref("chapter2.xhtml#tide"));
		block = (LinesBlock) source.getNextBlock(block);
		Word word = word(block, "Counterrevolutionaries");
		// a line end, then a column narrower than two pieces: no letter is lost
		for (int width : new int[] { 200, 120 }) {
			block.setWidth(width);
			assertTrue(block.getHeight() > 0);
			// At each width the word must have several parts, the first ending in '-', each on its
			// own line, and the joined parts without hyphens must give the word back.
			assertTrue(word.parts.size() > 1);
			assertTrue(word.parts.get(0).getText().endsWith("-"));
			String joined = "";
			Line line = null;
			for (Part part : word.parts) {
				assertTrue(part.line != line);
				line = part.line;
				joined += part.getText();
			}
			assertEquals("Counterrevolutionaries", joined.replace("-", ""));
		}
		// With hyphenation off and the block refreshed, the word must stay whole in one part, even
		// though it is wider than the 120 px column.
		SettingsManager.instance.getSettings().hyphenation = false;
		block.refresh();
		block.getHeight();
		assertEquals(1, word.parts.size());
		assertEquals("Counterrevolutionaries", word.parts.get(0).getText());
	}
}
