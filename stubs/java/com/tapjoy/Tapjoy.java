// Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt here): each call and its arguments go
// to android.util.Log under the tag "Tapjoy".
package com.tapjoy;

import android.app.Activity;
import android.util.Log;

public class Tapjoy {
    private static final String TAG = "Tapjoy";

    public static void setGcmSender(String senderId) {
        Log.i(TAG, "setGcmSender(" + senderId + ")");
    }

    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart(" + activity + ")");
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop(" + activity + ")");
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID(" + userId + ")");
    }
}
