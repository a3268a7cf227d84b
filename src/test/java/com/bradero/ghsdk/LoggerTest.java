/*
 * Sends one message through EarlyLogger and one through each Logger level, then reads back what
 * Robolectric's ShadowLog captured under the GHSDK tag. Only the first line of each message is
 * compared, leaving room for the stack trace that follows a logged exception.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * EarlyLogger and Logger write to the system log (no Crashlytics here).
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void loggersWriteToSystemLogAtTheirLevels() {
        // Clears earlier logs, so the list holds only the seven messages below.
        ShadowLog.clear();
        EarlyLogger.debug("boot", "early");
        Logger.debug("t", "d");
        Logger.info("t", "i");
        Logger.warn("t", "w");
        Logger.error("t", "e");
        Logger.fatal("t", "f");
        Logger.error("t", new IllegalStateException("boom"));

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GHSDK")) {
            lines.add(item.type + " " + item.msg.split("\n")[0]);
        }
        // fatal is written at Log.ASSERT, and EarlyLogger puts "early-logger:" before its tag
        // inside the brackets.
        assertEquals(List.of(Log.DEBUG + " [early-logger:boot] early", Log.DEBUG + " [t] d", Log.INFO + " [t] i",
            Log.WARN + " [t] w", Log.ERROR + " [t] e", Log.ASSERT + " [t] f",
            Log.ERROR + " [t] java.lang.IllegalStateException: boom"), lines);
        // The seventh message contains a stack frame from this test class, so the exception's
        // trace is appended.
        assertTrue(ShadowLog.getLogsForTag("GHSDK").get(6).msg.contains("at com.bradero.ghsdk.LoggerTest"));
    }
}
