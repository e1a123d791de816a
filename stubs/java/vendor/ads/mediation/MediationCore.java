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
 * callbacks in order on the main looper.
 *
 * <p>Every rewarded video pays {@link #REWARD_AMOUNT}.
 */
public class MediationCore {
    /** The reward amount every watched rewarded video pays. */
    public static final int REWARD_AMOUNT = 1;

    private static final MediationCore INSTANCE = new MediationCore();

    /** Kept for the process when the device gives no id of its own. */
    private static String sFallbackAdvertiserId;

    private volatile Activity activity;
    private volatile String appKey;
    private volatile String userId;
    private volatile boolean debugMode;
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

    /**
     * Takes the app key and the user id given to MediationSdk.setUserId beforehand. Once done,
     * a rewarded video is available; the rewarded listener hears the availability change.
     * onInitialized, when not null, is posted on the main looper after that.
     */
    public void init(Activity activity, String appKey, boolean debugMode, Runnable onInitialized) {
        if (activity != null) {
            this.activity = activity;
        }
        this.appKey = appKey;
        this.userId = MediationSdk.userId;
        this.debugMode = debugMode;
        boolean wasInitialized = initialized;
        initialized = true;

        final RewardedVideoAdListener listener = rewardedVideoListener;
        if (!wasInitialized && listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
            });
        }
        if (onInitialized != null) {
            post(onInitialized);
        }
    }

    /**
     * The device's ANDROID_ID, or a random id kept for the process when the device gives none.
     * May be called off the main thread.
     */
    public String fetchAdvertiserId(Context context) {
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (RuntimeException e) {
                id = null;
            }
        }
        if (id != null && !id.isEmpty()) {
            return id;
        }
        synchronized (MediationCore.class) {
            if (sFallbackAdvertiserId == null) {
                sFallbackAdvertiserId = UUID.randomUUID().toString();
            }
            return sFallbackAdvertiserId;
        }
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * After init, makes an interstitial ready and the listener hears onInterstitialAdReady.
     * Before init, the listener hears onInterstitialAdLoadFailed.
     */
    public void loadInterstitial() {
        final InterstitialAdListener listener = interstitialListener;
        if (!initialized) {
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdLoadFailed(
                                new AdError(510, "Interstitial load requested before init"));
                    }
                });
            }
            return;
        }
        interstitialReady = true;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdReady();
                }
            });
        }
    }

    /**
     * Shows the ready interstitial: opened, show succeeded, closed. Afterwards it is no longer
     * ready. With none ready, the listener hears onInterstitialAdShowFailed.
     */
    public void showInterstitial() {
        final InterstitialAdListener listener = interstitialListener;
        if (!interstitialReady) {
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdShowFailed(
                                new AdError(509, "No interstitial ready to show"));
                    }
                });
            }
            return;
        }
        interstitialReady = false;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShowSucceeded();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClosed();
            }
        });
    }

    /** Available once init is done. */
    public boolean isRewardedVideoAvailable() {
        return initialized;
    }

    /**
     * Plays a rewarded video: opened, started, ended, rewarded with {@link #REWARD_AMOUNT},
     * closed. When none is available, the listener hears onRewardedVideoAdShowFailed.
     */
    public void showRewardedVideo() {
        final RewardedVideoAdListener listener = rewardedVideoListener;
        if (listener == null) {
            return;
        }
        if (!isRewardedVideoAvailable()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdShowFailed(
                            new AdError(509, "No rewarded video available to show"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdStarted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdEnded();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdRewarded(new RewardPlacement(REWARD_AMOUNT));
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
