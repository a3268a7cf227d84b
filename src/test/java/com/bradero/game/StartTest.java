package com.bradero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bradero.gdpr.GDPRActivity;
import com.bradero.lib.GF2Activity;
import com.bradero.lib.GF2GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertSame(game, GF2Activity.mainActivity.get());
        System.out.println("GameActivity shows: " + describe(game.getWindow().getDecorView()));

        // Without a Google account the sign-in's account chooser is started too.
        Intent started;
        do {
            started = shadowOf(game).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(GDPRActivity.class.getName())
            && started.getComponent().getClassName().contains("Account"));
        assertEquals(GDPRActivity.class.getName(), started.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(GDPRActivity.class, started).setup().get();
        String screen = describe(consent.getWindow().getDecorView());
        System.out.println("Consent screen shows: " + screen);
        assertTrue(screen.contains(consent.getString(com.bradero.gdpr.R.string.gdpr_consent_agree)));
    }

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
