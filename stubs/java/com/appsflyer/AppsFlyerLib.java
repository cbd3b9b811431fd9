// Stand-in for the AppsFlyer tracking SDK (an ad service, not rebuilt here): each call and its
// arguments go to android.util.Log under the tag "AppsFlyerLib".
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode(" + currencyCode + ")");
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking(" + application + ", " + devKey + ")");
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData(" + activity + ")");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent(" + eventName + ", " + eventValues + ")");
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken(" + token + ")");
    }
}
