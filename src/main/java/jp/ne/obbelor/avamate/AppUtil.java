/*
 * Holds static helpers shared by the activity. Log writes to logcat under the tag "DebugPrint"
 * only while DEBUG_FLAG is true. createCareerStr maps the SIM operator code from TelephonyManager
 * to one of the carrier name constants, which createUserAgent puts into the user agent.
 */
package jp.ne.obbelor.avamate;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AppUtil {

	private static final String CAREER_ID_DOCOMO = "44010";
	private static final String CAREER_ID_SOFTBANK = "44020";
	private static final String CAREER_ID_AU = "44070";
	private static final String CAREER_ID_AU2 = "44054";

	public static final String CAREER_STR_DOCOMO = "NTT DOCOMO";
	public static final String CAREER_STR_SOFTBANK = "SOFTBANK";
	public static final String CAREER_STR_AU = "KDDI";
	public static final String CAREER_STR_UNKNOWN = "UNKNOWN";

	//! ログ出力
	public static void Log(String msg) {
		// DEBUG_FLAG is a compile-time constant, so setting it false turns every AppUtil.Log call
		// into a no-op.
		if (DEBUG_FLAG) {
			Log.d("DebugPrint", msg);
		}
	}

	public static final boolean DEBUG_FLAG = true;

	//! 契約キャリアのIDを名称で取得
	// @return String 契約キャリア名
	public static String createCareerStr(Activity activity) {
		String retStr = CAREER_STR_UNKNOWN;
		TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
		if (telMgr != null) {
			// getSimOperator returns the operator code as a string; it is compared exactly against
			// the fixed code constants, and no match keeps CAREER_STR_UNKNOWN.
			String sim = telMgr.getSimOperator();
			if (CAREER_ID_DOCOMO.equals(sim)) {
				retStr = CAREER_STR_DOCOMO;
			} else if (CAREER_ID_SOFTBANK.equals(sim)) {
				retStr = CAREER_STR_SOFTBANK;
			} else if (CAREER_ID_AU.equals(sim) || CAREER_ID_AU2.equals(sim)) {
				retStr = CAREER_STR_AU;
			} else {
				AppUtil.Log("NotHitSim");
			}
		} else {
			AppUtil.Log("telMgr null");
		}
		return retStr;
	}
}
