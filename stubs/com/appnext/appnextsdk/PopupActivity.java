package com.appnext.appnextsdk;

/**
 * Stand-in for the Appnext SDK's popup activity: keeps the listeners that the plugin hands it, where
 * a test can read them and fire the events as the ad network would.
 */
public class PopupActivity {

    public static NoAdsInterface noAdsInterface;
    public static PopupClosedInterface popupClosedInterface;
    public static PopupClickedInterface popupClickedInterface;
    public static OnAdLoadInterface adLoadInterface;
    public static PopupOpenedInterface popupOpenedInterface;

    public static void setNoAdsInterface(NoAdsInterface val) {
        noAdsInterface = val;
    }

    public static void setPopupClosedCallback(PopupClosedInterface val) {
        popupClosedInterface = val;
    }

    public static void setPopupClickedCallback(PopupClickedInterface val) {
        popupClickedInterface = val;
    }

    public static void setAdLoadInterface(OnAdLoadInterface val) {
        adLoadInterface = val;
    }

    public static void setPopupOpenedInterface(PopupOpenedInterface val) {
        popupOpenedInterface = val;
    }
}
