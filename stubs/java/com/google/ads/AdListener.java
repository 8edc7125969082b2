// Plain stand-in for the banner ads library: no ad network is reached.
package com.google.ads;

/**
 * Stand-in of the ad listener: the callbacks an ad reports its state through.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
