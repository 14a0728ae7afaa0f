package com.appnext;

import android.app.Activity;
import android.util.Log;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;
import com.appnext.appnextsdk.PopupActivity;
import com.appnext.appnextsdk.PopupClickedInterface;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.appnext.appnextsdk.PopupOpenedInterface;
import com.appnext.appnextsdk.unity.AppnextUnity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bridge between Unity scripts and the Appnext SDK. One instance is shared through instance();
 * most calls hop onto the UI thread of the Unity activity before touching the SDK.
 */
public class AppnextPlugin
{

    /**
     * Null until init() has run its Runnable on the UI thread; many methods use this null check to
     * decide between acting now and deferring.
     */
    private AppnextUnity _appnext;
    private static Activity _activity;
    /**
     * "r" or "l" when a more games view was asked for before the instance existed; init() consumes
     * it and resets it to null.
     */
    private String pendingMoreGames = null;
    private static AppnextPlugin _instance;
    /**
     * Set by showPopup() before init has finished; init() clears it before showing, so the bubble
     * is shown once.
     */
    private boolean pendingShowPopup = false;

    /**
     * Listeners given before init are parked in these fields and handed to the instance by init().
     */
    private NoAdsInterface noAdsInterface = null;
    private PopupClosedInterface popupClosedInterface = null;
    private PopupClickedInterface popupClickedInterface = null;
    private OnAdLoadInterface adLoadInterface = null;
    private PopupOpenedInterface popupOpenedInterface = null;

    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;


  /**
   * UnityPlayer is looked up by reflection, so a missing class or member only logs and leaves
   * these fields null.
   */
  private AppnextPlugin() {
    // find the activity
    try
    {
      _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
      _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
      _unitySendMessageMethod =
          _unityPlayerClass.getMethod("UnitySendMessage", new Class<?>[] {
            String.class, String.class, String.class
          });
    } catch (ClassNotFoundException e) {
        Log.i("appnext", "could not find UnityPlayer class: " + e.getMessage());
    } catch (NoSuchFieldException e) {
        Log.i("appnext", "could not find currentActivity field: " + e.getMessage());
    } catch (Exception e) {
        Log.i("appnext", "unkown exception occurred locating getActivity(): " + e.getMessage());
    }

    // Runs after the lookups; if they failed, getActivity() falls back to the static _activity,
    // which is null on the first construction.
    _activity = getActivity();
  }

  /**
   * Not synchronized; expected to be called from one thread.
   */
  public static AppnextPlugin instance()
  {
    if (_instance == null) {
        _instance = new AppnextPlugin();
    }
    return _instance;
  }

  /**
   * Prefers Unity's current activity; only if the field is missing or reading it throws does it
   * return the cached _activity. A null read is logged and returned as null, without fallback.
   */
  protected Activity getActivity() {
    Activity result = null;
    if (_unityPlayerActivityField != null) {

      try {
        // currentActivity is static, so the argument to get() is ignored.
        result = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
        if (result == null) {
            Log.e("appnext", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
        }
        return result;
      } catch (Exception e) {
          Log.i("appnext", "error getting currentActivity: " + e.getMessage());
      }
    }
    return _activity;
  }

  // Creation of the Appnext instance, is always necessary for initialize the Appnext
  // interface
    public void init(final String appId) {
        // Work is posted, so _appnext is still null when this call returns, unless init() is
        // called on the UI thread, where runOnUiThread runs the Runnable at once.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_appnext == null) {
                    _appnext = new AppnextUnity(_activity, appId);
                }

                // Replays a side choice made by addMoreGamesRight(String) or
                // addMoreGamesLeft(String); those set the flag before they call init().
                if (pendingMoreGames != null) {
                    if (pendingMoreGames.equals("r")) {
                        addMoreGamesRight();
                    }
                    else if (pendingMoreGames.equals("l")) {
                        addMoreGamesLeft();
                    }

                    pendingMoreGames = null;
                }

                // this is in case you call setNoAdsInterface before you call init.
                if (noAdsInterface != null || popupClosedInterface != null ||
                        popupClickedInterface != null || adLoadInterface != null ||
                        popupOpenedInterface != null) {
                    // All five setters run even if only one listener was parked; each passes a
                    // null through unchanged.
                    setAdLoadInterface(adLoadInterface);
                    setNoAdsInterface(noAdsInterface);
                    setPopupClickedCallback(popupClickedInterface);
                    setPopupClosedCallback(popupClosedInterface);
                    setPopupOpenedInterface(popupOpenedInterface);
                }

                synchronized (AppnextPlugin.this) {
                    if (pendingShowPopup) {
                        pendingShowPopup = false;
                        _appnext.showBubble();
                    }
                }
            }
        });

    }

