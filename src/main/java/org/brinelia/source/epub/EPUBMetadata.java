/*
 * extract must run before anything else. It finds the OPF through container.xml and walks the OPF
 * once to collect metadata, the manifest items that exist, cover and NCX candidates and spine ids.
 * It then resolves those ids into chapters, the text encoding and the table of contents.
 * getFileForHref and getStyleSetForPath later work from the EPUB path and the manifest list that
 * extract leaves behind, and all XML is read through XMLParser on "zipfile:" paths built by
 * getPath.
 */
package org.brinelia.source.epub;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brinelia.utils.xml.Tag;
import org.brinelia.utils.xml.XMLParser;

/**
 * What an EPUB file holds: read from META-INF/container.xml, the OPF it names (metadata, manifest,
 * spine) and the NCX table of contents. The chapters lie end to end in spine order, each as long
 * as its entry's bytes.
 */
public class EPUBMetadata {

	private static final Charset UTF8 = Charset.forName("utf-8");

	/**
	 * extract replaces this first with the file name minus its last extension ("book.epub" gives
	 * "book"), then with the first non-empty title in the OPF.
	 */
	public String title = "";

	public List<String> authors = new ArrayList<String>();

	public String description = "";

	public String lang = "";

	/**
	 * The encoding the first chapter declares, UTF-8 without a declaration.
	 */
	public Charset encoding = UTF8;

	/**
	 * The cover image, or null.
	 */
	public EPUBFile cover;

	/**
	 * The length of the EPUB file.
	 */
	public long fileSize;

	/**
	 * The chapters' sizes summed.
	 */
	public int contentSize;

	private String path;

	/**
	 * Manifest items in OPF order, holding only those whose entry exists in the zip;
	 * getFileForHref relies on this order for its fallback match.
	 */
	private List<EPUBFile> files = new ArrayList<EPUBFile>();

	private List<EPUBFile> chapters = new ArrayList<EPUBFile>();

	private List<EPUBChapter> tableOfContents = new ArrayList<EPUBChapter>();

	private Map<String, Set<EPUBStyle>> styleSets = new HashMap<String, Set<EPUBStyle>>();

	public void extract(String path) throws Exception {
		this.path = path;
		File file = new File(path);
		fileSize = file.length();
		title = file.getName().replaceFirst("[.][^.]*$", "");
		String opf = null;
		XMLParser parser = new XMLParser(getPath("META-INF/container.xml"), UTF8);
		try {
			int state;
			// Stops at the first rootfile, so only the first rendition listed is read.
			while (opf == null && (state = parser.next()) != XMLParser.END_DOCUMENT) {
				if (state == XMLParser.START_TAG && "rootfile".equals(parser.getTag().getName())) {
					opf = parser.getTag().getAttributeValue("full-path");
				}
			}
		} finally {
			parser.closeFile();
		}
		// Directory part of the OPF path, trailing slash included: "OEBPS/content.opf" gives
		// "OEBPS/", and a top-level "content.opf" gives an empty prefix.
		String opfDir = opf.substring(0, opf.lastIndexOf('/') + 1);
		Map<String, EPUBFile> filesById = new HashMap<String, EPUBFile>();
		List<String> spine = new ArrayList<String>();
		String coverId = null;
		String ncxId = null;
		EPUBFile ncx = null;
		boolean titleFound = false;
		ZipFile zip = new ZipFile(file);
		parser = new XMLParser(getPath(opf), getDeclaredEncoding(getPath(opf)));
		try {
			int state;
			while ((state = parser.next()) != XMLParser.END_DOCUMENT) {
				if (state != XMLParser.START_TAG) {
					continue;
				}
				Tag tag = parser.getTag();
				// Drops any namespace prefix: "dc:title" gives "title", and a name without ':' is
				// kept whole because indexOf returns -1.
				String name = tag.getName().substring(tag.getName().indexOf(':') + 1);
				if ("title".equals(name) && !titleFound) {
					// readText consumes the element up to its closing tag, so the loop resumes
					// after it.
					String text = readText(parser);
					if (text.length() > 0) {
						title = text;
						titleFound = true;
					}
				} else if ("creator".equals(name)) {
					String text = readText(parser);
					if (text.length() > 0) {
						authors.add(text);
					}
				} else if ("description".equals(name)) {
					// Description and language keep the last element seen, even an empty one,
					// whereas title keeps the first non-empty one.
					description = readText(parser);
				} else if ("language".equals(name)) {
					lang = readText(parser);
				} else if ("meta".equals(name) && "cover".equals(tag.getAttributeValue("name"))) {
					// Only the id is kept here. It is resolved after the loop, because the item
					// may come later in the manifest.
					coverId = tag.getAttributeValue("content");
				} else if ("item".equals(name)) {
					String href = tag.getAttributeValue("href");
					ZipEntry entry = href == null ? null : getEntry(zip, resolve(opfDir, href));
					// Items with no href or no matching zip entry stay out of files and filesById,
					// so spine references to them are dropped as well.
					if (entry == null) {
						continue;
					}
					// The size is the zip entry's uncompressed size cast to int, and all chapter
					// positions are built from it.
					EPUBFile f = new EPUBFile(href, getPath(entry.getName()), (int) entry.getSize());
					files.add(f);
					filesById.put(tag.getAttributeValue("id"), f);
					String properties = tag.getAttributeValue("properties");
					if (properties != null && properties.contains("cover-image")) {
						cover = f;
					}
					if ("application/x-dtbncx+xml".equals(tag.getAttributeValue("media-type"))) {
						ncx = f;
					}
				} else if ("spine".equals(name)) {
					ncxId = tag.getAttributeValue("toc");
				} else if ("itemref".equals(name)) {
					spine.add(tag.getAttributeValue("idref"));
				}
			}
		} finally {
			parser.closeFile();
			zip.close();
		}
		// A cover named by a meta element wins over an item marked cover-image. Likewise, the
		// spine's toc id wins over an NCX found by media type.
		if (coverId != null && filesById.get(coverId) != null) {
			cover = filesById.get(coverId);
		}
		if (ncxId != null && filesById.get(ncxId) != null) {
			ncx = filesById.get(ncxId);
		}
		// Chapters follow itemref order; an idref missing from the manifest is skipped.
		for (String id : spine) {
			EPUBFile f = filesById.get(id);
			if (f != null) {
				chapters.add(f);
				contentSize += f.size;
			}
		}
		if (!chapters.isEmpty()) {
			encoding = getDeclaredEncoding(chapters.get(0).path);
		}
		if (ncx != null) {
			readTableOfContents(ncx, opfDir);
		}
	}

