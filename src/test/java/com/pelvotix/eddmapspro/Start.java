package com.pelvotix.eddmapspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the app the way Android does, on this host: with the stand-in server running (started
 * here when nothing serves its port yet), the manifest's launcher activity starts, its splash
 * timer runs out, each screen that a screen starts is started in turn until one starts no other,
 * and what that screen shows is printed (on a fresh install: the sign-in screen). The application
 * (App.onCreate) is created first, as on a device.
 *
 * Run: {@code mvn -B test -Dtest=Start} (surefire gives it the stand-in's hosts file and trust
 * store); main() runs the same through JUnit on a class path and JVM options of one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer.start(new File(System.getProperty("standin.keystore")), System.getProperty("standin.password"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = open(intent);
            System.out.println("Started " + intent.getComponent().getShortClassName());
            // The splash waits 3 s; the clock moves on as the user would wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("The screen shows " + screen.getClass().getSimpleName() + ", titled \"" + screen.getTitle() + "\":");
        print(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible views: fields with their hints, buttons and labels. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "field \"" + field.getHint() + "\": \"" + field.getText() + "\"");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "button" : "text";
            System.out.println(indent + kind + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
