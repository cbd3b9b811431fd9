// Stand-in for Firebase's RemoteMessage (a push service, not rebuilt here): a push's extras; it has
// a notification payload when they carry a title, body or icon under "gcm.notification.".
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private static final String PREFIX = "gcm.notification.";
    private final Bundle mExtras;

    public RemoteMessage(Bundle extras) {
        mExtras = extras;
    }

    public Notification getNotification() {
        for (String key : mExtras.keySet()) {
            if (key.startsWith(PREFIX)) {
                return new Notification();
            }
        }
        return null;
    }

    public class Notification {
        public String getTitle() {
            return mExtras.getString(PREFIX + "title");
        }

        public String getBody() {
            return mExtras.getString(PREFIX + "body");
        }

        public String getIcon() {
            return mExtras.getString(PREFIX + "icon");
        }
    }
}
