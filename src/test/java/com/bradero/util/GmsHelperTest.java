/*
 * Robolectric test of GmsHelper's sign-in flow. Each onStart with no account starts a resolution
 * activity under the helper's request code 1. onActivityResult ends that attempt only for that
 * code and only while a resolution is pending. After two failed attempts, auto sign-in starts no
 * more resolutions, and a license failure shows an error dialog with the license text.
 */
package com.bradero.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.bradero.game.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GmsHelperTest {
    private final List<String> outcomes = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final GmsHelper helper = new GmsHelper(host, 1);

    /** Auto sign-in on start (no account here); the resolution it started, if any. */
    private IntentForResult start() {
        helper.onStart(host);
        // Runs queued work so the resolution activity, if any, has been started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void failedResolutionEndsSignInAndAutoSignInStopsAfterTwo() {
        helper.setup(new GmsHelper.GameHelperListener() {
            public void onSignInFailed() { outcomes.add("failed"); }
            public void onSignInSucceeded() { outcomes.add("succeeded"); }
        });
        helper.setMaxAutoSignInAttempts(2);
        helper.setShowErrorDialogs(true);
        helper.onActivityResult(1, Activity.RESULT_CANCELED, null); // not waited for: ignored
        // First a cancel, then a license failure; each ends one attempt as failed.
        for (int result : new int[] {Activity.RESULT_CANCELED, GmsHelper.RESULT_LICENSE_FAILED}) {
            assertEquals(1, start().requestCode);
            helper.onActivityResult(2, Activity.RESULT_OK, null); // another request's: ignored
            assertNull(ShadowAlertDialog.getLatestAlertDialog()); // a cancel shows none
            helper.onActivityResult(1, result, null);
        }
        // The limit of two has been reached, so no third resolution starts.
        assertNull(start());
        assertEquals(List.of("failed", "failed"), outcomes);
        assertEquals(host.getString(R.string.gms_helper_license_failed),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
