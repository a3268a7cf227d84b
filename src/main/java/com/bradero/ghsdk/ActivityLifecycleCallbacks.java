package com.bradero.ghsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks one activity, the first created after registration or after the tracked one is destroyed,
 * and forwards only its pause, resume and destroy to the native lifecycle calls.
 */
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String _tag = "activity-lifecycle-callbacks";

    private boolean _isPaused;

    public ActivityLifecycleCallbacks() {
        _isPaused = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        EarlyLogger.debug(_tag, "onActivityCreated: activity = " + activity);

        // The first activity created becomes the main activity; later activities replace it only
        // once it is destroyed (e.g. recreated on rotation), so until then their callbacks are only
        // logged.
        if (Util.getMainActivity() == null) {
            Util.setMainActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityStarted: activity = " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityResumed: activity = " + activity);

        if (activity == Util.getMainActivity()) {
            // Resume reaches native code only after a pause was seen, so the first resume after
            // creation sends no resume call.
            if (_isPaused) {
                _isPaused = false;

                if (BradeRoSdkLib.isNativeLibLoaded()) {
                    BradeRoSdkLib.AppLifecycleResume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityPaused: activity = " + activity);

        if (activity == Util.getMainActivity()) {
            _isPaused = true;

            // The paused flag is set even when the native library is absent, so a later resume
            // clears it without calling native code.
            if (BradeRoSdkLib.isNativeLibLoaded()) {
                BradeRoSdkLib.AppLifecyclePause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityStopped: activity = " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        EarlyLogger.debug(_tag, "onActivitySaveInstanceState: activity = " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        EarlyLogger.debug(_tag, "onActivityDestroyed: activity = " + activity);

        if (activity == Util.getMainActivity()) {
            if (BradeRoSdkLib.isNativeLibLoaded()) {
                BradeRoSdkLib.AppLifecycleStop();
            }
            Util.setMainActivity(null);
        }
    }
}
