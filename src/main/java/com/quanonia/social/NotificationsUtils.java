/*
 * Helpers for notifications driven from native code. GenerateNotification builds and posts a
 * notification from a Bundle's title, message and request code. Tapping it relaunches the game
 * activity with the bundle as extras and the given category, which ProcessIntent checks.
 * GenerateRequestCode derives such a code from text with CRC32. The other methods start the cloud
 * app, check Google Play services on the UI thread, or store sync-call values from native code in
 * static fields.
 */
package com.quanonia.social;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import vendor.cloud.core.CloudApp;

import com.quanonia.application.KrmListeners;
import com.quanonia.shared_module.BuildConfig;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.zip.CRC32;

public class NotificationsUtils {
    private static Activity sActivity;

    /**
     * Added as intent categories so a tapped local notification can be told apart from a tapped
     * push notification.
     */
    public static String LocalNotifCategory = "com.quanonia.social.LocalNotification";
    public static String PushNotifCategory = "com.quanonia.social.PushNotification";
    public static long LocalReceiveResultSyncCall;
    public static long PushReceiveResultSyncCall;
    public static long mPushRegisterSyncCall;


    public static void GenerateNotification(
            Context context,
            final Bundle bundle,
            String Category)
    {
        final int icon = KrmListeners.GetNotificationIcon();
        final String title = bundle.getString("title");
        final String message = bundle.getString("message");
        // Bundle.getInt returns 0 when the key is absent, so every such notification uses id 0 and
        // replaces the previous one.
        final int requestCode = bundle.getInt("requestcode");

        Intent launchIntent = new Intent(context, KrmListeners.GetClass())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addCategory(Category).putExtras(bundle);

        // This overrides the component taken from KrmListeners.GetClass(), so the intent targets
        // ACTIVITY_NAME inside the RESOURCES_PACKAGE_NAME package.
        launchIntent.setClassName(BuildConfig.RESOURCES_PACKAGE_NAME, BuildConfig.ACTIVITY_NAME);

        // With FLAG_UPDATE_CURRENT, a pending intent already registered under the same request
        // code is reused, but its extras are replaced by this bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Make sure the notification channel exists on Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, the same id the builder below posts to, so the
            // lookup and the builder must stay in step.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(BuildConfig.RESOURCES_PACKAGE_NAME);
            if (mChannel == null){
                KrmListeners.GetNotificationChannel();
            }
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, BuildConfig.RESOURCES_PACKAGE_NAME)
                        .setSmallIcon(icon, 0)
                        .setContentTitle(title)
                        .setContentText(message);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // 3 combines DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2); default lights (4) are not
        // included.
        mBuilder.setDefaults(3);
        // Tapping the notification dismisses it.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);

        // Builds the notification and issues it.
        notificationManager.notify(requestCode, mBuilder.build());
    }

    /**
     * The strings are joined with no separator, so ("ab","c","") and ("a","bc","") give the same
     * code. getBytes uses the platform default charset. The unsigned CRC is cast to int, so values
     * of 2^31 or more become negative; for example 0xFFFFFFFF becomes -1.
     */
    public static int GenerateRequestCode(String aTitle, String aMsg, String aTicker){
        String dataString = aTitle + aMsg + aTicker;
        byte [] data = dataString.getBytes();

        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);

        return (int) crc.getValue();
    }

    public static void InitFirebase() {
        try {
            // A null activity from GetActivity throws NullPointerException here, and the catch
            // below swallows it along with any initialisation error.
            CloudApp.initializeApp(KrmListeners.GetActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void PushRegisterReceiver() {
        // The first non-null activity found is cached and reused on later calls.
        if (sActivity == null){
            sActivity = KrmListeners.GetActivity();
        }

        if (sActivity != null) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                    int result = googleAPI.isGooglePlayServicesAvailable(sActivity);
                    // SUCCESS is not a user-resolvable error, so a dialog appears only when Play
                    // services is missing or out of date in a way the user can fix.
                    if(googleAPI.isUserResolvableError(result)) {
                        googleAPI.getErrorDialog(sActivity, result,
                                0).show();
                    }
                }
            });
        }

    }

    public static void PushUnregisterReceiver() { }

    public static void ProcessIntent(Intent recievedIntent){
        if (recievedIntent.hasCategory(LocalNotifCategory)) {
        }else if (recievedIntent.hasCategory(PushNotifCategory)) {
        }
    }

    public static void SetLocalReceiveSyncCall(long aSyncCall) {
        LocalReceiveResultSyncCall = aSyncCall;
    }

    public static void SetPushReceiveSyncCall(long aSyncCall) {
        PushReceiveResultSyncCall = aSyncCall;
    }

    public static void SetPushRegisterSyncCall(long aSyncCall) {
        mPushRegisterSyncCall = aSyncCall;
    }


}
