package com.appnext.appnextsdk.unity;

import android.app.Activity;
import android.util.Log;

import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;
import com.appnext.appnextsdk.PopupClickedInterface;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.appnext.appnextsdk.PopupOpenedInterface;

/**
 * Stand-in for the Appnext SDK's Unity class: logs each call and keeps the listeners it is given,
 * where a test can read them and fire the events as the ad network would. It has no ad network
 * behind it, so showBubble() reports "no ads" to its no-ads listener, if any.
 */
public class AppnextUnity {

    private static final String TAG = "AppnextSDK";

    public NoAdsInterface noAdsInterface;
    public PopupClosedInterface popupClosedInterface;
    public PopupClickedInterface popupClickedInterface;
    public OnAdLoadInterface adLoadInterface;
    public PopupOpenedInterface popupOpenedInterface;

    public AppnextUnity(Activity activity, String appId) {
        Log.i(TAG, "created for app " + appId + " in " + activity);
    }

    public void showBubble() {
        Log.i(TAG, "showBubble");
        if (noAdsInterface != null) {
            noAdsInterface.noAds();
        }
    }

    public void hideBubble() {
        Log.i(TAG, "hideBubble");
    }

    public void addMoreGamesRight() {
        Log.i(TAG, "addMoreGamesRight");
    }

    public void addMoreGamesLeft() {
        Log.i(TAG, "addMoreGamesLeft");
    }

    public void showMoreGames() {
        Log.i(TAG, "showMoreGames");
    }

    public void hideMoreGames() {
        Log.i(TAG, "hideMoreGames");
    }

    public void cancelPopup() {
        Log.i(TAG, "cancelPopup");
    }

    public void setNoAdsInterface(NoAdsInterface val) {
        noAdsInterface = val;
    }

    public void setPopupClosedCallback(PopupClosedInterface val) {
        popupClosedInterface = val;
    }

    public void setPopupClickedCallback(PopupClickedInterface val) {
        popupClickedInterface = val;
    }

    public void setAdLoadInterface(OnAdLoadInterface val) {
        adLoadInterface = val;
    }

    public void setPopupOpenedInterface(PopupOpenedInterface val) {
        popupOpenedInterface = val;
    }
}
