/*
 * Keeps the user's GDPR choice, the time it was made and whether it has been uploaded, mirrored in
 * GDPRStorage. validate reloads all three from storage, setConsentGiven records a new choice with
 * a fresh timestamp and marks it unsent, and updateBackend uploads the in-memory values and marks
 * them sent when the upload reports completion. Every public method except setup throws until
 * setup has supplied the Application.
 */
package com.bradero.gdpr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.bradero.gdpr.internal.GDPRBackendUploader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class GDPRConsentImpl extends GDPRConsent {

    /**
     * Log output appears under the GDPRConsent name, not this class's.
     */
    private static final String TAG = GDPRConsent.class.getSimpleName();
    private Application application;
    private boolean consented;
    private String consentOptionTime;
    private boolean sent;

    public void setup(Application app) {
        application = app;
    }

    public boolean validate() {
        checkSetup();

        consented = GDPRStorage.getGdprConsent(application.getApplicationContext());
        consentOptionTime = GDPRStorage.getGdprOptionDate(application.getApplicationContext());
        sent = GDPRStorage.getGdprOptionSent(application.getApplicationContext());

        Log.d(TAG, "Validate"
            + " - consented: " + consented
            + ", option time: " + consentOptionTime
            + ", sent: " + sent);

        // Only the consent flag is returned; the date and sent flag are cached for updateBackend
        // and backendIsUpdated.
        return consented;
    }

    public void requestConsent(Activity activity) {
        checkSetup();
        createGDPRDialog(activity, GDPRActivityEnum.GDPR_CONSENT);
    }

    public void showUserDeclinedDialog(Activity activity) {
        checkSetup();
        createGDPRDialog(activity, GDPRActivityEnum.GDPR_ASK_AGAIN);
    }

    public void setConsentGiven(boolean option) {
        checkSetup();
        consented = option;
        consentOptionTime = getFormatedDate();
        // A new choice has not been uploaded yet, so sent is reset both in memory and in storage.
        sent = false;

        Log.d(TAG, "Received user option - consent given: " + consented);

        GDPRStorage.setGdprConsent(application.getApplicationContext(), consented);
        GDPRStorage.setGdprOptionDate(application.getApplicationContext(), consentOptionTime);
        GDPRStorage.setGdprOptionSent(application.getApplicationContext(), sent);
    }

    public void updateBackend(String smId) {
        checkSetup();
        // Sends the in-memory values, so validate or setConsentGiven must run first; otherwise
        // consented is false and the time is null. sent stays false until the completion callback
        // fires.
        GDPRBackendUploader.updateConsent(consented, smId, consentOptionTime, application.getApplicationContext(), new GDPRBackendUploader.OnUpdateComplete() {
            @Override
            public void onUpdateComplete() {
                sent = true;
                GDPRStorage.setGdprOptionSent(application.getApplicationContext(), sent);

                Log.d(TAG, "-- Backend was updated");
            }
        });
    }

    public void clearConsentInfo() {
        checkSetup();
        Log.d(TAG, "Clear consent info");
        // Only storage is cleared; the in-memory fields keep their values until the next validate.
        GDPRStorage.clearConsentInfo(application.getApplicationContext());
    }

    public boolean backendIsUpdated() {
        checkSetup();
        // Reflects the last validate, setConsentGiven or completed upload, not a fresh read of
        // storage.
        return sent;
    }

    private void checkSetup() {
        if (application == null) {
            throw new RuntimeException("setup(app) should be called before using any other methods in this class.");
        }
    }

    private String getFormatedDate() {
        // Produces year-month-day hour:minute:second:millisecond in the default time zone, with a
        // colon before the milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Calendar cal = Calendar.getInstance();

        return dateFormat.format(cal.getTime());
    }

    private void createGDPRDialog(Activity activity, GDPRActivityEnum typeOfGDPRDialog) {
        Intent intent = new Intent(application.getApplicationContext(), GDPRActivity.class);
        typeOfGDPRDialog.attachTo(intent);
        // Started from the caller's activity with request code 1, the code
        // GameActivity.onActivityResult checks for.
        activity.startActivityForResult(intent, 1);
    }
}
