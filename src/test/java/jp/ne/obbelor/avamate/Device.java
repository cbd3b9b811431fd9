package jp.ne.obbelor.avamate;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.stream.Collectors;

import twitterapi.TwitterApiServer;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in the tests: it has an ANDROID_ID and a SIM, and launches Avamate. */
public final class Device {
    public static final String ANDROID_ID = "3f2a9c01b7d4e685";

    /** Launches Avamate through resume; twitter4j is pointed at the Twitter stand-in before its first use. */
    public static ActivityController<Avamate> launch(Intent intent) {
        try {
            TwitterApiServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        setSimOperator("44010");
        return Robolectric.buildActivity(Avamate.class, intent).setup();
    }

    public static Avamate launch() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    public static void setSimOperator(String simOperator) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
    }

    /** What was logged under the tag, a line each. */
    public static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }
}