	/**
	 * Each navPoint gives an entry, its level its nesting depth; hrefs are made relative to the
	 * OPF like the manifest's.
	 */
	private void readTableOfContents(EPUBFile ncx, String opfDir) throws IOException {
		String entryName = getEntryName(ncx);
		String ncxDir = entryName.substring(0, entryName.lastIndexOf('/') + 1);
		XMLParser parser = new XMLParser(ncx.path, getDeclaredEncoding(ncx.path));
		try {
			int depth = 0;
			EPUBChapter current = null;
			int state;
			while ((state = parser.next()) != XMLParser.END_DOCUMENT) {
				String name = state == XMLParser.TEXT ? null : parser.getTag().getName();
				// Entries are listed parent before children. depth goes up at each opening
				// navPoint and down at each closing one, so a navPoint inside another gets level
				// 2.
				if (state == XMLParser.START_TAG && "navPoint".equals(name)) {
					depth++;
					current = new EPUBChapter();
					current.level = depth;
					current.title = "";
					tableOfContents.add(current);
				} else if (state == XMLParser.END_TAG && "navPoint".equals(name)) {
					depth--;
				} else if (state == XMLParser.START_TAG && "text".equals(name) && current != null
						&& current.title.length() == 0) {
					current.title = readText(parser);
				} else if (state == XMLParser.START_TAG && "content".equals(name) && current != null
						&& current.href == null) {
					String src = parser.getTag().getAttributeValue("src");
					if (src != null) {
						String anchor = "";
						if (src.indexOf('#') != -1) {
							anchor = src.substring(src.indexOf('#'));
							src = src.substring(0, src.indexOf('#'));
						}
						// With ncxDir and opfDir both "OEBPS/", src "Text/ch1.xhtml#s2" resolves
						// to "OEBPS/Text/ch1.xhtml", loses the OPF prefix and ends as
						// "Text/ch1.xhtml#s2". An href outside opfDir stays whole.
						String href = resolve(ncxDir, src);
						if (href.startsWith(opfDir)) {
							href = href.substring(opfDir.length());
						}
						current.href = href + anchor;
					}
				}
			}
		} finally {
			parser.closeFile();
		}
	}

	/**
	 * The decoded, trimmed text up to the end of the tag just read, inner tags left out.
	 */
	private static String readText(XMLParser parser) throws IOException {
		if (!parser.getTag().hasPair) {
			return "";
		}
		String name = parser.getTag().getName();
		StringBuilder sb = new StringBuilder();
		int state;
		while ((state = parser.next()) != XMLParser.END_DOCUMENT) {
			if (state == XMLParser.TEXT) {
				sb.append(parser.getText());
			} else if (state == XMLParser.END_TAG && name.equals(parser.getTag().getName())) {
				break;
			}
		}
		// Runs of whitespace, line breaks included, become one space before trimming.
		return XMLParser.decode(sb.toString()).replaceAll("\\s+", " ").trim();
	}

