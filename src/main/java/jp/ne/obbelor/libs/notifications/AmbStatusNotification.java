/*
 * Schedules tagged local notifications as AlarmManager broadcasts to AmbStatusReceiver and records
 * each tag with its request code in a SQLite table. schedule sets an RTC_WAKEUP alarm at now plus
 * the given seconds and stores the row. cancel and cancelAll read stored codes, rebuild matching
 * PendingIntents to cancel the alarms, also cancel any shown notification under the tag with id 0,
 * then delete rows. The constructor needs the Cocos2dx activity and opens the database, which end
 * closes.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AmbStatusNotification extends SQLiteOpenHelper {
    /**
     * Raising the version runs onUpgrade, which drops every stored tag and code.
     */
    private final static int DB_VERSION = 1;
    private final static String DB_NAME = "5D8EEAB5DC3048C5842BDCF96E659473.db";

    private SQLiteDatabase _db;
    private int _requestCode;

    public AmbStatusNotification() {
        super(Cocos2dxHelper.getActivity().getApplicationContext(), DB_NAME, null, DB_VERSION);
        // Request codes start at 1 past the largest stored one, so a new instance reuses no code of
        // a pending alarm, and grow by one per schedule call.
        _requestCode = 1;
        _db = this.getWritableDatabase();
        // IFNULL turns an empty table into 0, so the first code is 1; a stored maximum of 7 gives
        // 8.
        Cursor cursor = _db.rawQuery("SELECT IFNULL(MAX(request_code), 0) FROM status_notification;", null);
        cursor.moveToFirst();
        _requestCode += cursor.getInt(0);
        cursor.close();
    }

    public void end() {
        _db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE status_notification (tag TEXT NOT NULL PRIMARY KEY, request_code INTEGER NOT NULL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // テーブルを作り直す
        String sql = "DROP TABLE status_notification;";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * PendingIntent matching ignores extras, so this bare Intent with the same component and
     * request code finds the alarm that schedule set.
     */
    private Intent createIntent(Activity act) {
        return new Intent(act.getApplicationContext(), AmbStatusReceiver.class);
    }

    private PendingIntent createPendingIntent(Activity act, Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(act.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void schedule(String tag, double fireSecond, String message, boolean isSoundPlayable) {
        Activity act = Cocos2dxHelper.getActivity();
        Intent intent = createIntent(act);
        // The receiver gets the tag, the app label as title, the message, the icon name
        // "ic_notify" and the sound flag as extras.
        intent.putExtra("tag", tag);
        intent.putExtra("title", act.getResources().getString(act.getApplicationInfo().labelRes));
        intent.putExtra("body", message);
        intent.putExtra("icon", "ic_notify");
        intent.putExtra("is_sound", isSoundPlayable);

        PendingIntent pendingIntent = createPendingIntent(act, intent, _requestCode);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Seconds are rounded to a whole number, e.g. 59.6 becomes 60, before being added to the
        // current time.
        calendar.add(Calendar.SECOND, (int)Math.round(fireSecond));

        long triggerMS = calendar.getTimeInMillis();
        AlarmManager alarmMgr = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0以降：Doze中でも発火可能
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMS, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 plain set may be batched and delivered late, so setExact is used
            // instead.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerMS, pendingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerMS, pendingIntent);
        }

        String sql = "REPLACE INTO status_notification VALUES(?, ?);";
        // REPLACE keeps one row per tag, so rescheduling a tag overwrites its stored code.
        // String.valueOf stores a null tag as the text "null".
        _db.execSQL(sql, new Object[]{String.valueOf(tag), _requestCode});
        // The counter advances only after the row is written, so the next call gets a fresh code.
        ++_requestCode;
    }

    public void cancelAll() {
        String sql = "SELECT tag,request_code FROM status_notification;";
        Cursor cursor = _db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            Activity act = Cocos2dxHelper.getActivity();
            NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(act.getApplicationContext());
            AlarmManager alarmMgr = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);

            do {
                // A shown notification is cancelled by its tag with id 0.
                notificationMgr.cancel(cursor.getString(0), 0);

                // キャンセルは作成時と一致しないといけない
                Intent intent = createIntent(act);
                PendingIntent pendingIntent = createPendingIntent(act, intent, cursor.getInt(1));
                alarmMgr.cancel(pendingIntent);
            } while (cursor.moveToNext());

            // The table is cleared only when at least one row was read.
            // 一括削除
            _db.execSQL("DELETE FROM status_notification;");
        }
        cursor.close();
    }

    public void cancel(String tag) {
        String sql = "SELECT request_code FROM status_notification WHERE tag=?;";
        // An unknown tag matches no row, so nothing is cancelled and nothing is deleted.
        Cursor cursor = _db.rawQuery(sql, new String[]{String.valueOf(tag)});

        if (cursor.moveToFirst()) {
            Activity act = Cocos2dxHelper.getActivity();

            // キャンセルは作成時と一致しないといけない
            Intent intent = createIntent(act);
            PendingIntent pendingIntent = createPendingIntent(act, intent, cursor.getInt(0));
            NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(act.getApplicationContext());
            // The notification is cancelled under the tag passed in, not the text stored by
            // String.valueOf.
            notificationMgr.cancel(tag, 0);

            AlarmManager alarmMgr = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);

            sql = "DELETE FROM status_notification WHERE tag=?;";
            // The row goes only after both cancels, so a stored code always has its alarm
            // cancelled first.
            _db.execSQL(sql, new Object[]{String.valueOf(tag)});
        }
        cursor.close();
    }
}
