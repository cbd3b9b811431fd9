package jp.ne.obbelor.libs.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Receives the alarms that AmbStatusNotification schedules and posts each as a notification under
 * its tag with id 0, so that AmbStatusNotification can remove it by tag.
 */
public class AmbStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        // The icon is a drawable's name in this package, looked up as AmbRemoteReceiver does.
        int smallIcon = context.getResources().getIdentifier(intent.getStringExtra("icon"), "drawable", context.getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true)
            .setContentText(intent.getStringExtra("body"))
            .setContentTitle(title)
            .setSmallIcon(smallIcon)
            .setTicker(title);
        if (intent.getBooleanExtra("is_sound", false)) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        NotificationManagerCompat.from(context).notify(intent.getStringExtra("tag"), 0, builder.build());
    }
}
