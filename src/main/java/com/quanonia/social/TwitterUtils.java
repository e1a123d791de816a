/*
 * Opens Twitter's web tweet composer with the text pre-filled, then reports the outcome to native
 * code through nativePostMessageResult.
 */
package com.quanonia.social;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quanonia.application.NativeBridge;
import com.quanonia.shared_module.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TwitterUtils {
    public static native void nativePostMessageResult(boolean success, long syncCall);

    /**
     * Success is reported as soon as startActivity returns, not when a tweet is posted. Only the
     * encoding exception is caught, so an exception from startActivity propagates and no result is
     * reported.
     */
    public static void PostMessage(String aText, long aSyncCall){
        try {
            String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", URLEncoder.encode(aText, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
            NativeBridge.mOwnerActivity.startActivity(intent);

            nativePostMessageResult(true, aSyncCall);
        } catch (UnsupportedEncodingException e) {
            Log.d(BuildConfig.JAVA_LOG_TAG, "TwitterUtils - PostMessage | ERROR: " + e.getMessage());

            nativePostMessageResult(false, aSyncCall);
        }
    }
}
