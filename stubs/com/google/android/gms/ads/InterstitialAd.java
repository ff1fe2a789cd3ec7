// Stand-in for the ad SDK's InterstitialAd: nothing is ever loaded, so isLoaded() is false and
// show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	/**
	 * The context is ignored; the real class also has loadAd, setAdUnitId and setAdListener, which
	 * this stub lacks.
	 */
	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
