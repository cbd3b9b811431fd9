/*
 * Posts a notification when a scheduled alarm broadcast arrives. Its id and text come from the
 * intent's extras, its title from the app's label and its icon from the drawable named ic_notify.
 */
package jp.ne.obbelor.avamate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

// Avamate.setStatusNotification のアラームを受けて通知を表示する
public class StatusNotification extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the extra the id is 0, so every such alarm posts into one slot and replaces the
		// last.
		int notificationID = intent.getIntExtra("notification_id", 0);
		String msg = intent.getStringExtra("msg");
		int smallIcon = context.getResources().getIdentifier("ic_notify", "drawable", context.getPackageName());
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true)
			.setContentText(msg)
			.setContentTitle(title)
			.setSmallIcon(smallIcon)
			.setTicker(msg);
		NotificationManagerCompat.from(context).notify(notificationID, builder.build());
	}
}
