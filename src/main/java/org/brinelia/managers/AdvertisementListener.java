/*
 * Callback pair for banner visibility, so a view can make room for the banner's size and take that
 * room back.
 */
package org.brinelia.managers;

/**
 * Told by AdManager when the banner appears (with its size) and when it goes.
 */
public interface AdvertisementListener {

	void showAdvertisement(int width, int height);

	void hideAdvertisement();
}
