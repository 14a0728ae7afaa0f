package com.appnext.appnextsdk;

/** Stand-in for the Appnext SDK's listener of the same name. */
public interface PopupOpenedInterface {
    void popupOpened();
}
