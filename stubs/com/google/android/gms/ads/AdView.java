// Stand-in for Google Mobile Ads (no ad service here): a banner view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private final AdRequest.AdListenerHolder holder = new AdRequest.AdListenerHolder();
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		holder.listener = listener;
	}

	/**
	 * The request is ignored; the listener only ever hears no fill.
	 */
	public void loadAd(AdRequest request) {
		AdRequest.answer(holder);
	}
}
