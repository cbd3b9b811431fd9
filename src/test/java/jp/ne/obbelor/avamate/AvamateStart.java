package jp.ne.obbelor.avamate;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would (mvn test -Dtest=AvamateStart): the device has an ANDROID_ID,
 * Avamate is launched with a deep link through resume, then stopped. The log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class AvamateStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Device.ANDROID_ID);
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("ambition-happy-app://start?from=AvamateStart"));
        Robolectric.buildActivity(Avamate.class, deepLink).setup().pause().stop();
    }
}
