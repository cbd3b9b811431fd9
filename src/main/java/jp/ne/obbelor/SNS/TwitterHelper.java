/*
 * Lets the user post to Twitter either through twitter4j with OAuth or by opening share URIs in
 * the Twitter app or the browser. The OAuth flow takes two calls on the same instance.
 * requestOAuth fetches a request token, keeps it in a field and opens the authorization page in
 * the browser. responseOAuth then takes the callback intent, trades that token and the verifier
 * for an access token, saves it to SharedPreferences and relaunches Avamate. tweet posts only when
 * a saved access token exists.
 */
package jp.ne.obbelor.SNS;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.ne.obbelor.avamate.AppUtil;
import jp.ne.obbelor.avamate.Avamate;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterHelper {

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String KEY_TOKEN = "Token";
	private static final String KEY_TOKEN_SECRET = "TokenSecret";
	private static final String PREFERENCE_NAME = "TwitterAccessToken";

	private Context _context;
	private Twitter _twitter;
	/**
	 * Request token from requestOAuth, held only in memory. responseOAuth needs this same instance
	 * to still hold it when the callback intent arrives.
	 */
	private RequestToken _requestToken;
	
	public TwitterHelper(Context context) {
		_context = context;
		// Each helper gets its own Twitter instance with the consumer credentials set once. The
		// access token is attached later, per call, in tweet.
		_twitter = new TwitterFactory().getInstance();
		_twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
	}

	public boolean requestOAuth() {
		boolean result = true;

		// A saved token means the user is already authorized, so the browser step is skipped and
		// true is returned.
		AccessToken accessToken = loadAccessTokenFromPreferences();
		if (accessToken == null) {
			String requestUrl = null;
			try {
				// The callback URI passed here must match the prefix that responseOAuth checks.
				// The authorization page redirects to it, which brings the intent back to the app.
				_requestToken = _twitter.getOAuthRequestToken("ambition-happy-app://twitter");
				requestUrl = _requestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			if (requestUrl == null) {
				AppUtil.Log("OAuth認証リクエスト: 失敗");
				result = false;
			} else {
				AppUtil.Log("OAuth認証リクエスト: 成功: " + requestUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
				_context.startActivity(intent);
			}
		}
		return result;
	}

	public boolean responseOAuth(Intent intent) {
		boolean result = false;

		// Only intents whose data starts with the callback URI are treated as an OAuth response;
		// any other intent returns false without side effects.
		if (intent != null && intent.getData() != null && intent.getData().toString().startsWith("ambition-happy-app://twitter")){
			AccessToken accessToken = loadAccessTokenFromPreferences();
			// Already authorized: return true without exchanging a token or relaunching the
			// activity.
			if (accessToken != null) {
				result = true;
			} else {
				String verifier = null;
				try {
					verifier = intent.getData().getQueryParameter("oauth_verifier");
					// Uses the request token kept by requestOAuth; if the exchange throws,
					// accessToken stays null and the result becomes false.
					accessToken = _twitter.getOAuthAccessToken(_requestToken, verifier);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				result = true;
				if (accessToken == null) {
					result = false;
				} else {
					saveAccessTokenToPreferences(accessToken);
				}

				// Avamate is relaunched whether or not the exchange worked, so the user always
				// comes back from the browser to the game.
				Intent localIntent = new Intent(_context, Avamate.class);
				_context.startActivity(localIntent);
			}
		}
		return result;
	}

	public boolean tweet(String msg) {
		boolean result = true;
		// The token is read from preferences on every call rather than cached, so a token saved by
		// responseOAuth is picked up at once.
		AccessToken accessToken = loadAccessTokenFromPreferences();
		if (accessToken == null) {
			result = false;
		} else {
			result = true;
			try {
				// The access token is set on the shared Twitter instance before each post; a
				// TwitterException from the post turns the result to false.
				_twitter.setOAuthAccessToken(accessToken);
				_twitter.updateStatus(msg);
			} catch (TwitterException e) {
				result = false;
				e.printStackTrace();
			}
			if (result) {
				AppUtil.Log("Success Tweet");
			} else {
				AppUtil.Log("Failure Tweet");
			}
		}
		return result;
	}

	public boolean tweetWeb(String msg) {
		String intentString = null;
		try {
			// Same web intent URI as sendTwitterTextWeb; the text is URL-encoded as a query value.
			intentString = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentString));
		_context.startActivity(intent);
		return true;
	}

	private AccessToken loadAccessTokenFromPreferences() {
		AccessToken result = null;
		// Token and secret are stored as two strings under one private preferences file; a token
		// is rebuilt only when both are present.
		SharedPreferences preferences = _context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String token = preferences.getString(KEY_TOKEN, null);
		String tokenSecret = preferences.getString(KEY_TOKEN_SECRET, null);
		if (token != null && tokenSecret != null) {
			result = new AccessToken(token, tokenSecret);
		}
		return result;
	}

	private void saveAccessTokenToPreferences(AccessToken accessToken) {
		SharedPreferences preferences = _context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_TOKEN, accessToken.getToken());
		editor.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret());
		// commit writes synchronously, so the token is in storage before responseOAuth starts the
		// activity.
		editor.commit();
	}

	public boolean isTwitterInstalled() {
		boolean result = false;
		try {
			ApplicationInfo app = _context.getPackageManager().getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);
			if (app != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}
	
	public boolean sendTwitterText(String msg) {
		//twitter://post?message=偽物。偽物。
		String sendMsg = null;
		try {
			sendMsg = "twitter://post?message=" + URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sendMsg));
		_context.startActivity(intent);
		return true;
	}

	public boolean sendTwitterTextWeb(String msg) {
		//https://twitter.com/intent/tweet?text=偽物。偽物。
		String sendMsg = null;
		try {
			sendMsg = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sendMsg));
		_context.startActivity(intent);
		return true;
	}
}
