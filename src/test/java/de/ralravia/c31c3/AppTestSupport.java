package de.ralravia.c31c3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Shared by the tests and the start: the stand-in server, the app's settings pointed at it, and the host's part. */
public final class AppTestSupport {

    private static StandIn server;

    private AppTestSupport() {
    }

    /** The stand-in server of this JVM, started once; the JVM's fixed-host connections go through it. */
    public static synchronized StandIn server() throws IOException {
        if (server == null) {
            server = StandIn.start(0).pointJvm();
        }
        return server;
    }

    /** Points the "optionen" settings at the stand-in server, as a user or the start would. */
    public static void pointApp(Context context) throws IOException {
        final SharedPreferences.Editor editor = AppUtils.getEditor(context);
        server().prefs().forEach(editor::putString);
        editor.commit();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void idleUntil(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Waits for the next activity the app starts and creates it as Android would. */
    public static Activity follow() throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        final Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Starts the app at its launcher and follows it to the main screen, pressing the intro's button on a first run. */
    public static MainActivity startApp() throws Exception {
        final Activity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().get();
        pointApp(launcher);
        Activity current = follow();
        while (!(current instanceof MainActivity)) {
            final View introButton = current.findViewById(R.id.intro_btn);
            if (introButton != null) {
                introButton.performClick();
            }
            current = follow();
        }
        final Activity main = current;
        idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) != null);
        return (MainActivity) main;
    }

    /** The texts a person sees on the activity's screen, one line each. */
    public static String screen(Activity activity) {
        final StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
