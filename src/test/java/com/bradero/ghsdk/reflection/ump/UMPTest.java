/*
 * Robolectric tests of the UMP consent wrapper over a UserMessagingPlatform double. A user with
 * nothing stored gets a consent form as an AlertDialog. The answer is kept as IABTCF values, which
 * getConsentData returns as JSON, and privacy options are then required. A user with a stored
 * IABTCF_PurposeConsents string is not asked, and calls made out of order report Unknown.
 */
package com.bradero.ghsdk.reflection.ump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.Util;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UMPTest {
    private final List<String> results = new ArrayList<>();
    private final Types.IListener listener = (code, message) -> results.add(code + ":" + message);
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void reset() throws Exception {
        // Clears UMP's singleton and the platform's cached consent information so no answer from
        // an earlier test carries over.
        for (Field f : new Field[] {UMP.class.getDeclaredField("_instance"),
                UserMessagingPlatform.class.getDeclaredField("consentInformation")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void consentFlowShowsFormThenPrivacyOptions() throws Exception {
        // A preference without the IABTCF prefix that getConsentData must leave out: the JSON
        // below has only two keys.
        prefs.edit().putString("player", "p1").apply();
        UMP ump = UMP.instance();
        ump.startConsentFlow(listener, activity);
        // The form is loaded asynchronously; nothing shows until the main looper runs.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // While the form is open the flow has not reported yet and privacy options are not yet
        // required.
        assertTrue(results.isEmpty());
        assertFalse(ump.isPrivacyOptionsFormRequired());

        // The negative button stores a refusal: all eleven purpose digits become 0 and
        // IABTCF_gdprApplies is 1.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Success:"), results);
        assertTrue(ump.isPrivacyOptionsFormRequired());
        JSONObject data = new JSONObject(ump.getConsentData());
        assertEquals(1, data.getInt("IABTCF_gdprApplies"));
        assertEquals("00000000000", data.getString("IABTCF_PurposeConsents"));
        assertEquals(2, data.length());

        // The options form is a new dialog; accepting it rewrites the purpose string to eleven
        // ones.
        ump.showPrivacyOptionsForm(listener);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(form, options);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Success:", "Success:"), results);
        assertEquals("11111111111", new JSONObject(ump.getConsentData()).getString("IABTCF_PurposeConsents"));
    }

    @Test
    public void answeredUserIsNotAskedAndCallsOutOfOrderReportUnknown() {
        // A stored purpose string marks the user as having already answered.
        prefs.edit().putString("IABTCF_PurposeConsents", "11111111111").apply();
        UMP ump = UMP.instance();
        // Before any consent flow, showing privacy options reports Unknown with an empty message.
        ump.showPrivacyOptionsForm(listener);
        assertFalse(ump.isPrivacyOptionsFormRequired());
        ump.startConsentFlow(listener, activity);
        ShadowLooper.idleMainLooper();
        // An answered user gets no form, and the flow reports Success directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A second startConsentFlow reports Unknown at once, without the looper being run.
        ump.startConsentFlow(listener, activity);
        assertEquals(List.of("Unknown:", "Success:", "Unknown:"), results);
        assertTrue(ump.isPrivacyOptionsFormRequired());
    }

    @Test
    public void nativeSideReadsStoredConsentBeforeTheFlowRuns() throws Exception {
        prefs.edit().putString("IABTCF_PurposeConsents", "11111111111").apply();
        Util.setMainActivity(null);
        Robolectric.buildActivity(Activity.class).setup();
        // The static entry point is private and is reached by reflection; it gives back the stored
        // purpose string as JSON though no consent flow has run.
        Method getConsentData = UMP.class.getDeclaredMethod("_getConsentDataFromJNI");
        getConsentData.setAccessible(true);
        assertEquals("{\"IABTCF_PurposeConsents\":\"11111111111\"}", getConsentData.invoke(null));
    }
}
