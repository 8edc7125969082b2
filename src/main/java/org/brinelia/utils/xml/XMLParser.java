/*
 * Turns an XML or XHTML file into tokens that are pulled one at a time. The constructor opens a
 * file or a zip entry behind a decoding Reader. peek and read walk an 8192-char buffer over that
 * reader and advance a byte or char position. next builds each Tag or text token from those chars.
 * Callers loop on next until it gives END_DOCUMENT, read getTag, getText and getPosition after
 * each call, and then call closeFile. Attribute values go through decode and getHTMLChar, which
 * are also public so callers can decode raw text themselves.
 */
package org.brinelia.utils.xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brinelia.utils.Utils;

/**
 * Forward-only tokenizer of XML and XHTML files, a plain file or a zip entry addressed as
 * "zipfile:&lt;archive&gt;,&lt;entry&gt;". next() gives 1 for a start tag (also for &lt;!...&gt;
 * and &lt;?...?&gt;, which have no pair), 4 for an end tag, 5 for text and 2 at the end of the
 * document. Positions count bytes under UTF-8 (Utils.getUTFCharSize per char) and chars under any
 * other encoding. Text is given raw, with its entities undecoded.
 */
public class XMLParser {

	public static final int START_TAG = 1;
	public static final int END_DOCUMENT = 2;
	public static final int END_TAG = 4;
	public static final int TEXT = 5;

	private static final Charset UTF8 = Charset.forName("utf-8");

	/**
	 * Filled once from the two tables below: the i-th name maps to the i-th char of chars, so both
	 * tables must keep the same count and order.
	 */
	private static final Map<String, Character> ENTITIES = new HashMap<String, Character>();

	static {
		String[] names = { "amp", "lt", "gt", "quot", "apos", "nbsp", "shy", "copy", "reg",
				"trade", "laquo", "raquo", "lsquo", "rsquo", "sbquo", "ldquo", "rdquo", "bdquo",
				"ndash", "mdash", "hellip", "bull", "middot", "deg", "euro", "pound", "cent", "yen",
				"sect", "para", "times", "divide", "plusmn", "iexcl", "iquest", "prime", "Prime",
				"ensp", "emsp", "thinsp", "zwnj", "zwj", "dagger", "Dagger", "frac12", "frac14",
				"frac34", "agrave", "aacute", "acirc", "auml", "ccedil", "egrave", "eacute",
				"ecirc", "euml", "iuml", "ntilde", "ocirc", "ouml", "uuml", "szlig", "Eacute" };
		String chars = "&<>\"'\u00a0\u00ad\u00a9\u00ae\u2122\u00ab\u00bb\u2018\u2019\u201a"
				+ "\u201c\u201d\u201e\u2013\u2014\u2026\u2022\u00b7\u00b0\u20ac\u00a3\u00a2\u00a5"
				+ "\u00a7\u00b6\u00d7\u00f7\u00b1\u00a1\u00bf\u2032\u2033\u2002\u2003\u2009\u200c"
				+ "\u200d\u2020\u2021\u00bd\u00bc\u00be\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9"
				+ "\u00ea\u00eb\u00ef\u00f1\u00f4\u00f6\u00fc\u00df\u00c9";
		for (int i = 0; i < names.length; i++) {
			ENTITIES.put(names[i], chars.charAt(i));
		}
	}

	private Reader reader;
	private ZipFile zipFile;
	/**
	 * Set once from the encoding. It decides whether read advances position by the char's UTF-8
	 * size or by one.
	 */
	private boolean utf8;
	private char[] buf = new char[8192];
	/**
	 * bufLength is how many chars the last reader.read filled, and bufPosition is the next one to
	 * hand out. peek refills the buffer when the two meet.
	 */
	private int bufLength;
	private int bufPosition;
	/**
	 * Bytes (or chars) consumed so far.
	 */
	private int position;
	/**
	 * What getPosition gives: the offset just past the last tag, which is also where a text
	 * token starts.
	 */
	private int tokenPosition;
	private Tag tag;
	private String text;

