/*
 * Sends analytics events to AppsFlyer for the game. Both methods take the application context from
 * the current Cocos2dx activity. trackPurchase sends the standard purchase event with revenue, a
 * content ID, JPY currency, a fixed content type and a quantity of one.
 */
package jp.ne.obbelor.avamate;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class AppsFlyer {

    public static void trackEvent(final String eventName) {
        final Context context = Cocos2dxHelper.getActivity().getApplicationContext();
        // Plain events carry no values map, only the event name.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
    }

    public static void trackPurchase(final double revenue, final String contentId) {
        // Capacity 5 matches the five entries put below.
        final Map<String, Object> values = new HashMap<>(5);
        values.put("af_revenue", revenue);
        values.put("af_content_id", contentId);
        values.put("af_currency", "JPY");
        values.put("af_content_type", "Stone");
        values.put("af_quantity", 1);

        final Context context = Cocos2dxHelper.getActivity().getApplicationContext();
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", values);
    }
}
