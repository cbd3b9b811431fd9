/*
 * Serves as the main Cocos2d-x activity and the Java bridge that the native game calls through
 * static methods. onCreate stores the activity and the helpers in static fields, so every static
 * method depends on onCreate having run first. It also sets up the device IDs, Tapjoy, the LINE
 * and Twitter helpers and AppsFlyer tracking. Incoming ACTION_VIEW URIs travel from onNewIntent to
 * onResume and on to native handleOpenUrl. The other methods build the user agent and encrypted
 * IDs, wrap CryptoRSA, schedule local notifications and forward sharing requests.
 */
package jp.ne.obbelor.avamate;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tapjoy.Tapjoy;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.ne.obbelor.SNS.LineHelper;
import jp.ne.obbelor.SNS.TwitterHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Avamate extends Cocos2dxActivity{
	static String FACEBOOK_APP_ID;
	static String PUSH_SENDER_ID = "YOUR_GCM_SENDER_ID";

	static {
		// The native library must load before the first native call, handleOpenUrl or
		// tapjoyConnect; a static initializer loads it when the class loads.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Static reference used by every static bridge method to start activities and reach system
	 * services; it stays null until onCreate runs.
	 */
	private static Activity _activity = null;
	private static String _uniqueID;
	private static String _uuID;
	/**
	 * Payment state that native code polls: sendBuyRequest writes it and the getters read it.
	 */
	private static int _paymentResult = 0;
	private static int _paymentStatus = 0;
	private static int _paymentCancel = 0;

	// 公開鍵暗号化対応
	private static CryptoRSA _cryptoRSA = null;

	// クリップボードマネージャ
	private static ClipboardManager _clipboardManager = null;

	// LINE連携対応
	private static LineHelper _lineHelper = null;

	// Twitter連携対応
	private static TwitterHelper _twitterHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first because later static calls, including native ones made from onCreate, may use
		// _activity.
		_activity = this;

		// 一意となるIDをSettingsSecureから取得
		_uniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// インストール毎に一意となるIDを生成する
		SharedPreferences pref_user = getSharedPreferences("user", MODE_PRIVATE);
		// The UUID is made once per install and kept in the "user" preferences; an empty value
		// means none was saved yet, so a random one is made and committed.
		_uuID = pref_user.getString("uuid", "");
		if (_uuID.length() == 0) {
			SharedPreferences.Editor e = pref_user.edit();
			_uuID = UUID.randomUUID().toString();
			e.putString("uuid", _uuID);
			e.commit();
		}
		_cryptoRSA = new CryptoRSA(this);
		_clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

		// Push対応
		Tapjoy.setGcmSender(PUSH_SENDER_ID);

		// Native Tapjoy setup runs after setGcmSender so the push sender ID is already set.
		tapjoyConnect(getApplicationContext());

		// LINE連携対応
		_lineHelper = new LineHelper(this);

		// Twitter連携対応
		_twitterHelper = new TwitterHelper(this);

		//トラッキング用設定
		AppsFlyerLib.getInstance().setCurrencyCode("JPY");
		//トラッキング開始
		AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		//DeepLinkとを使用する場合のみ
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
	}


	@Override
	protected void onStop() {
		Tapjoy.onActivityStop(this);
		super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// getIntent returns the intent that onNewIntent last stored, so a deep link that arrives
		// while the activity is running is handled here too.
		Intent intent = getIntent();
		String action = intent.getAction();

		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if(uri != null){
				handleOpenUrl(uri.toString());
				// The data is cleared after it is passed to native code, so the same URL is not
				// handled again on a later resume.
				intent.setData(null);
			}
		}
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	public Cocos2dxGLSurfaceView onCreateView() {
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // The arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 with no
	    // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    return glSurfaceView;
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume, which runs next, reads the new URI.
		setIntent(intent);
	}

	// ディレクトリ生成
    public static void makeDirectory(String string) {
    		File dir = new File(string);
        // mkdir creates only the last path element; its result is ignored, so an existing or
        // uncreatable directory is silently accepted.
        dir.mkdir();
    }
    
    public static void openURL(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _activity.startActivity(intent);
    }
    
	//! 文字列暗号化
	// @param str 暗号化したい文字列
	// @return String 暗号化した文字列(Base64)
	public static String encryptString(String str) {
		String retStr = "";
		// An empty input returns "" without encrypting; any cipher failure also returns "".
		if (str.length() > 0) {
			SecretKeySpec secretKey = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				// The string is encoded with the platform default charset, and the ciphertext is
				// Base64-encoded with DEFAULT flags, which can insert line breaks.
				byte[] encrypted = cipher.doFinal(str.getBytes());
				retStr = new String(Base64.encode(encrypted, Base64.DEFAULT));
			} catch (Exception e) {
				AppUtil.Log("Exception Cipher");
		    }
		}
		return retStr;
	}
	
	//! ユーザーエージェント生成
	// @param long own_id 自身のユーザーID
	// @return String ユーザーエージェント
	public static String createUserAgent(long own_id) {
		String retStr = "";
		// パッケージ情報の取得
		PackageInfo packageInfo;
		try {
			// A package lookup failure returns "" at once instead of a partial agent string.
			packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			AppUtil.Log("PackageManager.NameNotFoundException");
			return retStr;
		}
		// アプリ情報の取得
		String[] packNameArr = packageInfo.packageName.split("\\.");
		// The app name is the last dot segment of the package name, e.g. "a.b.app" gives "app".
		String appName = packNameArr[packNameArr.length-1];
		String appVer = packageInfo.versionName;
		// 機種情報の取得
		String model = Build.MODEL;
		String devName = Build.DEVICE;
		String osVer = Build.VERSION.RELEASE;
		// コンテンツバージョン取得
		String contentVer = appName + "_ver" + appVer;
		// Dots are removed from the whole string; with appName "app" and versionName "1.2.3",
		// "app_ver1.2.3" becomes "app_ver123".
		contentVer = contentVer.replace(".","");
		// 契約キャリア取得
		String career = AppUtil.createCareerStr(_activity);
		// 自身のID情報
		String ownID_str = "" + own_id;
		// The user ID, ANDROID_ID and install UUID are each AES-encrypted and Base64-encoded
		// before being joined with colons.
		String userID = encryptString(ownID_str);
		String userUIID = encryptString(_uniqueID);
		String userUUID = encryptString(_uuID);
		// ユーザーエージェント生成
		String userAgent = appName + "/" + appVer;
		userAgent += "(" + model + "; " + devName + " " + osVer + ")";
		userAgent += "/AMBITION_UA/GooglePlay/Android-" + career + "/" + contentVer;
		userAgent += ":" + userID;
		userAgent += ":" + userUIID;
		userAgent += ":" + userUUID;
		// Strips the line breaks that Base64.DEFAULT adds to the encrypted parts, so the agent
		// stays on one line.
		userAgent = userAgent.replace("\n", "");
		// 生成情報をリターン
		retStr = userAgent;
		return retStr;
	}
	
	//! アプリバージョン取得
	// @return String アプリバージョン
	public static String getAppVersion() {
		String retStr = "";
		// パッケージ情報の取得
		PackageInfo packageInfo;
		try {
			packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			AppUtil.Log("getAppVersion Failure");
			return retStr;
		}
		// アプリ情報の取得
		String appVer = packageInfo.versionName;
		retStr = appVer;
		return retStr;
	}
	
	//! 課金リクエスト
	// @param kind 購入シンコード
	// @return void
	public static void sendBuyRequest(int kind) {
		// Stores the requested purchase kind as the result and clears the cancel flag for this new
		// request.
		_paymentResult = kind;
		_paymentCancel = 0;
	}

	//! 課金結果取得
	// @return int 課金結果
	public static int getPaymentResult() {
		return _paymentResult;
	}

	//! 課金ステータス取得（取得後にリセットする）
	// @return int 課金ステータス
	public static int getPaymentState() {
		// Read-and-reset: the first call returns the status and later calls return 0 until the
		// status is set again.
		int res = _paymentStatus;
		_paymentStatus = 0;
		return res;
	}
	
	//キャンセルされたかの確認用
	//! 課金キャンセル確認
	// @return int キャンセルステータス
	public static int getPaymentCancel() {
		return _paymentCancel;
	}

	// 公開鍵暗号化対応
	public static boolean loadPublicKey(String filePath) {
		// The CryptoRSA wrappers below use the instance made in onCreate; encrypt and verify need
		// loadPublicKey to have succeeded first.
		return _cryptoRSA.loadPublicKey(filePath);
	}

	public static int getPublicKeyBlockSize() {
		return _cryptoRSA.getPublicKeyBlockSize();
	}

	public static byte[] encrypt(byte[] data) {
		return _cryptoRSA.encrypt(data);
	}

	public static boolean verify(byte[] data, byte[] sigBytes) {
		return _cryptoRSA.verify(data, sigBytes);
	}

	//通知設定
	public static void setStatusNotification(int second, String msg, int notificationID) {
		// The notification ID is also the PendingIntent request code, so scheduling again with the
		// same ID replaces the earlier alarm's extras.
		PendingIntent sender = getPendingIntent(msg, notificationID);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The delay is in seconds from now, e.g. 3600 fires one hour later.
		calendar.add(Calendar.SECOND, second);
		AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager.RTC uses wall-clock time and does not wake the device; the broadcast goes
		// to StatusNotification.
		alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
	}

	//通知キャンセル
	public static void cancelStatusNotification(int notificationID) {
		// Intent matching ignores extras, so a null message still finds the alarm set under the
		// same ID.
		PendingIntent sender = getPendingIntent(null, notificationID);
		AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(sender);
	}

	//通知用PendingIntent生成
	private static PendingIntent getPendingIntent(String msg, int notificationID){
		Intent intent = new Intent(_activity, StatusNotification.class);
		// 第一引数にはName、第二引数には送りたい値をセット
		intent.putExtra("notification_id", notificationID);
		intent.putExtra("msg", msg);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent per ID and overwrites its extras instead of
		// making a new one.
		PendingIntent sender = PendingIntent.getBroadcast(_activity, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return sender;
	}

	//プッシュ通知用IDの取得
	public static String getPushRegID() {
		// Returns the Firebase instance ID token, which can be null while no token has been issued
		// yet.
		String returnRegId = FirebaseInstanceId.getInstance().getToken();
		return returnRegId;
	}

	//! メール開く
	// @param subject メールの件名
	// @param body メールの本文
	// @param to メールの送り先
	// @return void
	public static void openMail(String subject, String body, String to) {
		// The mailto URI with ACTION_SENDTO limits the chooser to email apps; the subject and body
		// go in as extras.
		Uri uri = Uri.parse("mailto:" + to);
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		i.putExtra(android.content.Intent.EXTRA_TEXT, body);
		_activity.startActivity(i);
	}

	//! クリップボードコピー
	// @param str コピーしたい文字列
	// @return void
	public static void clipboardCopy(String str) {
		ClipData cd = ClipData.newPlainText("text_data", str);
		// The clip label "text_data" is a fixed label; only the text is what gets pasted.
		_clipboardManager.setPrimaryClip(cd);
	}

	// Facebook連携は何もしない
	public static void loginFacebook() {
	}

	public static void sendFacebookText(String texttitle) {
	}

	public static void sendFacebookDialog() {
	}

	public static void sendFacebookDialogWithDescription(String caption) {
	}

	// Twitter連携対応
	//! Twitterの存在確認
	// @return boolean true:インストールされている false:インストールされていない
	public static boolean isTwitterInstalled() {
		// The Twitter and LINE bridges forward to helpers made in onCreate and drop their boolean
		// results where the return type is void.
		return _twitterHelper.isTwitterInstalled();
	}

	//! Twitterのテキスト送信
	// @param text 送信文字列
	// @return void
	public static void sendTwitterText(String text) {
		_twitterHelper.sendTwitterText(text);
	}

	//! Twitterのテキスト送信(Web版)
	// @param text 送信文字列
	// @return void
	public static void sendTwitterTextWeb(String text) {
		_twitterHelper.sendTwitterTextWeb(text);
	}

	// LINE連携対応
	//! LINEの存在確認
	// @return boolean true:インストールされている false:インストールされていない
	public static boolean isLineInstalled() {
		return _lineHelper.isLineInstalled();
	}

	//! LINEのテキスト送信
	// @param text 送信文字列
	// @return void
	public static void sendLineText(String text) {
		_lineHelper.sendLineText(text);
	}

	// チュートリアル完了タイミング取得（処理なし）
	public static void sendTutorialCompleted() {
	}

	// Login完了タイミング取得（処理なし）
	public static void sendLoginCompleted() {
	}

	// 招待完了タイミング取得（処理なし）
	public static void sendInviteCompleted() {
	}

	// 課金完了タイミング取得（処理なし）
	public static void sendPaymentCompleted(String itemName, float itemPrice) {
	}
	
	public static void setTapjoyUserId(String ownId){
		//広告枠用のユーザーIDを設定する
		Tapjoy.setUserID(encryptString(ownId));
	}

	//! 現在のメモリ使用量を取得
	public static String getNativeAndDalvikFreeMemory() {
		StringBuffer buf = new StringBuffer();
		// Each figure is used over capacity as a percent with one decimal: the ratio times 1000 is
		// rounded, then divided by 10.0. E.g. 30 MB used of 40 MB gives 0.75 → 750 → 75.0%;
		// 0.12345 gives 123.45 → 123 → 12.3%.
		buf.append("NativeHeap:" + (Math.round((1.0 * Debug.getNativeHeapAllocatedSize() / Debug.getNativeHeapSize()) * 1000) / 10.0) + "%");
		buf.append("\nDalvikHeap:" + (Math.round((1.0 * (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / Runtime.getRuntime().maxMemory()) * 1000) / 10.0)+ "%");
		return buf.toString();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event){
		// Key events go to the GL surface view so the Cocos2d-x engine gets them; its return value
		// reports whether they were consumed.
		return getGLSurfaceView().onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event){
		return getGLSurfaceView().onKeyUp(keyCode, event);
	}

	/**
	 * Implemented in the loaded cocos2dcpp library.
	 */
	private static native void handleOpenUrl(String url);
    private static native void tapjoyConnect(Context context);
}
