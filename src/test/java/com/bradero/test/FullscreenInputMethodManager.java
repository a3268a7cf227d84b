package com.bradero.test;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Lets a test put the keyboard in full-screen editing, which Robolectric never reports. Set for
 * every test in robolectric.properties, so all tests share one sandbox.
 */
@Implements(InputMethodManager.class)
public class FullscreenInputMethodManager extends ShadowInputMethodManager {
    /**
     * Static, so a test can switch it; tests must reset it, as every test uses this shadow.
     */
    public static boolean fullscreen;

    @Implementation
    protected boolean isFullscreenMode() {
        return fullscreen;
    }
}
