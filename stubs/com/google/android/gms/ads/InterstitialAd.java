// Stand-in for Google Mobile Ads (no ad service here): an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private final AdRequest.AdListenerHolder holder = new AdRequest.AdListenerHolder();
	private String adUnitId;

	/**
	 * The context is ignored.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		holder.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answer(holder);
	}

	/** Shows nothing: no ad is ever loaded here. */
	public void show() {
	}
}
