// Stand-in for the ad SDK's AdRequest: no ad service is reached; build() only makes an empty request.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * The real Builder also has setters such as addKeyword; this stub has only build().
	 */
	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
