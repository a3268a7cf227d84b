package com.bradero.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.*;
import android.os.Looper;
import com.bradero.gdpr.GDPRConsent;
import com.bradero.util.GmsHelper;
import com.ironsource.mediationsdk.IronSource;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInResolvedWithAnAccountConnectsThePlayer() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        shadowOf(AccountManager.get(app)).addAccount(new Account("player", "com.google"));
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Field helper = GameActivity.class.getDeclaredField("m_GmsHelper");
        helper.setAccessible(true);
        assertTrue(((GmsHelper) helper.get(game)).getApiClient().isConnected());
    }

    @Test
    public void ironSourceHearsPauseAndResumeOnlyWhileConsentIsStored() {
        IronSource.resumes = IronSource.pauses = 0;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup().pause();
        assertEquals(0, IronSource.resumes + IronSource.pauses);
        GDPRConsent.getInstance().setConsentGiven(true);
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
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        assertTrue(GameActivity.TryOpenGHOSApp());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
