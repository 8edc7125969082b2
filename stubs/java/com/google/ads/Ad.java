// Plain stand-in for the banner ads library: no ad network is reached.
package com.google.ads;

/**
 * Stand-in of an ad: something that loads an ad request and reports to its listener.
 */
public interface Ad {

	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);
}
