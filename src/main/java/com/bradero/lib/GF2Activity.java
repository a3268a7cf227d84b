package com.bradero.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * The engine's activity: shows the game view with its text field, and is the main activity once
 * created.
 */
public class GF2Activity extends Activity {
    /**
     * Starts empty, so get() returns null before any activity exists. Being weak, it does not keep
     * a finished activity alive.
     */
    public static WeakReference<GF2Activity> mainActivity = new WeakReference<>(null);

    protected GF2GLSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The most recently created instance replaces any earlier one.
        mainActivity = new WeakReference<>(this);

        FrameLayout layout = new FrameLayout(this);
        // The field sits under the game view: it only carries the keyboard's text to the engine.
        EditText textField = new EditText(this);
        layout.addView(textField, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mGLView = new GF2GLSurfaceView(this, textField);
        // Added after the field, so the game view draws on top of it.
        layout.addView(mGLView);
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A GLSurfaceView must get its activity's onPause and onResume to pause and resume its
        // render thread.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
}
