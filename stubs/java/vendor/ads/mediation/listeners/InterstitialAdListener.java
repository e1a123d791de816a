// Stand-in for the ad mediation SDK (not to be had here), written from the calls that
// com.quanonia.social.IronSourceKrm makes. Only those members exist.
package vendor.ads.mediation.listeners;

import vendor.ads.mediation.errors.AdError;

/** Interstitial callbacks. The stand-in delivers them on the main looper. */
public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(AdError error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(AdError error);

    void onInterstitialAdClicked();
}