	/**
	 * A null encoding reads UTF-8.
	 */
	public XMLParser(String path, Charset encoding) throws IOException {
		if (encoding == null) {
			encoding = UTF8;
		}
		// Charset.equals compares canonical names, so a UTF-8 Charset found under any alias also
		// sets utf8.
		utf8 = encoding.equals(UTF8);
		InputStream in;
		if (path.startsWith("zipfile:")) {
			String s = path.substring("zipfile:".length());
			// The part before the first comma is the archive path and the rest is the entry name,
			// both trimmed. A path with no comma gives -1 here, and substring(0, -1) throws.
			int comma = s.indexOf(',');
			zipFile = new ZipFile(s.substring(0, comma).trim());
			ZipEntry entry = zipFile.getEntry(s.substring(comma + 1).trim());
			// The archive is closed before the throw, because no parser object will exist to close
			// it later.
			if (entry == null) {
				zipFile.close();
				throw new FileNotFoundException(path);
			}
			in = zipFile.getInputStream(entry);
		} else {
			in = new FileInputStream(path);
		}
		// Decoding happens inside the reader, so buf holds chars, and read has to rebuild byte
		// offsets one char at a time.
		reader = new InputStreamReader(in, encoding);
	}

	private int peek() throws IOException {
		if (bufPosition >= bufLength) {
			bufPosition = 0;
			bufLength = reader.read(buf, 0, buf.length);
			// Keeping bufLength at 0 means bufPosition >= bufLength still holds. Each later peek
			// asks the reader again and gets -1 again once the stream has ended.
			if (bufLength <= 0) {
				bufLength = 0;
				return -1;
			}
		}
		return buf[bufPosition];
	}

	private int read() throws IOException {
		int c = peek();
		if (c != -1) {
			bufPosition++;
			// position moves only for a consumed char. Peeking at a '<' therefore leaves position
			// on that '<', and next stores it as the tag's start.
			position += utf8 ? Utils.getUTFCharSize((char) c) : 1;
		}
		return c;
	}

	/**
	 * Reads the next token: 1 start tag, 4 end tag, 5 text, 2 end of document. A CDATA section is
	 * given as text.
	 */
	public int next() throws IOException {
		// Cleared first, so getText gives null after every tag and at the end of the document.
		text = null;
		int c = peek();
		if (c == -1) {
			tokenPosition = position;
			return END_DOCUMENT;
		}
		// Text runs until a '<' is peeked or the input ends. The '<' stays unread for the next
		// call.
		if (c != '<') {
			tokenPosition = position;
			StringBuilder sb = new StringBuilder();
			while ((c = peek()) != -1 && c != '<') {
				sb.append((char) read());
			}
			text = sb.toString();
			return TEXT;
		}
		// start is the offset of the '<'. The read below consumes the '<', so sb holds only what
		// follows it.
		int start = position;
		read();
		StringBuilder sb = new StringBuilder();
		char quote = 0;
		// Reads up to a '>' that lies outside quotes and, for comments and CDATA, only up to their
		// own terminator. At end of file the loop stops with whatever was read.
		while ((c = read()) != -1) {
			if (c == '>' && quote == 0 && isTagEnd(sb)) {
				break;
			}
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if ((c == '"' || c == '\'') && sb.length() > 0 && sb.charAt(0) != '!') {
				quote = (char) c;
			}
			// The closing '>' is never appended, but quote chars are, so parseAttributes sees the
			// quotes.
			sb.append((char) c);
		}
		tokenPosition = position;
		String s = sb.toString();
		// sb holds "![CDATA[" plus the content plus "]]", because the '>' was dropped, so cutting
		// 8 chars from the front and 2 from the back leaves the content: "<![CDATA[a<b]]>" gives
		// "a<b". For a section cut off as "![CDATA[x", Math.max makes substring(8, 8) give "".
		if (s.startsWith("![CDATA[")) {
			tokenPosition = start;
			text = s.substring(8, Math.max(8, s.length() - 2));
			return TEXT;
		}
		// An end tag's name is everything after the '/', trimmed, so "</p >" gives "p".
		if (s.startsWith("/")) {
			tag = new Tag(s.substring(1).trim(), start);
			return END_TAG;
		}
		if (s.startsWith("!")) {
			// Comments are all named "!--" whatever follows. Other <!...> tags take their first
			// word, as "!DOCTYPE".
			tag = new Tag(s.startsWith("!--") ? "!--" : firstWord(s), start);
			tag.hasPair = false;
			return START_TAG;
		}
		boolean noPair = false;
		// Drops one trailing char: the '/' of <br/> or the closing '?' of a processing
		// instruction. "<?xml version="1.0"?>" gives the name "?xml" and the attribute
		// version=1.0.
		if (s.startsWith("?") || s.endsWith("/")) {
			noPair = true;
			s = s.substring(0, s.length() - 1);
		}
		String name = firstWord(s);
		tag = new Tag(name, start);
		tag.hasPair = !noPair;
		parseAttributes(tag, s, name.length());
		return START_TAG;
	}

