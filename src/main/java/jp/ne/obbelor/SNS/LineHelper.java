package jp.ne.obbelor.SNS;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LineHelper {

	private Context _context = null;

	public LineHelper(Context context) {
		_context = context;
	}

	public boolean isLineInstalled() {
		boolean result = false;
		try {
			// The install check is just whether the package manager resolves this package name;
			// NameNotFoundException means it is not installed.
			ApplicationInfo app = _context.getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
			if (app != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}
	
	public boolean sendLineText(String msg) {
		//line://msg/text/偽物。偽物。
		String sendMsg = null;
		try {
			// The message is URL-encoded so spaces and non-ASCII text survive in the URI path,
			// e.g. "a b" becomes "a+b".
			sendMsg = "line://msg/text/" + URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sendMsg));
		_context.startActivity(intent);
		return true;
	}
}
