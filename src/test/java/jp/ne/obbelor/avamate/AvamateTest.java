/*
 * Checks Avamate's static bridge methods and its lifecycle under Robolectric. Each test reads
 * results from the started-activity queue, SharedPreferences, the clipboard, or the ShadowLog
 * lines that the logging SDK classes write, which Device.log joins one per line. Helpers such as
 * openURL take no activity argument, so tests that depend on a running activity launch one through
 * Device first. Some log checks include a newline to pin the order of two calls.
 */
package jp.ne.obbelor.avamate;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static jp.ne.obbelor.avamate.Device.log;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvamateTest {

    /**
     * An empty result means no install id was stored under the "user" preferences.
     */
    private static String uuid(Activity activity) {
        return activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid", "");
    }

    /**
     * Each call consumes the oldest started intent and gives null once the queue is empty.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a bare package with the PackageManager of the activity that Cocos2dxHelper holds,
     * so installed-app checks find it; an activity must already be launched.
     */
    private static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(Cocos2dxHelper.getActivity().getPackageManager()).installPackage(info);
    }

    @Test
    public void launchKeepsOneInstallUuidAndStartsTheServices() {
        ActivityController<Avamate> first = Device.launch(new Intent(Intent.ACTION_MAIN));
        String uuid = uuid(first.get());
        // 36 characters is a hyphenated UUID string: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        assertTrue(first.get().getGLSurfaceView().isAttachedToWindow());
        // The newline inside the expected text pins the order: the sender is set directly before
        // the activity-start hook.
        assertThat(log("Tapjoy"), containsString("setGcmSender(YOUR_GCM_SENDER_ID)\nonActivityStart("));
        assertThat(log("cocos2dcpp"), containsString("tapjoyConnect(android.app.Application"));
        assertThat(log("AppsFlyerLib"), containsString("setCurrencyCode(JPY)\nstartTracking("));
        assertThat(log("AppsFlyerLib"), containsString("sendDeepLinkData(" + first.get() + ")"));
        // A full teardown must report onActivityStop for this same activity instance.
        first.pause().stop().destroy();
        assertThat(log("Tapjoy"), containsString("onActivityStop(" + first.get() + ")"));

        // A second launch shares the same preferences, so an equal uuid shows it was read back
        // rather than regenerated.
        assertEquals(uuid, uuid(Device.launch()));
    }

    @Test
    public void deepLinkReachesTheGameAtLaunchAndThroughANewIntent() {
        ActivityController<Avamate> controller = Device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ambition-happy-app://gift?id=1")));
        // Index 1 is the second line logged under cocos2dcpp, so the launch URL is handed over
        // during launch, after one earlier call.
        assertEquals("handleOpenUrl(ambition-happy-app://gift?id=1)", log("cocos2dcpp").split("\n")[1]);

        // Mirrors the system handing a running activity a second link: it is paused, given the
        // intent, then resumed.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ambition-happy-app://event"))).resume();
        assertThat(log("cocos2dcpp"), containsString("\nhandleOpenUrl(ambition-happy-app://event)"));
    }

    @Test
    public void keysGoToTheGlView() {
        Avamate activity = Device.launch();
        AtomicBoolean clicked = new AtomicBoolean();
        // The flag is set only if Enter down and up together reach the GL view as a click.
        activity.getGLSurfaceView().setOnClickListener(view -> clicked.set(true));
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(clicked.get());
    }

    @Test
    public void makeDirectory() throws Exception {
        // The parent exists but save does not, so the assertion shows makeDirectory created it.
        File dir = new File(Files.createTempDirectory("avamate").toFile(), "save");
        Avamate.makeDirectory(dir.getPath());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void openUrlStartsAView() {
        Avamate activity = Device.launch();
        Avamate.openURL("https://example.com/news?id=3");
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news?id=3", intent.getDataString());
    }

    @Test
    public void encryptStringIsAesInBase64AndEmptyForEmpty() throws Exception {
        // Empty input returns an empty string instead of an encrypted empty block.
        assertEquals("", Avamate.encryptString(""));
        // Plain "AES" uses the provider's default mode and padding, so this decrypts only if
        // encryptString uses the same settings and key.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"));
        String encrypted = Avamate.encryptString("player-12345");
        assertEquals("player-12345", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))));
    }

    @Test
    public void userAgentHoldsEachFieldInItsPlace() {
        Avamate activity = Device.launch();
        // Layout: name/version, then model, device and OS release in parentheses, then fixed tags
        // and the carrier, then three encrypted fields joined by colons: the argument, ANDROID_ID
        // and the install uuid.
        String expected = "avamate/1.0.0(" + Build.MODEL + "; " + Build.DEVICE + " " + Build.VERSION.RELEASE + ")"
                + "/AMBITION_UA/GooglePlay/Android-NTT DOCOMO/avamate_ver100"
                + ":" + Avamate.encryptString("42") + ":" + Avamate.encryptString(Device.ANDROID_ID)
                + ":" + Avamate.encryptString(uuid(activity));
        // Newlines are stripped from the expected value because Base64.DEFAULT output ends in a
        // line break.
        assertEquals(expected.replace("\n", ""), Avamate.createUserAgent(42));
    }

    @Test
    public void carrierFollowsTheSimOperator() {
        Avamate activity = Device.launch();
        // Each pair is a SIM operator code and its expected carrier; two different codes map to
        // KDDI, and an unlisted code falls back to UNKNOWN.
        String[][] cases = {{"44010", "NTT DOCOMO"}, {"44020", "SOFTBANK"}, {"44070", "KDDI"}, {"44054", "KDDI"}, {"44011", "UNKNOWN"}};
        for (String[] sim : cases) {
            Device.setSimOperator(sim[0]);
            // The operator code is the failure message, so a failure names the case.
            assertEquals(sim[0], sim[1], AppUtil.createCareerStr(activity));
        }
    }

    @Test
    public void appVersionIsTheManifestVersionName() {
        Device.launch();
        assertEquals("1.0.0", Avamate.getAppVersion());
    }

    @Test
    public void purchaseStateIsReadOnceThenZero() throws Exception {
        // The argument comes back as the payment result, with cancel at 0.
        Avamate.sendBuyRequest(3);
        assertEquals(3, Avamate.getPaymentResult());
        assertEquals(0, Avamate.getPaymentCancel());
        Field status = Avamate.class.getDeclaredField("_paymentStatus");
        status.setAccessible(true);
        // Writes the status field directly through reflection before reading it back.
        status.setInt(null, 2);
        assertEquals(2, Avamate.getPaymentState());
        // getPaymentState hands out a stored state once and then gives 0.
        assertEquals(0, Avamate.getPaymentState());
    }

    @Test
    public void pushRegIdIsThisInstallsFirebaseToken() {
        Device.launch();
        String token = Avamate.getPushRegID();
        assertFalse(token.isEmpty());
        // The two calls must agree, so the token is kept rather than reissued on each call.
        assertEquals(token, Avamate.getPushRegID());
    }

    @Test
    public void openMailSendsToTheAddressWithSubjectAndBody() {
        Avamate activity = Device.launch();
        // Subject and body travel as extras, not inside the mailto URI, so the & needs no
        // escaping.
        Avamate.openMail("Inquiry", "Hello & bye", "support@example.com");
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:support@example.com", intent.getDataString());
        assertEquals("Inquiry", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello & bye", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboardCopy() {
        Avamate activity = Device.launch();
        Avamate.clipboardCopy("invite-code-77");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text must be the first item of the primary clip.
        assertEquals("invite-code-77", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void twitterSharingOpensTheAppOrTheWebWithTheTextEncoded() {
        Avamate activity = Device.launch();
        // A fresh Robolectric package manager has no such package, so the check starts out false.
        assertFalse(Avamate.isTwitterInstalled());
        installPackage("com.twitter.android");
        assertTrue(Avamate.isTwitterInstalled());

        Avamate.sendTwitterText("Level 5 & up #avamate");
        Intent app = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        // Form-style encoding turns a space into +, & into %26 and # into %23, so the whole text
        // stays one query value.
        assertEquals("twitter://post?message=Level+5+%26+up+%23avamate", app.getDataString());
        Avamate.sendTwitterTextWeb("Level 5 & up");
        assertEquals("https://twitter.com/intent/tweet?text=Level+5+%26+up", nextStarted(activity).getDataString());
    }

    @Test
    public void lineSharingOpensLineWithTheTextEncoded() {
        Avamate activity = Device.launch();
        assertFalse(Avamate.isLineInstalled());
        installPackage("jp.naver.line.android");
        assertTrue(Avamate.isLineInstalled());

        Avamate.sendLineText("一緒に遊ぼう/今");
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Non-ASCII text is percent-encoded as UTF-8 and / becomes %2F, so the text stays one path
        // segment after msg/text/.
        assertEquals("line://msg/text/%E4%B8%80%E7%B7%92%E3%81%AB%E9%81%8A%E3%81%BC%E3%81%86%2F%E4%BB%8A", intent.getDataString());
    }

    @Test
    public void tapjoyGetsTheEncryptedUserId() {
        Device.launch();
        Avamate.setTapjoyUserId("9001");
        // The user id reaches Tapjoy only in encrypted form, identical to encryptString's output.
        assertThat(log("Tapjoy"), containsString("setUserID(" + Avamate.encryptString("9001") + ")"));
    }

    @Test
    public void freeMemoryGivesTwoPercentages() {
        // Expects exactly two lines: native heap first, then Dalvik heap.
        String[] lines = Avamate.getNativeAndDalvikFreeMemory().split("\n");
        assertEquals(2, lines.length);
        // Robolectric's native heap size is 0, so its share comes out as Long.MAX_VALUE / 10.
        assertTrue(lines[0], lines[0].matches("NativeHeap:[0-9.E]+%"));
        // The Dalvik share must be a plain decimal with no exponent.
        assertTrue(lines[1], lines[1].matches("DalvikHeap:[0-9.]+%"));
    }

    @Test
    public void appsFlyerTracksEventsAndPurchasesInYen() {
        Device.launch();
        AppsFlyer.trackEvent("tutorial_done");
        assertThat(log("AppsFlyerLib"), containsString("trackEvent(tutorial_done, null)"));
        AppsFlyer.trackPurchase(480.0, "stone_50");
        // lastIndexOf picks the newest af_purchase entry, and each value is checked on its own, so
        // the order of the map's keys does not matter.
        String purchase = log("AppsFlyerLib").substring(log("AppsFlyerLib").lastIndexOf("trackEvent(af_purchase, {"));
        for (String value : new String[]{"af_revenue=480.0", "af_content_id=stone_50", "af_currency=JPY", "af_content_type=Stone", "af_quantity=1"}) {
            assertThat(purchase, containsString(value));
        }
    }

    @Test
    public void facebookLogsEventsAndPurchasesInYen() {
        Device.launch();
        FacebookSdk.logEvent("level_up");
        FacebookSdk.logPurchase(120.0, "stone_10");
        // The two calls must appear one after the other: the event first, then the purchase in JPY
        // with the content id in the bundle.
        assertThat(log("AppEventsLogger"), containsString("logEvent(level_up)\nlogPurchase(120.0, JPY, Bundle[{fb_content_id=stone_10}])"));
    }

    @Test
    public void pushNotificationGivesThisInstallsRegistrationId() {
        Device.launch();
        String regId = new PushNotification(Cocos2dxHelper.getActivity()).getPushRegID();
        assertFalse(regId.isEmpty());
        // A second PushNotification object returns the same id, so the id is kept per install, not
        // per object.
        assertEquals(regId, new PushNotification(Cocos2dxHelper.getActivity()).getPushRegID());
    }
}
