/*
 * Equality and hash both use only path, so two manifest items that resolve to the same zip entry
 * count as one file in sets, maps and EPUBAnchorFinder's chapter match.
 */
package org.brinelia.source.epub;

/**
 * One file of an EPUB's manifest: its href as the OPF writes it, its path
 * "zipfile:&lt;epub&gt;,&lt;entry&gt;" for FileEntity and XMLParser, and its uncompressed size in
 * bytes. Files are equal by path.
 */
public class EPUBFile {

	public String href;

	public String path;

	public int size;

	public EPUBFile(String href, String path, int size) {
		this.href = href;
		this.path = path;
		this.size = size;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EPUBFile && path.equals(((EPUBFile) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
