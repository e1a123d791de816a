// Stand-in for the ad mediation SDK (not to be had here), written from the calls that
// com.quanonia.social.IronSourceKrm makes. Only those members exist.
package vendor.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

import vendor.ads.mediation.errors.AdError;
import vendor.ads.mediation.listeners.InterstitialAdListener;
import vendor.ads.mediation.listeners.RewardedVideoAdListener;
import vendor.ads.mediation.placement.RewardPlacement;

/**
 * Process-wide ad SDK entry point. No ads are fetched: an interstitial becomes ready when loaded
 * after init, a rewarded video is available once init is done, and showing either plays its
 * callbacks in order on the main looper to the listener set, if any. Every rewarded video pays {@link #REWARD_AMOUNT}.
 */
public class MediationCore {
    public static final int REWARD_AMOUNT = 1;

    private static final MediationCore INSTANCE = new MediationCore();

    /** Kept for the process when the device gives no id of its own. */
    private static final String FALLBACK_ADVERTISER_ID = UUID.randomUUID().toString();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Activity activity;
    private volatile String appKey;
    private volatile String userId;
    private volatile boolean initialized;
    private volatile boolean consent;
    private volatile boolean paused;
    private volatile boolean interstitialReady;
    private volatile RewardedVideoAdListener rewardedVideoListener;
    private volatile InterstitialAdListener interstitialListener;

    private MediationCore() {
    }

    public static MediationCore getInstance() {
        return INSTANCE;
    }

    public void attachActivity(Activity activity, boolean track) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {
        paused = true;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        paused = false;
    }

    /** True after onPause until the next onResume. */
    public boolean isPaused() {
        return paused;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    public void setRewardedVideoListener(RewardedVideoAdListener listener) {
        rewardedVideoListener = listener;
    }

    public void setInterstitialListener(InterstitialAdListener listener) {
        interstitialListener = listener;
    }

    /** Takes the app key and the user id given to MediationSdk.setUserId beforehand. */
    public void init(Activity activity, String appKey, boolean debugMode, Object options) {
        this.activity = activity;
        this.appKey = appKey;
        this.userId = MediationSdk.userId;
        initialized = true;
    }

    /** The device's ANDROID_ID, or a random id kept for the process when the device gives none. */
    public String fetchAdvertiserId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (id != null && !id.isEmpty()) ? id : FALLBACK_ADVERTISER_ID;
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** After init an interstitial becomes ready; before init the load fails. */
    public void loadInterstitial() {
        final InterstitialAdListener listener = interstitialListener;
        interstitialReady = initialized;
        if (listener == null)
            return;
        if (initialized)
            main.post(listener::onInterstitialAdReady);
        else
            main.post(() -> listener.onInterstitialAdLoadFailed(new AdError(510, "Load before init")));
    }

    /** Shows the ready interstitial: opened, show succeeded, closed; then it is no longer ready. */
    public void showInterstitial() {
        final InterstitialAdListener listener = interstitialListener;
        if (listener == null)
            return;
        if (!interstitialReady) {
            main.post(() -> listener.onInterstitialAdShowFailed(new AdError(509, "No interstitial ready")));
            return;
        }
        interstitialReady = false;
        main.post(listener::onInterstitialAdOpened);
        main.post(listener::onInterstitialAdShowSucceeded);
        main.post(listener::onInterstitialAdClosed);
    }

    /** Available once init is done. */
    public boolean isRewardedVideoAvailable() {
        return initialized;
    }

    /** Plays a rewarded video: opened, started, ended, rewarded with REWARD_AMOUNT, closed. */
    public void showRewardedVideo() {
        final RewardedVideoAdListener listener = rewardedVideoListener;
        if (listener == null)
            return;
        if (!initialized) {
            main.post(() -> listener.onRewardedVideoAdShowFailed(new AdError(509, "No rewarded video available")));
            return;
        }
        main.post(listener::onRewardedVideoAdOpened);
        main.post(listener::onRewardedVideoAdStarted);
        main.post(listener::onRewardedVideoAdEnded);
        main.post(() -> listener.onRewardedVideoAdRewarded(new RewardPlacement(REWARD_AMOUNT)));
        main.post(listener::onRewardedVideoAdClosed);
    }
}
