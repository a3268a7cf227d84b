package com.bradero.util;

import static org.junit.Assert.*;

import com.appsflyer.AppsFlyerLib;
import com.bradero.game.GameActivity;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    /** AppsFlyer and its SDK keep their state in the JVM: a test starts untracked. */
    public static AppsFlyerLib resetTracking() throws Exception {
        // Clearing the wrapper's _initialized flag and the SDK's fields makes the next
        // StartTracking behave as a first call.
        Field initialized = AppsFlyer.class.getDeclaredField("_initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        lib.started = false;
        lib.collectIMEI = lib.collectAndroidID = true;
        lib.events.clear();
        return lib;
    }

    @Test
    public void startsOnceAndTracksEventsOnlyAfterStart() throws Exception {
        AppsFlyerLib lib = resetTracking();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        lib.started = true; // the SDK would take it: AppsFlyer must drop it
        AppsFlyer.TrackPurchase("gems", 1.99, "EUR");
        assertTrue(lib.events.isEmpty());
        assertEquals("", AppsFlyer.GetAppsFlyerUID());

        lib.started = false;
        assertTrue(AppsFlyer.StartTracking(game));
        assertTrue(lib.started && !lib.collectIMEI && !lib.collectAndroidID);
        lib.started = false;
        // A second StartTracking still returns true but does not start the SDK again, so started
        // stays false.
        assertTrue(AppsFlyer.StartTracking(game));
        assertFalse(lib.started);
        lib.started = true;
        assertEquals(lib.getAppsFlyerUID(game), AppsFlyer.GetAppsFlyerUID());

        AppsFlyer.TrackPurchase("gems", 1.99, "EUR");
        assertEquals("af_purchase", lib.events.get(0).name);
        assertEquals(Map.of("af_revenue", 1.99, "af_content_id", "gems", "af_currency", "EUR"), lib.events.get(0).values);
    }
}
