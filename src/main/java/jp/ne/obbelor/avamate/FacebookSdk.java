/*
 * Logs app events and purchases to Facebook App Events. One AppEventsLogger is made lazily from
 * the current Cocos2dx activity and reused by both logging methods. Purchases are logged in JPY
 * with the product ID attached.
 */
package jp.ne.obbelor.avamate;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class FacebookSdk {

    private static AppEventsLogger _logger = null;

    private static AppEventsLogger getLogger() {
        // Created on first use, so the Cocos2dx activity must exist by the first log call.
        if ( _logger == null ) {
            _logger = AppEventsLogger.newLogger(Cocos2dxHelper.getActivity());
        }
        return _logger;
    }

    public static void logEvent(final String eventName) {
        getLogger().logEvent(eventName);
    }

    public static void logPurchase(final double purchaseAmount, final String productId) {
        final Bundle parameters = new Bundle(1);
        parameters.putString("fb_content_id", productId);
        // BigDecimal.valueOf uses the double's string form, so an amount of 120.0 is logged as
        // 120.0 and not as a long binary fraction.
        getLogger().logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance("JPY"), parameters);
    }
}
