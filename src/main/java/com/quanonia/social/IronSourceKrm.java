package com.quanonia.social;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import vendor.ads.mediation.MediationCore;
import vendor.ads.mediation.MediationSdk;
import vendor.ads.mediation.errors.AdError;
import vendor.ads.mediation.placement.RewardPlacement;
import vendor.ads.mediation.listeners.InterstitialAdListener;
import vendor.ads.mediation.listeners.RewardedVideoAdListener;

import java.lang.reflect.Method;

/**
 * Static bridge between native code and the ad mediation SDK. Only one request is tracked at a
 * time: a new request overwrites the stored handles that later listener callbacks report to.
 */
public class IronSourceKrm {
    private static Handler handler;
    /**
     * Retries left for the current request, reset to 5 per request. Polls happen every 1000 ms
     * with values 5, 4, 3, 2, 1 and 0, so a request is given up after about six seconds.
     */
    private static int sTry = 5;
    /**
     * Set when a show call is made. Cleared by the close and failure callbacks, or when retries
     * run out.
     */
    private static boolean mPlaying = false;
    private static boolean mUserConsent = false;
    private static long mNoticeSyncCall;
    private static long mOnRewardedSyncCall;

    private static boolean sInitialized = false;

    /**
     * Only pause and resume are forwarded to the SDK; all other lifecycle events are ignored.
     */
    static class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        public AppLifecycleTracker() {
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityPaused(Activity activity) {
            MediationCore.getInstance().onPause(activity);
        }

