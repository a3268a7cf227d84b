/*
 * Keeps a Play Games client connected across the activity's lifecycle and turns each failed
 * connection into either a resolution screen or a reported failure. setup must run before onStart,
 * onStop or any callback, because it creates the client and stores the listener that onConnected
 * and giveUp call. Starting a resolution sets mExpectingResolution, which makes onStart skip
 * connecting and lets onActivityResult accept that result: OK reconnects, anything else counts as
 * a failed attempt. mFailedAttempts is reset by a successful connection and compared with
 * mMaxAutoSignInAttempts in onStart to decide whether to connect on its own.
 */
package com.bradero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bradero.game.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Play Games: connects on start, starts a failed connection's resolution
 * for result with its request code, and retries or gives up on that result. Auto sign-in stops
 * once the maximum number of attempts has failed.
 */
public class GmsHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GmsHelper";

    // Result codes a sign-in resolution can end with, besides OK and cancel.
    static final int RESULT_SIGN_IN_FAILED = 10002;
    static final int RESULT_LICENSE_FAILED = 10003;
    static final int RESULT_APP_MISCONFIGURED = 10004;

    /**
     * onSignInSucceeded comes from onConnected; onSignInFailed comes from giveUp, after its
     * optional dialog.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Replaced on each onStart, so dialogs and resolutions use the current activity rather than
     * the one given to the constructor.
     */
    private Activity mActivity;
    /**
     * The resolution is started with this code, and onActivityResult ignores results carrying any
     * other code.
     */
    private final int mRequestCode;
    private boolean mDebugLog;
    private GameHelperListener mListener;
    private GoogleApiClient mGoogleApiClient;
    private boolean mShowErrorDialogs = true;
    /**
     * Compared with mFailedAttempts in onStart: with the default 3, auto-connect runs while 0, 1
     * or 2 attempts have failed and stops once the third has failed.
     */
    private int mMaxAutoSignInAttempts = 3;
    private boolean mConnectOnStart = true;
    /**
     * True from starting a resolution until its result arrives; while it is set, a restart under
     * the resolution screen does not call connect a second time.
     */
    private boolean mExpectingResolution;
    /**
     * Counts giveUp calls since the last successful connection; only onConnected sets it back to
     * zero.
     */
    private int mFailedAttempts;

    public GmsHelper(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    /**
     * Must be called before onStart, since onStart and onStop use the client created here without
     * a null check.
     */
    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
    }

    public void setShowErrorDialogs(boolean show) {
        mShowErrorDialogs = show;
    }

    /**
     * Zero or a negative value turns auto sign-in off completely, because mFailedAttempts starts
     * at 0 and onStart compares with a strict less-than.
     */
    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        // A pending resolution and an existing connection both return here without touching the
        // attempt count.
        if (mExpectingResolution || mGoogleApiClient.isConnected()) {
            return;
        }
        if (mConnectOnStart && mFailedAttempts < mMaxAutoSignInAttempts) {
            debugLog("onStart: connecting");
            mGoogleApiClient.connect();
        } else {
            debugLog("onStart: no auto sign-in after " + mFailedAttempts + " failed attempts");
        }
    }

    /**
     * Disconnecting leaves mFailedAttempts and mExpectingResolution as they are, so both carry
     * over to the next onStart.
     */
    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other requests, and a repeated result after the resolution was already
        // handled, are dropped without counting an attempt.
        if (requestCode != mRequestCode || !mExpectingResolution) {
            debugLog("onActivityResult: not a sign-in result, ignored");
            return;
        }
        // Cleared before acting, so a later onStart may connect again whatever this result was.
        mExpectingResolution = false;
        if (resultCode == Activity.RESULT_OK) {
            debugLog("onActivityResult: resolved, connecting again");
            mGoogleApiClient.connect();
        } else {
            // A cancelled resolution also reaches giveUp and counts as an attempt; other codes
            // such as RESULT_SIGN_IN_FAILED also choose the dialog text.
            giveUp(resultCode);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        // Because of this reset, only failures in a row count toward the auto sign-in limit.
        mFailedAttempts = 0;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result);
        // With a resolution the failure is not counted yet; its outcome is decided in
        // onActivityResult.
        if (result.hasResolution()) {
            mExpectingResolution = true;
            result.startResolutionForResult(mActivity, mRequestCode);
        } else {
            // Here giveUp gets a ConnectionResult error code, while onActivityResult hands it an
            // activity result code; errorMessage handles both kinds.
            giveUp(result.getErrorCode());
        }
    }

    private void giveUp(int errorCode) {
        mFailedAttempts++;
        debugLog("sign-in failed (" + errorCode + "), attempt " + mFailedAttempts);
        // A cancel fails silently; every other code shows one dialog while mShowErrorDialogs is
        // true.
        if (mShowErrorDialogs && errorCode != Activity.RESULT_CANCELED) {
            new AlertDialog.Builder(mActivity)
                .setMessage(errorMessage(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        }
        // The listener is told after the dialog is shown, whether or not one appeared.
        mListener.onSignInFailed();
    }

    /**
     * SIGN_IN_REQUIRED shares the sign-in-failed text, and any code not listed, for example
     * ConnectionResult.NETWORK_ERROR, falls to the unknown-error text.
     */
    private int errorMessage(int errorCode) {
        switch (errorCode) {
        case RESULT_APP_MISCONFIGURED:
            return R.string.gms_helper_app_misconfigured;
        case RESULT_LICENSE_FAILED:
            return R.string.gms_helper_license_failed;
        case RESULT_SIGN_IN_FAILED:
        case ConnectionResult.SIGN_IN_REQUIRED:
            return R.string.gms_helper_sign_in_failed;
        default:
            return R.string.gms_helper_unknown_error;
        }
    }

    /**
     * Messages are dropped unless enableDebugLog(true) was called; callers still build the string
     * either way.
     */
    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
