/*
 * Lets a component ask its host to show an interstitial ad.
 */
package com.evnovik.status.home;

public interface InterstitialAdHost {
   void showInterstitialAd();
}
