/*
 * Tests how activity lifecycle events reach the SDK's native side, as recorded by NativeCalls and
 * filtered to lines starting with "[sdk]". The main activity registered through Util forwards
 * pause, resume and stop, and a recreated main activity takes over the registration. A non-main
 * activity's full lifecycle sends nothing while a main activity exists. An activity created and
 * destroyed while none is registered reports one stop. Each test marks the call log first and
 * reads only what followed.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradero.game.GameActivity;
import com.bradero.gdpr.GDPRActivity;
import com.bradero.test.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/**
 * The application starts the SDK; the main activity's lifecycle reaches its native side.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest {
    @Before
    public void setUp() {
        // One process runs one application; the host runs one per test.
        Util.setMainActivity(null);
    }

    @Test
    public void mainActivityPauseResumeAndDestroyReachNativeSide() {
        // The native library must be loaded before native calls can be recorded.
        assertTrue(BradeRoSdkLib.isNativeLibLoaded());
        int mark = NativeCalls.mark();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(game.get(), Util.getMainActivity());

        // setup already resumed the activity, so the first recorded call is this pause; destroy
        // adds nothing after the stop.
        game.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("[sdk] AppLifecyclePause", "[sdk] AppLifecycleResume", "[sdk] AppLifecyclePause",
            "[sdk] AppLifecycleStop"), sdkCalls(mark));
    }

    @Test
    public void recreatedMainActivityTakesOver() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        int mark = NativeCalls.mark();
        // The old instance is paused and stopped, and the new one is resumed; the last pause comes
        // from the new instance.
        game.recreate().pause();
        assertSame(game.get(), Util.getMainActivity());
        assertEquals(Arrays.asList("[sdk] AppLifecyclePause", "[sdk] AppLifecycleStop", "[sdk] AppLifecycleResume",
            "[sdk] AppLifecyclePause"), sdkCalls(mark));
    }

    @Test
    public void otherActivitiesAreOnlyLogged() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        int mark = NativeCalls.mark();
        // A full lifecycle of a non-main activity leaves the main activity registered and sends no
        // SDK calls.
        Robolectric.buildActivity(GDPRActivity.class).setup().pause().resume().pause().stop().destroy();
        assertSame(game.get(), Util.getMainActivity());
        assertEquals(Collections.emptyList(), sdkCalls(mark));
    }

    @Test
    public void destroyWithoutPauseStillStops() {
        int mark = NativeCalls.mark();
        // No main activity is registered here, because setUp cleared it.
        Robolectric.buildActivity(GDPRActivity.class).create().destroy();
        assertEquals(Collections.singletonList("[sdk] AppLifecycleStop"), sdkCalls(mark));
    }

    private static java.util.List<String> sdkCalls(int mark) {
        java.util.List<String> calls = NativeCalls.since(mark);
        // Engine lines recorded during the same steps are dropped, so only SDK lifecycle calls are
        // compared.
        calls.removeIf(line -> !line.startsWith("[sdk]"));
        return calls;
    }
}
