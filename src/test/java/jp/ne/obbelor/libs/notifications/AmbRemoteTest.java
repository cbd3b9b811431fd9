/*
 * Feeds push messages straight into the messaging service and checks what reaches the notification
 * manager. A message with only data fields posts nothing. Messages with title, body and icon
 * fields post under id 1 and open Avamate. A token refresh passes the current Firebase token to
 * AppsFlyer's uninstall tracking.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import jp.ne.obbelor.avamate.Avamate;
import jp.ne.obbelor.avamate.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmbRemoteTest {

    /**
     * Reads the arguments as alternating keys and values; an odd count throws on the last key.
     */
    private static RemoteMessage push(String... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushIsPostedUnderIdOneAndOpensTheApp() {
        AmbRemoteReceiver receiver = Robolectric.buildService(AmbRemoteReceiver.class).create().get();
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        receiver.onMessageReceived(push("event_id", "42"));
        // A message with only a data field and no title or body posts no notification.
        assertEquals(0, notifications.size());

        receiver.onMessageReceived(push("gcm.notification.title", "Event", "gcm.notification.body", "Starts now", "gcm.notification.icon", "ic_notify"));
        receiver.onMessageReceived(push("gcm.notification.title", "Bonus", "gcm.notification.body", "Log in today", "gcm.notification.icon", "ic_notify"));
        // The second push replaces the first instead of adding another, since both use id 1.
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification(1);
        assertEquals("Bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Log in today", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens Avamate: the saved intent inside the content intent
        // targets that activity.
        assertEquals(Avamate.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        receiver.onMessageReceived(push("gcm.notification.title", "Plain", "gcm.notification.body", "No icon"));
        // A push without an icon key still posts, again replacing id 1.
        assertEquals("Plain", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokenRefreshHandsTheTokenToAppsFlyer() {
        Robolectric.buildService(AmbRemoteNotification.class).create().get().onTokenRefresh();
        // The uninstall token must equal the token Firebase currently gives.
        assertThat(Device.log("AppsFlyerLib"), containsString("updateServerUninstallToken(" + FirebaseInstanceId.getInstance().getToken() + ")"));
    }
}
