// Plain stand-in for the banner ads library: no ad network is reached.
package com.google.ads;

/**
 * Stand-in of an ad size, in density-independent pixels.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