	/**
	 * The encoding of the file's &lt;?xml?&gt; declaration, UTF-8 without one.
	 */
	private static Charset getDeclaredEncoding(String path) {
		try {
			XMLParser parser = new XMLParser(path, UTF8);
			try {
				// Only a declaration that is the very first token counts; any failure, such as an
				// unknown charset name, gives UTF-8.
				if (parser.next() == XMLParser.START_TAG && "?xml".equals(parser.getTag().getName())
						&& parser.getTag().getAttributeValue("encoding") != null) {
					return Charset.forName(parser.getTag().getAttributeValue("encoding"));
				}
			} finally {
				parser.closeFile();
			}
		} catch (Exception e) {
			// UTF-8 below
		}
		return UTF8;
	}

	private String getPath(String entryName) {
		return "zipfile:" + path + "," + entryName;
	}

	private String getEntryName(EPUBFile f) {
		return f.path.substring(getPath("").length());
	}

	/**
	 * The entry of the name with "%20" read as a space, else as written.
	 */
	private static ZipEntry getEntry(ZipFile zip, String name) {
		ZipEntry entry = zip.getEntry(name.replace("%20", " "));
		return entry != null ? entry : zip.getEntry(name);
	}

	/**
	 * "OEBPS/Text/" and "../Images/a.png" give "OEBPS/Images/a.png".
	 */
	private static String resolve(String dir, String href) {
		List<String> parts = new ArrayList<String>();
		// Empty and "." parts are dropped, and ".." removes the previous part (or nothing at the
		// top). The result therefore has no leading, double or trailing slash.
		for (String part : (dir + href).split("/")) {
			if ("..".equals(part)) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (part.length() > 0 && !".".equals(part)) {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() > 0 ? "/" : "").append(part);
		}
		return sb.toString();
	}

	/**
	 * The manifest file an href names, without its anchor: the same href, or one ending in the
	 * other after a '/'. A leading "./" or "../" is dropped, "%20" is read as a space. Null when
	 * none.
	 */
	public EPUBFile getFileForHref(String href) {
		if (href.indexOf('#') != -1) {
			href = href.substring(0, href.indexOf('#'));
		}
		// Resolving against an empty dir strips "./", a leading "../" and leading slashes. An href
		// that is only an anchor becomes empty and gives null.
		href = resolve("", href.replace("%20", " "));
		if (href.length() == 0) {
			return null;
		}
		EPUBFile found = null;
		for (EPUBFile f : files) {
			String fileHref = f.href.replace("%20", " ");
			if (fileHref.equals(href)) {
				return f;
			}
			// The '/' keeps suffix matches on whole path parts: "Text/ch1.xhtml" matches
			// "OEBPS/Text/ch1.xhtml", but "h1.xhtml" does not. An exact match later in the list
			// still wins over an earlier suffix match.
			if (found == null && (fileHref.endsWith("/" + href) || href.endsWith("/" + fileHref))) {
				found = f;
			}
		}
		return found;
	}

	/**
	 * The chapters in spine order.
	 */
	public List<EPUBFile> getChapters() {
		return chapters;
	}

	/**
	 * Every file of the manifest.
	 */
	public List<EPUBFile> getAllFiles() {
		return files;
	}

	public List<EPUBChapter> getTableOfContents() {
		return tableOfContents;
	}

	/**
	 * The rules of the CSS file an href links to, read as EPUBSource.processCSS reads a style tag
	 * (with comments left out); empty when there is no such file. Kept once read.
	 */
	public Set<EPUBStyle> getStyleSetForPath(String href) {
		// Lookups use the href exactly as passed, so two spellings of one file are read and cached
		// separately.
		Set<EPUBStyle> styles = styleSets.get(href);
		if (styles != null) {
			return styles;
		}
		styles = new HashSet<EPUBStyle>();
		EPUBFile f = href == null ? null : getFileForHref(href);
		if (f != null) {
			try {
				String content = readEntry(f).replaceAll("(?s)/\\*.*?\\*/", "");
				String styleName = "";
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < content.length(); i++) {
					char c = content.charAt(i);
					if (c == '{') {
						styleName = sb.toString().trim();
						// Only the last line of the text before '{' is the selector, so an earlier
						// line, such as an @charset statement, is dropped.
						styleName = styleName.substring(styleName.lastIndexOf('\n') + 1);
						sb = new StringBuilder();
					} else if (c == '}') {
						styles.add(new EPUBStyle(styleName, sb.toString().trim()));
						sb = new StringBuilder();
					} else {
						sb.append(c);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Missing and unreadable files are cached as empty sets too, so they are not read again.
		styleSets.put(href, styles);
		return styles;
	}

	private String readEntry(EPUBFile f) throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			// The entry is always decoded as UTF-8, whatever the encoding field says. Closing the
			// zip in finally also closes this stream.
			Reader reader = new InputStreamReader(zip.getInputStream(zip.getEntry(getEntryName(f))), UTF8);
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			zip.close();
		}
	}
}