	/**
	 * A comment ends only at "-->" and a CDATA section only at "]]>".
	 */
	private static boolean isTagEnd(StringBuilder sb) {
		int n = sb.length();
		// A comment closes only once sb ends in "--" and is at least five chars long. "<!-->"
		// stays open, while "<!---->" closes.
		if (n >= 3 && sb.charAt(0) == '!' && sb.charAt(1) == '-' && sb.charAt(2) == '-') {
			return n >= 5 && sb.charAt(n - 1) == '-' && sb.charAt(n - 2) == '-';
		}
		// indexOf == 0 confirms the full "![CDATA[" prefix after the cheap check of the first two
		// chars.
		if (n >= 8 && sb.charAt(0) == '!' && sb.charAt(1) == '[' && sb.indexOf("![CDATA[") == 0) {
			return sb.charAt(n - 1) == ']' && sb.charAt(n - 2) == ']';
		}
		return true;
	}

	private static String firstWord(String s) {
		int i = 0;
		// Stops at whitespace or '/', so "br/" and "br /" both give "br".
		while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '/') {
			i++;
		}
		return s.substring(0, i);
	}

	/**
	 * name="value", name='value' and name=value; entities in values are decoded.
	 */
	private static void parseAttributes(Tag tag, String s, int i) {
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			// Separators are skipped, including a stray '=' or '/', so stray chars between
			// attributes neither end the loop nor become names.
			if (Character.isWhitespace(c) || c == '/' || c == '=') {
				i++;
				continue;
			}
			int start = i;
			while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '='
					&& s.charAt(i) != '/') {
				i++;
			}
			String name = s.substring(start, i);
			while (i < n && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			// An attribute with no '=', as in <option selected>, is stored with the empty value.
			String value = "";
			if (i < n && s.charAt(i) == '=') {
				i++;
				while (i < n && Character.isWhitespace(s.charAt(i))) {
					i++;
				}
				if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
					char quote = s.charAt(i++);
					start = i;
					// An unclosed quote takes the rest of the tag as the value. i then passes n
					// and the loop ends.
					while (i < n && s.charAt(i) != quote) {
						i++;
					}
					value = s.substring(start, i);
					i++;
				} else {
					start = i;
					while (i < n && !Character.isWhitespace(s.charAt(i))) {
						i++;
					}
					value = s.substring(start, i);
				}
			}
			// Attribute values are decoded here, unlike text tokens: title="a &amp; b" is stored
			// as "a & b".
			tag.getAttributes().put(name, decode(value));
		}
	}

	/**
	 * The last tag read, start or end.
	 */
	public Tag getTag() {
		return tag;
	}

	/**
	 * The raw text of the last text token, null after a tag.
	 */
	public String getText() {
		return text;
	}

	/**
	 * The offset just past the last tag read; for a text token, where its first character
	 * stands.
	 */
	public int getPosition() {
		return tokenPosition;
	}

	public void closeFile() {
		try {
			reader.close();
			if (zipFile != null) {
				zipFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "&amp;amp;" gives "&amp;", "&amp;#160;" and "&amp;#xA0;" a no-break space. An unknown
	 * entity is given back unchanged.
	 */
	public static String getHTMLChar(String entity) {
		String s = entity;
		// One leading '&' and one trailing ';' are stripped, so "&amp", "amp;" and "&amp;" all
		// give '&'.
		if (s.startsWith("&")) {
			s = s.substring(1);
		}
		if (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.startsWith("#")) {
			try {
				// A bad number, such as "&#;", or a code that Character.toChars rejects falls into
				// the catch, which returns the entity as given. A code above 0xFFFF gives a
				// surrogate pair.
				int code = (s.length() > 1 && (s.charAt(1) == 'x' || s.charAt(1) == 'X'))
						? Integer.parseInt(s.substring(2), 16)
						: Integer.parseInt(s.substring(1));
				return new String(Character.toChars(code));
			} catch (Exception e) {
				return entity;
			}
		}
		Character c = ENTITIES.get(s);
		return c != null ? String.valueOf(c) : entity;
	}

	/**
	 * Replaces every entity of the text through getHTMLChar.
	 */
	public static String decode(String text) {
		// Null text and text without '&' come back as the same object.
		if (text == null || text.indexOf('&') == -1) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int end = text.indexOf(';', i);
			// Each '&' with a ';' fewer than 12 chars on is handed whole to getHTMLChar, which
			// returns unknown entities unchanged. So "&lt;" becomes "<", while "& me;" stays as
			// written.
			if (text.charAt(i) == '&' && end != -1 && end - i < 12) {
				sb.append(getHTMLChar(text.substring(i, end + 1)));
				i = end + 1;
			} else {
				sb.append(text.charAt(i++));
			}
		}
		return sb.toString();
	}
}
