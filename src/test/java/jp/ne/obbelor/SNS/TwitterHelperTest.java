/*
 * Runs a whole Twitter sign-in and posting flow against a local Twitter API server. Tweeting fails
 * before OAuth, and the authorize URL opens as a view intent. The callback link finishes the
 * login, a fresh helper can then tweet, and the web fallback opens an encoded intent URL.
 */
package jp.ne.obbelor.SNS;

import android.content.Intent;
import android.net.Uri;

import jp.ne.obbelor.avamate.Avamate;
import jp.ne.obbelor.avamate.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import twitterapi.TwitterApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterHelperTest {

    @Test
    public void oauthThenTweetAfterARestart() throws Exception {
        Avamate activity = Device.launch();
        ShadowActivity device = shadowOf(activity);
        TwitterHelper helper = new TwitterHelper(activity);
        assertFalse(helper.tweet("before login"));

        assertTrue(helper.requestOAuth());
        Intent authorize = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, authorize.getAction());
        assertTrue(authorize.getDataString(), authorize.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/oauth/authorize\\?oauth_token=token\\d+"));

        // The callback deep link carries the verifier; once it is handled, the helper starts
        // Avamate again, as the next line checks.
        assertTrue(helper.responseOAuth(new Intent(Intent.ACTION_VIEW, Uri.parse("ambition-happy-app://twitter?oauth_verifier=v123"))));
        assertEquals(Avamate.class.getName(), device.getNextStartedActivity().getComponent().getClassName());

        // This is a new helper on the same activity, so the check passes only if the login
        // outlives the first helper object.
        assertTrue(new TwitterHelper(activity).tweet("Cleared stage 3 & got \"gold\""));
        assertTrue(TwitterApiServer.start().statuses().contains("Cleared stage 3 & got \"gold\""));

        assertTrue(helper.tweetWeb("Join me 100%"));
        Intent web = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Form-style encoding turns spaces into + and % into %25.
        assertEquals("https://twitter.com/intent/tweet?text=Join+me+100%25", web.getDataString());
    }
}
