// Stand-in for Google Mobile Ads (no ad service here): the size of a banner.
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * These sizes carry no width or height.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
