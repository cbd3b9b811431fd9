/*
 * Turns an incoming Firebase message into a local notification that opens the app's launch
 * activity, but only when the message carries a notification payload. The small icon is the
 * payload's named drawable, or the app icon when that name is absent or unknown. On Lollipop and
 * later, an "ic_launcher" drawable is added as the large icon. Every notification is posted with
 * id 1 and no tag, so each new one replaces the last.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AmbRemoteReceiver extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage msg) {
        RemoteMessage.Notification nf = msg.getNotification();
        if (nf != null) {
            String packName = getApplicationContext().getApplicationInfo().packageName;
            Resources res = getApplicationContext().getResources();
            // The payload's icon is looked up by name as a drawable in this package; a missing or
            // unknown name falls back to the app's icon.
            int smallIcon = nf.getIcon() == null ? 0 : res.getIdentifier(nf.getIcon(), "drawable", packName);
            if (smallIcon == 0) {
                smallIcon = getApplicationContext().getApplicationInfo().icon;
            }
            Bitmap largeIcon = null;
            // Below API 21 the large icon stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int id = res.getIdentifier("ic_launcher", "drawable", packName);
                largeIcon = BitmapFactory.decodeResource(res, id);
            }
            Intent i = getPackageManager().getLaunchIntentForPackage(packName);
            // CLEAR_TOP reuses an existing launch activity and finishes those above it, rather
            // than stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces
            // its extras on each message.
            PendingIntent pendingIntent =  PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setAutoCancel(true)
                .setContentText(nf.getBody())
                .setContentTitle(nf.getTitle())
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setTicker(nf.getTitle())
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

            NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(getApplicationContext());
            notificationMgr.notify(1, builder.build());
        }
    }
}
