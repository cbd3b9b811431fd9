/*
 * Checks scheduled local notifications end to end. Alarms are registered through Avamate's
 * id-based calls or AmbStatusNotification's tag-based ones, then fired by hand. The receivers then
 * post notifications that are read back from the NotificationManager shadow. Cancelling removes
 * the pending alarm and any posted notification. Cancels made through a new scheduler instance
 * show that tags outlive the instance that scheduled them.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import jp.ne.obbelor.avamate.Avamate;
import jp.ne.obbelor.avamate.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * These shadow the app's own system services, so alarms and notifications made by the code
     * under test show up here.
     */
    private final ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    /** Fires every scheduled alarm as the system would. */
    private void fireAll() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
        }
        // Idling the main looper runs any broadcast delivery still queued, so the receivers have
        // posted before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPosted(Notification posted, String text) {
        // Each notification here takes the app label as its title.
        assertEquals("Avamate", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void statusNotificationIsPostedUnderItsIdAndCancelledByIt() throws Exception {
        Device.launch();
        Avamate.setStatusNotification(60, "Stamina is full", 7);
        Avamate.setStatusNotification(120, "Come back", 8);
        Avamate.cancelStatusNotification(8);
        // Cancelling 8 before it fires drops its alarm, leaving only the alarm for 7.
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireAll();
        assertEquals(1, notifications.size());
        assertPosted(notifications.getNotification(7), "Stamina is full");
        Avamate.cancelStatusNotification(7);
        // Alarms stay registered after firing, so cancelling 7 is what removes its alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void taggedNotificationIsPostedWithSoundOnlyWhenAsked() throws Exception {
        Device.launch();
        AmbStatusNotification scheduler = new AmbStatusNotification();
        // Delays may be fractional, as 2.5 here.
        scheduler.schedule("stamina", 2.5, "Stamina is full", true);
        scheduler.schedule("quiet", 90, "Event ends soon", false);
        fireAll();
        Notification loud = notifications.getNotification("stamina", 0);
        assertPosted(loud, "Stamina is full");
        // The DEFAULT_SOUND bit is set only when the last schedule argument was true.
        assertTrue((loud.defaults & Notification.DEFAULT_SOUND) != 0);
        Notification quiet = notifications.getNotification("quiet", 0);
        assertPosted(quiet, "Event ends soon");
        assertEquals(0, quiet.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void tagsAreCancelledOneByOneAndAllTogetherAcrossInstances() throws Exception {
        Device.launch();
        AmbStatusNotification scheduler = new AmbStatusNotification();
        scheduler.schedule("a", 60, "A", false);
        scheduler.schedule("b", 60, "B", false);
        scheduler.schedule("c", 60, "C", false);
        fireAll();
        scheduler.cancel("c");
        // Only c is gone: its alarm and its posted notification, while a and b stay.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNull(notifications.getNotification("c", 0));
        // Ends this scheduler; the next instance must still be able to cancel tags a and b.
        scheduler.end();

        AmbStatusNotification afterRestart = new AmbStatusNotification();
        afterRestart.schedule("d", 60, "D", false);
        afterRestart.cancel("b");
        // After d is added and b is cancelled, the alarms for a and d remain.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNull(notifications.getNotification("b", 0));
        afterRestart.cancelAll();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // cancelAll reaches tags from both instances, leaving no alarm and no notification.
        assertEquals(0, notifications.size());
    }
}
