/*
 * Reads the GCM registration ID after checking device and manifest support.
 */
package jp.ne.obbelor.avamate;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class PushNotification {

	private Context _context = null;

	public PushNotification(Context context) {
		_context = context;
	}

	public String getPushRegID() {
		// Make sure the device has the proper dependencies
		GCMRegistrar.checkDevice(_context);
		GCMRegistrar.checkManifest(_context);

		// The ID comes from GCMRegistrar's storage under the application context.
		String regId = GCMRegistrar.getRegistrationId(_context.getApplicationContext());

		return regId;
	}
}
