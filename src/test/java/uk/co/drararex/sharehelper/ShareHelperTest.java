/*
 * Tests ShareHelper's system share dialog by calling it through AppnextPluginTest's unity() helper
 * and reading the intent the activity was asked to start. That intent is a chooser titled with the
 * first argument, wrapping a plain-text send of the second.
 */
package uk.co.drararex.sharehelper;

import static com.appnext.AppnextPluginTest.unity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private Activity activity;

    /**
     * Clears the static sInstance so getInstance() builds a new helper for each test, after the
     * new activity becomes Unity's current one.
     */
    @Before
    public void freshHelper() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Field instance = ShareHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void shareDialogIsAChooserOfPlainText() throws Exception {
        unity(() -> ShareHelper.getInstance().showSystemShareDialog("Share via", "I scored 120"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals("I scored 120", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * With no current activity, the NullPointerException is thrown on the Unity thread and
     * rethrown by unity().
     */
    @Test(expected = NullPointerException.class)
    public void shareDialogWithoutUnitysActivityThrows() throws Exception {
        UnityPlayer.currentActivity = null;
        unity(() -> ShareHelper.getInstance().showSystemShareDialog("Share via", "I scored 120"));
    }
}
