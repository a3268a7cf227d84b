/*
 * Tests of the GDPRConsent singleton against its stored state and a local ConsentBackend stub. The
 * backend test stores consent, uploads it, and checks the posted JSON and the sent flag; it then
 * uploads again with the stub stopped and sees the flag stay false. awaitUpload joins the upload
 * thread by name and then idles the main looper, so anything the upload posted there has run
 * before the assertions. A bare GDPRConsentImpl must reject every call until setup.
 */
package com.bradero.gdpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.bradero.stubs.ConsentBackend;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class GDPRConsentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final GDPRConsent consent = GDPRConsent.getInstance();

    @Test
    public void updateBackendMarksSentOnceTheBackendTookTheRecord() throws Exception {
        // The stub listens at the URL the consent code reads from resources, so uploads reach it.
        ConsentBackend backend = new ConsentBackend(ctx.getString(R.string.gdpr_backend_url));
        try {
            consent.setConsentGiven(true);
            consent.updateBackend("p7");
            // The upload runs on its own thread, so right after the call nothing is marked as
            // sent.
            assertFalse(consent.backendIsUpdated());
            awaitUpload();
            JSONObject record = backend.records.get(0);
            assertTrue(record.getBoolean("consent"));
            assertEquals("p7", record.getString("sm_id"));
            // The posted option_time must equal the stored option date exactly.
            assertEquals(GDPRStorage.getGdprOptionDate(ctx), record.getString("option_time"));
            assertTrue(consent.backendIsUpdated() && GDPRStorage.getGdprOptionSent(ctx));
        } finally {
            backend.stop();
        }
        // After a new setConsentGiven and an upload with the stub stopped, the sent state reads
        // false again.
        consent.setConsentGiven(true);
        consent.updateBackend("p7"); // no backend now
        awaitUpload();
        assertFalse(consent.backendIsUpdated());
    }

    private static void awaitUpload() throws InterruptedException {
        // Joins each live thread with that name for up to 20 seconds; if no upload thread is
        // running, the loop waits for nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("gdpr-backend-uploader")) thread.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validateReloadsStorageAndClearEmptiesIt() {
        consent.setConsentGiven(false);
        GDPRStorage.setGdprConsent(ctx, true);
        GDPRStorage.setGdprOptionSent(ctx, true);
        // validate reloads from storage: the false set in memory is replaced by the stored true,
        // and the stored sent flag shows through backendIsUpdated.
        assertTrue(consent.validate() && consent.backendIsUpdated());

        consent.clearConsentInfo();
        assertFalse(GDPRStorage.getGdprConsent(ctx) || GDPRStorage.getGdprOptionSent(ctx));
        assertEquals("", GDPRStorage.getGdprOptionDate(ctx));
    }

    @Test
    public void everyMethodBeforeSetupThrows() {
        GDPRConsentImpl fresh = new GDPRConsentImpl();
        List<ThrowingRunnable> calls = List.of(fresh::validate, () -> fresh.requestConsent(null),
            () -> fresh.showUserDeclinedDialog(null), () -> fresh.setConsentGiven(true),
            () -> fresh.updateBackend("id"), fresh::clearConsentInfo, fresh::backendIsUpdated);
        for (ThrowingRunnable call : calls) {
            // Each of the seven calls must throw a RuntimeException whose message starts with
            // "setup(app)".
            assertTrue(assertThrows(RuntimeException.class, call).getMessage().startsWith("setup(app)"));
        }
    }
}
