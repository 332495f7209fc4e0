/*
 * Starts the app's launcher activity from the package manager's launch intent and follows
 * hand-offs. While the current screen is finishing and has started another, the next one is built,
 * up to five hops. It then prints the class of the screen reached and the text of every visible
 * TextView under its decor view.
 */
package com.syridex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app's launcher screen, as the host starts it, against the
 * stand-in server. A screen that hands over to another and closes is followed to the one that
 * stays; that screen's name and its visible texts are printed.
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(intent);
        for (int hop = 0; hop < 5; hop++) {
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Stops at a screen that stays open or starts nothing; a finishing screen with no next
            // intent is kept as the result.
            if (!screen.isFinishing() || next == null) break;
            screen = start(next);
        }
        settle();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent's component names the activity class, which is built with that intent and
        // taken through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen load for two seconds. */
    private static void settle() {
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are skipped. Line breaks become spaces so each
        // text prints on one line.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
