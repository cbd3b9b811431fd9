/*
 * Forwards each refreshed Firebase instance ID token to AppsFlyer as its uninstall-tracking token,
 * using the application context, but only when an instance ID object is returned.
 */
package jp.ne.obbelor.libs.notifications;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AmbRemoteNotification extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        if (instanceID != null) {
            String key = instanceID.getToken();
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), key);
        }
    }
}
