/*
 * Turns each ';'-separated entry of "calls" into a reflective call on ShareHelper or
 * AppnextPlugin. Each call is made from a new thread that is joined before the main looper is
 * idled, so the call and the UI work it posts end before the next call begins. Failures are
 * printed and the loop goes on, and afterwards every activity the host was asked to start is
 * printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.appnext.AppnextPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import uk.co.drararex.sharehelper.ShareHelper;

/**
 * Does Unity's part, under Robolectric as Android's host: starts an activity as Unity's player,
 * then makes the calls of the system property "calls" as a Unity script would, for instance
 * -Dcalls="AppnextPlugin.init(my-app-id); ShareHelper.showSystemShareDialog(Share via, Hi)".
 * Run only when named: mvn -B -q test -Dtest=UnityHost -Dcalls="..."
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        // The plugin's log lines then appear between the "> call" lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        // The empty default yields one empty entry, which is skipped below.
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("> " + call);
            // For "ShareHelper.showSystemShareDialog(Share via, Hi)" the class is "ShareHelper",
            // the method is "showSystemShareDialog" and the arguments are "Share via" and "Hi".
            // Each call needs a '.', a '(' and a ')'.
            int dot = call.indexOf('.');
            int open = call.indexOf('(');
            String args = call.substring(open + 1, call.lastIndexOf(')')).trim();
            // Arguments are always Strings, so a method with other parameter types fails inside
            // invoke.
            Object[] values = args.isEmpty() ? new Object[0] : args.split("\\s*,\\s*");
            // Any class name other than "ShareHelper" picks AppnextPlugin.
            Class<?> type = call.substring(0, dot).equals("ShareHelper") ? ShareHelper.class : AppnextPlugin.class;
            Method method = null;
            // Methods are matched by name and parameter count only, and when two public methods
            // match, the last one listed wins.
            for (Method m : type.getMethods()) {
                if (m.getName().equals(call.substring(dot + 1, open).trim())
                        && m.getParameterCount() == values.length) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("AndroidJavaException: java.lang.NoSuchMethodError: " + call);
                continue;
            }
            // An effectively final copy that the lambda can capture.
            final Method found = method;
            // Unity's main thread is not Android's UI thread.
            Thread unity = new Thread(() -> {
                try {
                    // Static methods are invoked with no target, and instance methods run on the
                    // class's singleton.
                    Object target = Modifier.isStatic(found.getModifiers()) ? null
                            : type == ShareHelper.class ? ShareHelper.getInstance() : AppnextPlugin.instance();
                    found.invoke(target, values);
                } catch (InvocationTargetException e) {
                    // Prints the exception the plugin itself threw, not the reflection wrapper.
                    System.out.println("AndroidJavaException: " + e.getCause());
                } catch (Exception e) {
                    System.out.println("AndroidJavaException: " + e);
                }
            });
            unity.start();
            unity.join();
            try {
                // Runs what the call posted to the main looper, and an exception from a posted
                // task surfaces here.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                System.out.println("AndroidJavaException: " + e);
            }
        }

        Intent started;
        // A chooser carries the shared intent in EXTRA_INTENT, and other intents are printed
        // whole.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            if (shared == null) {
                System.out.println("started " + started);
            } else {
                System.out.println("started chooser \"" + started.getCharSequenceExtra(Intent.EXTRA_TITLE)
                        + "\": " + shared.getAction() + " " + shared.getType()
                        + " \"" + shared.getStringExtra(Intent.EXTRA_TEXT) + "\"");
            }
        }
    }
}
