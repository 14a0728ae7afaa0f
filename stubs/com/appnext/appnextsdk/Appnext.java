package com.appnext.appnextsdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Appnext SDK's entry class. It has no ad network behind it, so a popup asked for
 * reports "no ads" to PopupActivity's no-ads listener, if any.
 */
public class Appnext {

    public static void showPopupInActivity(Activity activity, String zoneId, boolean flag) {
        Log.i("AppnextSDK", "showPopupInActivity zone " + zoneId + " in " + activity + " (" + flag + ")");
        if (PopupActivity.noAdsInterface != null) {
            PopupActivity.noAdsInterface.noAds();
        }
    }
}
