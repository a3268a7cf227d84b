/*
 * One Robolectric test walks through the first start. It checks the manifest's Application class,
 * that the launched GameActivity registers itself as GF2Activity's main activity, and what its
 * window holds. It then passes over any account-chooser starts to reach the consent screen and
 * checks the agree text on it. describe flattens a view tree into bracketed labels, depth first,
 * for both the assertions and the printed output.
 */
package com.bradero.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.bradero.gdpr.GDPRActivity;
import com.bradero.lib.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/**
 * The program's start in its host: the manifest's Application, then the launcher GameActivity,
 * then the activity it started (the consent screen on a first start). Prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsGameThenConsentScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // get() must return this very instance, not an earlier activity.
        assertSame(game, GF2Activity.mainActivity.get());
        String shown = describe(game.getWindow().getDecorView());
        System.out.println("GameActivity shows: " + shown);
        // The order is checked as well: the text field comes before the game view in the window's
        // view tree.
        assertEquals("[text field] [game view] ", shown);

        // Without a Google account the sign-in's account chooser is started too.
        Intent started;
        // Each call takes the next started intent, so sign-in's account chooser is consumed and
        // the first other intent is kept.
        do {
            started = shadowOf(game).getNextStartedActivity();
        } while (started.getComponent().getClassName().contains("Account"));
        assertEquals(GDPRActivity.class.getName(), started.getComponent().getClassName());
        // The consent activity is built with the intent GameActivity started, so it receives the
        // extras GameActivity sent.
        Activity consent = Robolectric.buildActivity(GDPRActivity.class, started).setup().get();
        String screen = describe(consent.getWindow().getDecorView());
        System.out.println("Consent screen shows: " + screen);
        assertTrue(screen.contains(consent.getString(com.bradero.gdpr.R.string.gdpr_consent_agree)));
    }

    /**
     * Parent first, then children. GF2GLSurfaceView is tested first and EditText before TextView,
     * because EditText is a TextView subclass. Other views add no label, but their children are
     * still visited. A layout holding an EditText and then a GF2GLSurfaceView gives "[text field]
     * [game view] ", including the trailing space.
     */
    static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof GF2GLSurfaceView) sb.append("[game view] ");
        else if (view instanceof EditText) sb.append("[text field] ");
        else if (view instanceof TextView) sb.append("[").append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
