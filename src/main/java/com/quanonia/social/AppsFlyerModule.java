/*
 * An Application subclass that starts AppsFlyer attribution tracking when the process starts and
 * forwards named events to it. onCreate starts the library with a listener whose callbacks all do
 * nothing, then stores the application context that event sending relies on. The public TrackEvent
 * takes its parameters as a JSON object string, copies its top-level keys into a map and passes
 * the map to the private overload.
 */
package com.quanonia.social;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerModule extends Application {
    private static Context mContext;
    private static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";


    /**
     * Nested objects and arrays are copied as org.json values and are not flattened. On a
     * JSONException the stack trace is printed and the event is still sent with the entries copied
     * before the failure, which is none if the string is not valid JSON.
     */
    public static void TrackEvent(String eventName, String jsonParams){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        jsonParams.toLowerCase();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParams);
            Iterator<String> eventKeys = jsonObject.keys();

            while (eventKeys.hasNext()) {
                String key = eventKeys.next();
                Object value = jsonObject.get(key);
                eventParams.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Finally, send event with parameters
        TrackEvent(eventName, eventParams);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {}
            @Override
            public void onInstallConversionFailure(String s) {}
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {}
            @Override
            public void onAttributionFailure(String s) {}
        };

        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        // mContext is set only here, so TrackEvent relies on onCreate having run first.
        mContext = getApplicationContext();
    }

    private static void TrackEvent(String eventName, Map<String, Object> eventParams){
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventParams);
    }
}
