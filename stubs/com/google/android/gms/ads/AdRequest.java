// Stand-in for Google Mobile Ads (no ad service here): a request for an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * No ad server can be reached here: every load reports no fill to the listener that is set
	 * when the answer comes, after the call that asked has returned, as a real load would.
	 */
	static void answer(final AdListenerHolder holder) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (holder.listener != null) {
					holder.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/** What a banner and an interstitial share: the listener an answer goes to. */
	static class AdListenerHolder {
		AdListener listener;
	}

	public static final class Builder {
		/**
		 * Builds an empty request, unlike the real builder, which also gathers targeting and test
		 * devices.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