// Shows the bubble, or defers it until init has created the Appnext instance.
  public synchronized void showPopup() {
    // Only deferred while _appnext is null; a second call before init still shows just one bubble.
    if (_appnext == null) {
        pendingShowPopup = true;
    }
    else {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _appnext.showBubble();
            }
        });
    }
  }

// Hides the bubble, on the UI thread
  public void hidePopup() {
    // Ignored entirely before init; nothing is queued.
    if (_appnext != null) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _appnext.hideBubble();
            }
        });
    }
  }

// Adds the more games view at the right/left screen edge.
// The variants taking an app id initialize first and add the view once the instance exists.

    public void addMoreGamesRight() {
        // Does nothing before init; use the app id variant to defer.
        if (_appnext != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _appnext.addMoreGamesRight();
                }
            });
        }
    }

    public void addMoreGamesRight(String appId) {
        // Calling this twice before init posts two init Runnables; the second finds _appnext set
        // and skips creation.
        if (_appnext == null) {
            pendingMoreGames = "r";
            init(appId);
        }
        else {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _appnext.addMoreGamesRight();
                }
            });
        }
    }

    public void addMoreGamesLeft() {
        if (_appnext != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _appnext.addMoreGamesLeft();
                }
            });
        }
    }

    public void addMoreGamesLeft(String appId) {
        if (_appnext == null) {
            pendingMoreGames = "l";
            init(appId);
        }
        else {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _appnext.addMoreGamesLeft();
                }
            });
        }
    }

// Hides the more games view, on the UI thread
  public void hideMoreGames() {

      // The null check runs on the UI thread, after any init Runnable queued earlier.
      _activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              if (_appnext != null) {
                  _appnext.hideMoreGames();
              }
          }
      });
  }


// Shows the more games view, on the UI thread
  public void showMoreGames() {

      _activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              if (_appnext != null) {
                  _appnext.showMoreGames();
              }
          }
      });

    }

// Cancels the popup.
  public void cancelPopup()
  {
    // Runs on the calling thread and throws NullPointerException if init has not created the
    // instance.
    _appnext.cancelPopup();
  }


// This set the listener interface for hear if there is an ad or not to show
    public void setNoAdsInterface(NoAdsInterface val) {
        // Before init the listener is only stored; init() forwards it later.
        if (_appnext != null) {
            _appnext.setNoAdsInterface(val);
        }
        else {
            noAdsInterface = val;
        }

        //in case appnext.showpopup was used instead of bubble.
        PopupActivity.setNoAdsInterface(val);
    }


// listener interface when the popup is closed
    public void setPopupClosedCallback(PopupClosedInterface val) {
        if (_appnext != null) {
            _appnext.setPopupClosedCallback(val);
        }
        else {
            popupClosedInterface = val;
        }

        //in case appnext.showpopup was used instead of bubble.
        PopupActivity.setPopupClosedCallback(val);
    }

// This set the listener interface when the pop-up is clicked
    public void setPopupClickedCallback(PopupClickedInterface val) {
        if (_appnext != null) {
            _appnext.setPopupClickedCallback(val);
        }
        else {
            popupClickedInterface = val;
        }

        //in case appnext.showpopup was used instead of bubble.
        PopupActivity.setPopupClickedCallback(val);
    }

