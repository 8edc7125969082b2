/*
 * Drives a banner ad view. startAdvertisement registers this object as the view's listener and
 * starts a background loop that requests a new ad every 10 seconds, or every 60 while one is
 * shown. The addShowed flag records whether the listener was told to show the ad, so
 * showAdvertisement and hideAdvertisement are called only when that state changes.
 */
package org.brinelia.managers;

import android.os.AsyncTask;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdManager implements AdListener {
	
	private boolean addShowed = false;
	
	private AdvertisementListener listener;
	
	private AdView adView;
	
	public AdManager(AdView adView, AdvertisementListener listener) {
		this.listener = listener;
		this.adView = adView;
	}
	
	public void startAdvertisement() {
		this.adView.setAdListener(this);
		// This runs on the thread pool, so the never-ending loop does not occupy the default
		// serial executor that execute() uses.
		new AdPublisher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onDismissScreen(Ad arg0) {
		if(addShowed) {
			listener.hideAdvertisement();
			addShowed = false;
		}
	}

	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		if(addShowed) {
			listener.hideAdvertisement();
			addShowed = false;
		}
	}

	public void onLeaveApplication(Ad arg0) {
		if(addShowed) {
			listener.hideAdvertisement();
			addShowed = false;
		}		
	}

	public void onPresentScreen(Ad arg0) {
		if(addShowed) {
			listener.hideAdvertisement();
			addShowed = false;
		}		
	}

	public void onReceiveAd(Ad arg0) {
		if(!addShowed) {
			listener.showAdvertisement(this.adView.getWidth(), this.adView.getHeight());
		}
		addShowed = true;		
	}
	
	private class AdPublisher extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			while(true)
				try {
					// reload less often while an ad is shown
					if(addShowed)
						Thread.sleep(60000);
					else
						Thread.sleep(10000);
					// publishProgress hands off to onProgressUpdate on the UI thread, where the ad
					// request is made.
					publishProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			AdRequest r = new AdRequest();
			r.setGender(AdRequest.Gender.FEMALE);
			adView.loadAd(r);
		}
	}
	

}
