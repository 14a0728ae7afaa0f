/*
 * Tests AppnextPlugin through the unity() helper. Each call runs on a new thread and is joined,
 * any exception it threw is rethrown on the test thread, and then the main looper is idled so the
 * UI work it posted runs. Results are read from the "AppnextSDK" and "Unity" log tags, and for
 * listeners from the SDK object's fields (reached by reflection) and PopupActivity's static
 * fields. Before each test a new activity becomes Unity's current one, the plugin's singleton is
 * cleared and the log is emptied. ShareHelperTest reuses unity().
 */
package com.appnext;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;
import com.appnext.appnextsdk.PopupActivity;
import com.appnext.appnextsdk.PopupClickedInterface;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.appnext.appnextsdk.PopupOpenedInterface;
import com.appnext.appnextsdk.unity.AppnextUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Calls the plugin as Unity does: from a thread that is not the UI thread, then the main looper runs. */
@RunWith(RobolectricTestRunner.class)
public class AppnextPluginTest {

    /**
     * Its toString() appears in the expected creation and popup log lines.
     */
    private Activity activity;

    /**
     * Clearing the static _instance makes the next plugin() call build a new plugin, so no state
     * from an earlier test carries over. ShadowLog.clear() keeps logged() to this test's messages.
     * A test may also call this mid-way to start over.
     */
    @Before
    public void freshPlugin() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Field instance = AppnextPlugin.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
    }

    /**
     * Works like Runnable but may throw checked exceptions, so plugin calls need no try blocks.
     */
    public interface Call {
        void run() throws Exception;
    }

    /**
     * The one-slot array lets the lambda hand its exception out, and join() orders that write
     * before the read. A thrown exception is rethrown before idle(), so expected-exception tests
     * see the plugin's own exception type and no posted work runs.
     */
    public static void unity(Call call) throws Exception {
        Exception[] thrown = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AppnextPlugin plugin() {
        return AppnextPlugin.instance();
    }

    /**
     * Returns the messages of one tag in log order, or an empty list when the tag never logged.
     */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Must match the creation line that the SDK's constructor logs.
     */
    String created(String appId) {
        return "created for app " + appId + " in " + activity;
    }

    /**
     * Reads the SDK object held in the plugin's private _appnext field.
     */
    static AppnextUnity sdk() throws Exception {
        Field field = AppnextPlugin.class.getDeclaredField("_appnext");
        field.setAccessible(true);
        return (AppnextUnity) field.get(plugin());
    }

    @Test
    public void initCreatesTheSdkWithTheAppId() throws Exception {
        unity(() -> plugin().init("app-1"));
        assertEquals(singletonList(created("app-1")), logged("AppnextSDK"));
    }

    @Test
    public void showAndHidePopupAfterInit() throws Exception {
        unity(() -> plugin().init("app-1"));
        unity(() -> plugin().showPopup());
        unity(() -> plugin().hidePopup());
        assertEquals(asList(created("app-1"), "showBubble", "hideBubble"), logged("AppnextSDK"));
    }

    /**
     * Two requests before init log nothing, and init then shows the bubble once, so pending
     * requests are remembered as one rather than counted.
     */
    @Test
    public void popupAskedBeforeInitIsShownOnceByInit() throws Exception {
        unity(() -> plugin().showPopup());
        unity(() -> plugin().showPopup());
        assertEquals(0, logged("AppnextSDK").size());
        unity(() -> plugin().init("app-1"));
        assertEquals(asList(created("app-1"), "showBubble"), logged("AppnextSDK"));
    }

    /**
     * The appId form creates the SDK first, and the later no-argument call reuses it, so "created"
     * is logged only once.
     */
    @Test
    public void addMoreGamesRightWithAppIdInitsFirst() throws Exception {
        unity(() -> plugin().addMoreGamesRight("app-1"));
        unity(() -> plugin().addMoreGamesRight());
        assertEquals(asList(created("app-1"), "addMoreGamesRight", "addMoreGamesRight"), logged("AppnextSDK"));
    }

    @Test
    public void addMoreGamesLeftWithAppIdInitsFirst() throws Exception {
        unity(() -> plugin().addMoreGamesLeft("app-1"));
        unity(() -> plugin().addMoreGamesLeft());
        assertEquals(asList(created("app-1"), "addMoreGamesLeft", "addMoreGamesLeft"), logged("AppnextSDK"));
    }

    /**
     * These calls are made straight on the test thread with no idle(), so the expected lines
     * appear only if the work runs during the call itself.
     */
    @Test
    public void moreGamesWithAppIdCalledOnTheUiThreadAddsTheView() throws Exception {
        plugin().addMoreGamesRight("app-1");
        assertEquals(asList(created("app-1"), "addMoreGamesRight"), logged("AppnextSDK"));
        // Starts over with a new plugin and an empty log.
        freshPlugin();
        plugin().addMoreGamesLeft("app-1");
        assertEquals(asList(created("app-1"), "addMoreGamesLeft"), logged("AppnextSDK"));
    }

    @Test
    public void showAndHideMoreGames() throws Exception {
        unity(() -> plugin().init("app-1"));
        unity(() -> plugin().showMoreGames());
        unity(() -> plugin().hideMoreGames());
        assertEquals(asList(created("app-1"), "showMoreGames", "hideMoreGames"), logged("AppnextSDK"));
    }

    /**
     * No-argument calls made before init neither log nor queue work, so after init only the
     * creation line is there.
     */
    @Test
    public void callsWithoutAppIdDoNothingBeforeInit() throws Exception {
        unity(() -> plugin().hidePopup());
        unity(() -> plugin().addMoreGamesRight());
        unity(() -> plugin().addMoreGamesLeft());
        unity(() -> plugin().showMoreGames());
        unity(() -> plugin().hideMoreGames());
        unity(() -> plugin().init("app-1"));
        assertEquals(singletonList(created("app-1")), logged("AppnextSDK"));
    }

    @Test
    public void cancelPopupReachesTheSdkAfterInit() throws Exception {
        unity(() -> plugin().init("app-1"));
        unity(() -> plugin().cancelPopup());
        assertEquals(asList(created("app-1"), "cancelPopup"), logged("AppnextSDK"));
    }

    /**
     * The NullPointerException is thrown on the Unity thread and reaches the test through unity().
     */
    @Test(expected = NullPointerException.class)
    public void cancelPopupBeforeInitThrows() throws Exception {
        unity(() -> plugin().cancelPopup());
    }

    /**
     * assertSame checks that each listener object reaches both the SDK and PopupActivity
     * unchanged, not as a wrapper.
     */
    @Test
    public void typedListenersReachTheSdkAndPopupActivity() throws Exception {
        NoAdsInterface noAds = () -> { };
        PopupClosedInterface closed = () -> { };
        PopupClickedInterface clicked = () -> { };
        OnAdLoadInterface loaded = () -> { };
        PopupOpenedInterface opened = () -> { };
        unity(() -> plugin().init("app-1"));
        unity(() -> {
            plugin().setNoAdsInterface(noAds);
            plugin().setPopupClosedCallback(closed);
            plugin().setPopupClickedCallback(clicked);
            plugin().setAdLoadInterface(loaded);
            plugin().setPopupOpenedInterface(opened);
        });
        assertSame(noAds, sdk().noAdsInterface);
        assertSame(closed, sdk().popupClosedInterface);
        assertSame(clicked, sdk().popupClickedInterface);
        assertSame(loaded, sdk().adLoadInterface);
        assertSame(opened, sdk().popupOpenedInterface);
        assertSame(noAds, PopupActivity.noAdsInterface);
        assertSame(closed, PopupActivity.popupClosedInterface);
        assertSame(clicked, PopupActivity.popupClickedInterface);
        assertSame(loaded, PopupActivity.adLoadInterface);
        assertSame(opened, PopupActivity.popupOpenedInterface);
    }

    /**
     * A listener set before init goes to PopupActivity at once and to the SDK only at init.
     */
    @Test
    public void listenerSetBeforeInitReachesTheSdkThroughInit() throws Exception {
        NoAdsInterface noAds = () -> { };
        unity(() -> plugin().setNoAdsInterface(noAds));
        assertSame(noAds, PopupActivity.noAdsInterface);
        unity(() -> plugin().init("app-1"));
        assertSame(noAds, sdk().noAdsInterface);
    }

    /**
     * The no-argument setters install listeners that forward each event to Unity's
     * "appnextAndroidEventListener" object with an empty message, and no-ads maps to
     * didFailToLoadAdEvent. The events are fired directly, not through the looper.
     */
    @Test
    public void unityListenersSendTheEventsToUnity() throws Exception {
        unity(() -> plugin().init("app-1"));
        unity(() -> {
            plugin().setNoAdsInterface();
            plugin().setPopupClosedCallback();
            plugin().setPopupClickedCallback();
            plugin().setAdLoadInterface();
            plugin().setPopupOpenedInterface();
        });
        sdk().noAdsInterface.noAds();
        sdk().popupClosedInterface.popupClosed();
        sdk().popupClickedInterface.popupClicked();
        sdk().adLoadInterface.adLoaded();
        sdk().popupOpenedInterface.popupOpened();
        assertEquals(asList("appnextAndroidEventListener.didFailToLoadAdEvent(\"\")",
                "appnextAndroidEventListener.didPopupClosedEvent(\"\")",
                "appnextAndroidEventListener.didPopupClickedEvent(\"\")",
                "appnextAndroidEventListener.didAdLoadedEvent(\"\")",
                "appnextAndroidEventListener.didPopupOpenedEvent(\"\")"), logged("Unity"));
    }

    /**
     * This method is static and needs no init; the zone id is passed through with Unity's current
     * activity and true.
     */
    @Test
    public void showPopupInActivityUsesUnitysActivity() throws Exception {
        unity(() -> AppnextPlugin.showPopupInActivity("zone-7"));
        assertEquals(singletonList("showPopupInActivity zone zone-7 in " + activity + " (true)"),
                logged("AppnextSDK"));
    }
}