        public void onActivityResumed(Activity activity) {
            MediationCore.getInstance().onResume(activity);
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Calls the static GetActivity of com.quanonia.application.GameActivity through reflection, with a null
     * receiver. Any failure yields null, which callers treat as no activity being available.
     */
    public static Activity GetActivity(){
        try{
            final Class<?> cls = Class.forName("com.quanonia.application.GameActivity");
            final Method method = cls.getMethod("GetActivity");
            if (method != null) {
                return (Activity)method.invoke(null);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * sInitialized is set only when an activity was found, so a call made without an activity is
     * retried on the next request. The flag is set before the async init finishes; the polling in
     * ShowAdOnUiThread gives the SDK time to become ready.
     */
    public static void Init(String pId) {
        if (sInitialized == false) {
            // Make sure the activity is available
            Activity activity = GetActivity();
            if (activity != null) {
                startIronSourceInitTask(pId);
                sInitialized = true;
                MediationCore.getInstance().attachActivity(activity, true);
                activity.getApplication().registerActivityLifecycleCallbacks(new AppLifecycleTracker());
            }
        }
    }

    /**
     * Clears the reward handle so that a leftover reward callback cannot reuse the handle of an
     * earlier video request.
     */
    public static void LoadAndShowInterstitialAd(String placementId, final String appId, final long noticeSyncCall) {
        // Make sure it is initilize
        if (sInitialized == false) {
            Init(appId);
        }

        Activity activity = GetActivity();
        if (activity != null) {
            mNoticeSyncCall = noticeSyncCall;
            mOnRewardedSyncCall = 0;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created on the UI thread so that the polling and the listeners'
                    // removeCallbacksAndMessages share the main looper.
                    handler = new Handler();
                    sTry = 5;
                    ShowAdOnUiThread(MediationSdk.AdUnit.INTERSTITIAL, noticeSyncCall);
                }
            });
        }
        else {
            // Without an activity, native code is still told the ad closed so it does not wait
            // forever.
            nativeAdClosed(noticeSyncCall);
        }
    }

    /**
     * Same flow as the interstitial path, but the reward handle is kept so that
     * onRewardedVideoAdRewarded can report to it.
     */
    public static void LoadAndShowVideoAd(String placementId, final String appId, final long noticeSyncCall, final long rewardedSyncCall) {
        // Make sure it is initilize
        if (sInitialized == false) {
            Init(appId);
        }

        // Make sure the activity is available
        Activity activity = GetActivity();
        if (activity != null) {
            mNoticeSyncCall = noticeSyncCall;
            mOnRewardedSyncCall = rewardedSyncCall;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler = new Handler();
                    sTry = 5;
                    ShowAdOnUiThread(MediationSdk.AdUnit.REWARDED_VIDEO, noticeSyncCall);
                }
            });
        }
        else {
            nativeAdClosed(noticeSyncCall);
        }
    }

    public static void SetUserConsent(boolean userConsent) {
        mUserConsent = userConsent;
    }

    /**
     * Polls once per second until an ad is ready or retries run out. Every path ends in either a
     * show call or nativeAdClosed.
     */
    private static void ShowAdOnUiThread(
            final MediationSdk.AdUnit aType, final long noticeSyncCall) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = GetActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isAvailable = false;
                            if (GetActivity() != null) {
                                if (aType == MediationSdk.AdUnit.REWARDED_VIDEO) {
                                    isAvailable = MediationCore.getInstance().isRewardedVideoAvailable();
                                }
                                else if (aType == MediationSdk.AdUnit.INTERSTITIAL) {
                                    isAvailable = MediationCore.getInstance().isInterstitialReady();

                                    // A load is requested only on the first poll, so that a new
                                    // load is not started every second. Rewarded video is never
                                    // loaded here and depends on the SDK's own availability.
                                    if (isAvailable == false && sTry == 5) {
                                        MediationCore.getInstance().loadInterstitial();
                                    }
                                }

                                if (isAvailable == true) {
                                    mPlaying = true;

                                    if (aType == MediationSdk.AdUnit.REWARDED_VIDEO) {
                                        MediationCore.getInstance().showRewardedVideo();
                                    }
                                    else if (aType == MediationSdk.AdUnit.INTERSTITIAL) {
                                        MediationCore.getInstance().showInterstitial();
                                    }
                                    else {
                                        nativeAdClosed(noticeSyncCall);
                                    }
                                }
                                // Did not showed
                                else if (mPlaying == false) {
                                    // Retries continue while sTry is still zero or more.
                                    sTry--;

                                    if (sTry >= 0) {
                                        ShowAdOnUiThread(aType, noticeSyncCall);
                                    }
                                    else {
                                        mPlaying = false;
                                        nativeAdClosed(noticeSyncCall);
                                    }
                                }
                                // Still playing but reward failed to call
                                else {
                                    nativeAdClosed(noticeSyncCall);
                                }
                            }
                            else {
                                nativeAdClosed(noticeSyncCall);
                            }
                        }
                    });
                }
                else {
                    nativeAdClosed(noticeSyncCall);
                }
            }
        }, 1000);
    }

    /**
     * The advertiser id is fetched on a background thread. Consent, listeners, the user id and
     * init then run on the UI thread, in that order, so that everything is set before init is
     * called.
     */
    private static void startIronSourceInitTask(final String APP_KEY) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Activity activity = GetActivity();

                if (activity != null) {
                    return MediationCore.getInstance().fetchAdvertiserId(activity);
                }
                else {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String ironSourceId) {
                Activity activity = GetActivity();
                // Consent is read only at this point. A SetUserConsent call made after init has no
                // effect on the SDK.
                MediationCore.getInstance().setConsent(mUserConsent);

                // Attach default listeners
                RewardedVideoAdListener listener = new RewardedVideoAdListener() {
                    // Invoked when the RewardedVideo ad view has opened.
                    @Override
                    public void onRewardedVideoAdOpened() {}

                    // Invoked when the RewardedVideo ad view is about to be closed.
                    // Your activity will now regain its focus.
                    @Override
                    public void onRewardedVideoAdClosed() {
                        // wait for 250 milliseconds before reward could be called
                        Handler h = new Handler();
                        // The runnable reads mNoticeSyncCall when it runs, so a new request
                        // started within the 250 ms would receive this close.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPlaying = false;
                                nativeAdClosed(mNoticeSyncCall);
                            }
                        }, 250);
                    }

                    // Called before a rewarded ad starts playing.
                    @Override
                    public void onRewardedVideoAdStarted() {}

                    // Called after a rewarded ad has finished playing.
                    @Override
                    public void onRewardedVideoAdEnded() {}

                    // Invoked when the user completed the video and should be rewarded.
                    @Override
                    public void onRewardedVideoAdRewarded(RewardPlacement placement) {
                        // The reward amount is forwarded, with the unit string always "gold". The
                        // handle is 0 when the last request was for an interstitial.
                        nativeRewardResult(placement.getRewardAmount(), "gold", mOnRewardedSyncCall);
                    }

                    // Invoked when RewardedVideo call to show a rewarded video has failed.
                    @Override
                    public void onRewardedVideoAdShowFailed(AdError ironSourceError) {
                        // Dropping the pending polls stops the retry loop from also calling
                        // nativeAdClosed for the same request.
                        handler.removeCallbacksAndMessages(null);
                        mPlaying = false;
                        nativeAdClosed(mNoticeSyncCall);
                    }

                    // Invoked when the end user clicked on the RewardedVideo ad
                    @Override
                    public void onRewardedVideoAdClicked(RewardPlacement placement) {}

                    /**
                     * Invoked when the video availability status changes.
                     * @param available - value will change to true when rewarded videos are available.
                     *  You can then show the video by calling showRewardedVideo().
                     *  Value will change to false when no videos are available.
                     */
                    @Override
                    public void onRewardedVideoAvailabilityChanged(boolean available)
                    {
                        Log.i("krm_java", "[IronSource] onRewardedVideoAvailabilityChanged" + available);
                    }
                };

                MediationCore.getInstance().setRewardedVideoListener(listener);

                InterstitialAdListener interstitialListener = new InterstitialAdListener() {
                    /**
                     * Invoked when Interstitial Ad is ready to be shown after load function was called.
                     */
                    @Override
                    public void onInterstitialAdReady() {}

                    /**
                     * invoked when there is no Interstitial Ad available after calling load function.
                     */
                    @Override
                    public void onInterstitialAdLoadFailed(AdError error) {
                        // Dropping the pending polls stops the retry loop from also calling
                        // nativeAdClosed for the same request.
                        handler.removeCallbacksAndMessages(null);
                        mPlaying = false;
                        nativeAdClosed(mNoticeSyncCall);
                    }

                    /**
                     *  Invoked when the Interstitial Ad Unit has opened. This is the impression indication.
                     */
                    @Override
                    public void onInterstitialAdOpened() {}

                    /**
                     * Invoked when the interstitial ad closed and the user goes back to the application screen.
                     */
                    @Override
                    public void onInterstitialAdClosed() {
                        mPlaying = false;
                        nativeAdClosed(mNoticeSyncCall);
                    }

                    /**
                     * Invoked when the ad was opened and shown successfully.
                     */
                    @Override
                    public void onInterstitialAdShowSucceeded() {}

                    /**
                     * Invoked when Interstitial ad failed to show.
                     * @param error - An object which represents the reason of showInterstitial failure.
                     */
                    @Override
                    public void onInterstitialAdShowFailed(AdError error) {
                        handler.removeCallbacksAndMessages(null);
                        mPlaying = false;
                        nativeAdClosed(mNoticeSyncCall);
                    }

                    /**
                     * Invoked when end user clicked on the interstitial ad
                     */
                    @Override
                    public void onInterstitialAdClicked() {}
                };


                MediationCore.getInstance().setInterstitialListener(interstitialListener);

                // This is the fetched advertiser id, or an empty string when no activity was found
                // in the background step.
                MediationSdk.setUserId(ironSourceId);

                MediationCore.getInstance().init(activity, APP_KEY, false, null);
            }
        }.execute();
    }

    /**
     * The long values are handles supplied by native code and passed back unchanged.
     */
    public static native void nativeAdClosed(long noticeSyncCall);
    public static native void nativeAdFailed(long noticeSyncCall);
    public static native void nativeRewardResult(int reward, String adUnit, long noticeSyncCall);
}
