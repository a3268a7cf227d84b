/*
 * Robolectric tests of GameActivity's links to Play Games sign-in, to IronSource's pause and
 * resume hooks and to the companion-app launcher. The sign-in test answers the account chooser
 * twice: a cancel makes the engine hear a failed login, and after a restart with an account added,
 * an OK makes it hear the player id read from the helper's client. NativeCalls.mark and since keep
 * apart the native calls made by each step.
 */
package com.bradero.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.*;
import android.os.Looper;
import com.bradero.gdpr.GDPRConsent;
import com.bradero.test.NativeCalls;
import com.bradero.util.GmsHelper;
import com.google.android.gms.games.Games;
import com.ironsource.mediationsdk.IronSource;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * The shadowed AccountManager and PackageManager are both reached through this application
     * context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInCancelledThenResolvedWithAnAccountTellsTheEngine() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        // With no account present, the first connection attempt starts the system account chooser
        // with request code 1.
        assertEquals(1, chooser.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        int mark = NativeCalls.mark();
        // A cancel takes the give-up path and must produce exactly one failed-login call.
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("[engine] login failed"), NativeCalls.since(mark));

        // Stopping and starting again runs onStart, which may connect again; idling the main
        // looper runs what that posted before the next chooser is read.
        controller.stop().restart().start();
        shadowOf(Looper.getMainLooper()).idle();
        chooser = shadowOf(game).getNextStartedActivityForResult();
        // The account is added before answering OK, so the reconnect has a player to sign in.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player", "com.google"));
        mark = NativeCalls.mark();
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The helper is a private field of GameActivity, so reflection fetches it to read the id
        // the engine should have been given.
        Field helper = GameActivity.class.getDeclaredField("m_GmsHelper");
        helper.setAccessible(true);
        String id = Games.Players.getCurrentPlayerId(((GmsHelper) helper.get(game)).getApiClient());
        assertTrue(id.startsWith("g"));
        // The whole id is checked through the engine message; the assertion above only checks its
        // first character.
        assertEquals(List.of("[engine] login succeeded: " + id), NativeCalls.since(mark));
    }

    @Test
    public void ironSourceHearsPauseAndResumeOnlyWhileConsentIsStored() {
        // These counters are static and shared across tests, so they are zeroed first.
        IronSource.resumes = IronSource.pauses = 0;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup().pause();
        // Without stored consent, the resume in setup and the pause after it reach IronSource zero
        // times.
        assertEquals(0, IronSource.resumes + IronSource.pauses);
        GDPRConsent.getInstance().setConsentGiven(true);
        // Once consent is stored, each of the resume and the pause reaches IronSource exactly
        // once.
        game.resume().pause();
        assertEquals(1, IronSource.resumes);
        assertEquals(1, IronSource.pauses);
    }

    @Test
    public void opensTheCompanionAppOnlyWhenInstalled() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertFalse(GameActivity.TryOpenGHOSApp());

        ComponentName launcher = new ComponentName("com.bradero.gca", "com.bradero.gca.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a launcher activity for the companion package with a MAIN and LAUNCHER filter,
        // so a launch intent for the package resolves to it.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        assertTrue(GameActivity.TryOpenGHOSApp());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        // The started intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
