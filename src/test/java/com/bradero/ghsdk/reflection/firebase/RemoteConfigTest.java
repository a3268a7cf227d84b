/*
 * Robolectric tests of the RemoteConfig wrapper over a FirebaseRemoteConfig double whose publish
 * sets what the next fetch returns. A value is looked up in the fetched remote values first, then
 * in the set defaults, then in the caller's fallback. Nothing but the caller's fallback is
 * readable until initialize's settings task has run on the main looper. Calls made out of order
 * report Unknown. Results reach the listener and are kept as "code:message" strings.
 */
package com.bradero.ghsdk.reflection.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradero.ghsdk.Types;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Each listener call becomes "code:message", so a success with an empty message is recorded as
     * "Success:".
     */
    private final Types.IListener listener = (code, message) -> results.add(code + ":" + message);
    private Activity activity;

    @Before
    public void reset() throws Exception {
        // Both singletons are cleared by reflection so each test gets fresh instances; otherwise
        // the first test's initialize would make the second report "already initialized".
        for (Field f : new Field[] {RemoteConfig.class.getDeclaredField("_instance"),
                FirebaseRemoteConfig.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Empties the remote values so a fetch finds nothing unless a test publishes some.
        FirebaseRemoteConfig.publish(new HashMap<>());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializesFetchesAndReadsRemoteThenDefaultThenCallersDefault() {
        RemoteConfig rc = RemoteConfig.instance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("level", 3L);
        defaults.put("speed", 1.5);
        defaults.put("name", "default");
        defaults.put("sound", true);
        // Before initialize the defaults are accepted (true) but not yet readable, so the lookup
        // below still gives the caller's 9.
        assertTrue(rc.setDefaultConfig(defaults));
        assertEquals(9L, rc.getLongValue("level", 9L));

        rc.initialize(listener, activity);
        // Defaults go in only once the settings task has completed on the main looper.
        assertEquals(9L, rc.getLongValue("level", 9L));
        assertTrue(results.isEmpty());
        // Runs the queued settings task; only now does initialize report Success and apply the
        // stored defaults.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Success:"), results);
        // Once initialized, setDefaultConfig refuses (false), so this empty map leaves the
        // defaults in place.
        assertFalse(rc.setDefaultConfig(new HashMap<>()));
        assertEquals(3L, rc.getLongValue("level", 9L));
        assertEquals(1.5, rc.getDoubleValue("speed", 0), 0);
        assertEquals("default", rc.getStringValue("name", "x"));
        assertTrue(rc.getBooleanValue("sound", false));

        Map<String, String> remote = new HashMap<>();
        remote.put("name", "remote");
        remote.put("level", "many");
        FirebaseRemoteConfig.publish(remote);
        // Publishing alone changes nothing; the value stays "default" until fetchAndActivate runs.
        assertEquals("default", rc.getStringValue("name", "x"));
        rc.fetchAndActivate(listener);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Success:", "Success:"), results);
        assertEquals("remote", rc.getStringValue("name", "x"));
        assertEquals(9L, rc.getLongValue("level", 9L)); // "many" is no long
        // "speed" was never published remotely, so the default 1.5 still shows through.
        assertEquals(1.5, rc.getDoubleValue("speed", 0), 0);
        // A key in neither source falls through to the caller's fallback.
        assertEquals("x", rc.getStringValue("missing", "x"));
        assertFalse(rc.getBooleanValue("missing", false));

        // The applied settings (minimum fetch interval 0) let the next fetch reach the remote side.
        FirebaseRemoteConfig.publish(Map.of("name", "again"));
        rc.fetchAndActivate(listener);
        ShadowLooper.idleMainLooper();
        assertEquals(3, results.size());
        assertEquals("again", rc.getStringValue("name", "x"));
        // "level" is no longer in the remote set, so the default 3 is returned, not the caller's
        // 9.
        assertEquals(3L, rc.getLongValue("level", 9L));

        ShadowLog.clear();
        rc.dumpConfig();
        // dumpConfig logs each key with its value and source under the GHSDK tag.
        String log = ShadowLog.getLogsForTag("GHSDK").toString();
        assertTrue(log, log.contains("key: 'name', value: 'again', source: 'remote'"));
        assertTrue(log, log.contains("key: 'speed', value: '1.5', source: 'default'"));
    }

    @Test
    public void fetchBeforeAndSecondInitializeReportUnknown() {
        RemoteConfig rc = RemoteConfig.instance();
        // Fetching before initialize and a second initialize both report Unknown at once; only the
        // first initialize succeeds, once the looper has run.
        rc.fetchAndActivate(listener);
        rc.initialize(listener, activity);
        rc.initialize(listener, activity);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Unknown:not initialized", "Unknown:already initialized", "Success:"), results);
    }
}
