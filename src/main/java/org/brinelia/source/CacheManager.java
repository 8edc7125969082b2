/*
 * Exposes one fixed size, 16 * 1024 = 16384 bytes, through a static getter; nothing in this class
 * changes it at run time.
 */
package org.brinelia.source;

/**
 * Sizes of what a source reads again when it goes backwards.
 */
public class CacheManager {

	/**
	 * Bytes a source looks back from a position when it reads backwards: enough to hold the
	 * head of a chapter or a long paragraph.
	 */
	private static final int CACHE_BYTE_SIZE = 16 * 1024;

	public static int getCacheByteSize() {
		return CACHE_BYTE_SIZE;
	}
}