// This set the listener interface for notify an ad has loaded
    public void setAdLoadInterface(OnAdLoadInterface val) {
        if (_appnext != null) {
            _appnext.setAdLoadInterface(val);
        }
        else {
            adLoadInterface = val;
        }

        //in case appnext.showpopup was used instead of bubble.
        PopupActivity.setAdLoadInterface(val);
    }

// This set the listener interface for notify the popup has opened
    public void setPopupOpenedInterface(PopupOpenedInterface val) {
        if (_appnext != null) {
            _appnext.setPopupOpenedInterface(val);
        }
        else {
            popupOpenedInterface = val;
        }

        //in case appnext.showpopup was used instead of bubble.
        PopupActivity.setPopupOpenedInterface(val);
    }

  /**
   * These no-argument variants build a listener that forwards the event to the Unity object
   * "appnextAndroidEventListener" with an empty payload.
   */
  public void setNoAdsInterface()
  {
    setNoAdsInterface(new NoAdsInterface()
    {
      @Override
      public void noAds()
      {
        UnitySendMessage("appnextAndroidEventListener", "didFailToLoadAdEvent", "");
      }
    });

  }

  public void setPopupClosedCallback()
  {
    setPopupClosedCallback(new PopupClosedInterface()
    {
      @Override
      public void popupClosed()
      {
        UnitySendMessage("appnextAndroidEventListener", "didPopupClosedEvent", "");
      }
    });
  }

  public void setPopupClickedCallback()
  {
    setPopupClickedCallback(new PopupClickedInterface()
    {
      @Override
      public void popupClicked()
      {
        UnitySendMessage("appnextAndroidEventListener", "didPopupClickedEvent", "");
      }
    });
  }

  public void setAdLoadInterface()
  {
    setAdLoadInterface(new OnAdLoadInterface()
    {
      @Override
      public void adLoaded()
      {
        UnitySendMessage("appnextAndroidEventListener", "didAdLoadedEvent", "");
      }
    });
  }

  public void setPopupOpenedInterface()
  {
    setPopupOpenedInterface(new PopupOpenedInterface()
    {
      public void popupOpened()
      {
        // Calls UnityPlayer directly instead of the reflective helper, so it needs the Unity class
        // at link time.
        UnityPlayer.UnitySendMessage("appnextAndroidEventListener", "didPopupOpenedEvent","");
      }
    });
  }

  /**
   * A null payload becomes "" before sending. Without the reflected method, the message is dropped
   * silently.
   */
  protected void UnitySendMessage(String gameObject, String method, String message)
  {
    if (message == null) {
        message = "";
    }
    if (_unitySendMessageMethod != null) {
      try {
        // Static method, so the receiver is null.
        _unitySendMessageMethod.invoke(null, new Object[] {
          gameObject, method, message
        });
      } catch (IllegalArgumentException e) {
          Log.i("appnext", "could not find UnitySendMessage method: " + e.getMessage());
      } catch (IllegalAccessException e) {
          Log.i("appnext", "could not find UnitySendMessage method: " + e.getMessage());
      } catch (InvocationTargetException e) {
          Log.i("appnext", "could not find UnitySendMessage method: " + e.getMessage());
      }
    }
  }

    // Shows a popup in the current Unity activity.
    public static void showPopupInActivity(String zoneid) {
        try {
            // getField() throws rather than returning null when absent, so a missing field lands
            // in the catch below.
            if (Class.forName("com.unity3d.player.UnityPlayer").getField(
                    "currentActivity") != null) {
                Activity currentActivity = (Activity) Class.forName(
                        "com.unity3d.player.UnityPlayer").getField("currentActivity")
                        .get(Class.forName("com.unity3d.player.UnityPlayer"));
                if (currentActivity == null) {
                    Log.e("appnext", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                // Reached even when the activity is null; the log above is the only warning.
                Appnext.showPopupInActivity(currentActivity, zoneid, true);
            }

        } catch (Exception e) {
            Log.i("appnext", "error getting currentActivity: " + e.getMessage());
        }
    }
}
