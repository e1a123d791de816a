// Stand-in for the ad mediation SDK (not to be had here), written from the calls that
// com.quanonia.social.IronSourceKrm makes. Only those members exist.
package vendor.ads.mediation.listeners;

import vendor.ads.mediation.errors.AdError;
import vendor.ads.mediation.placement.RewardPlacement;

/** Rewarded video callbacks. The stand-in delivers them on the main looper. */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(RewardPlacement placement);

    void onRewardedVideoAdShowFailed(AdError error);

    void onRewardedVideoAdClicked(RewardPlacement placement);

    void onRewardedVideoAvailabilityChanged(boolean available);
}
