// Plain stand-in for the banner ads library: no ad network is reached.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in of the banner view: every load counts as a received ad, shown as a solid coloured bar
 * with the word "Ad".
 */
public class AdView extends View implements Ad {

	private final AdSize adSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdListener listener;
	private boolean loaded;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the real banner view, which fetches over the network and may fail, this ignores the
	 * request and reports a received ad at once.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		invalidate();
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing shows until the first ad is loaded.
		if (loaded) {
			canvas.drawColor(0xff2f6f9f);
			paint.setColor(Color.WHITE);
			paint.setTextSize(getHeight() / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("Ad", getWidth() / 2, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		}
	}
}
