/*
 * Sets up a GLES 2 renderer whose three callbacks run the engine's native init, resize and render
 * on the GL thread. Registers a TextInputWraper built on this view as both the text-change and the
 * editor-action listener of the given field. The engine reaches the static keyboard methods
 * through the most recently constructed view, and they post their work to the main looper. Opening
 * the keyboard copies the engine's current text into the field and records it as the wrapper's
 * origin before the keyboard is shown.
 */
package com.bradero.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's view: renders through the engine's natives and carries text between its text
 * field and the engine.
 */
public class GF2GLSurfaceView extends GLSurfaceView {
    /**
     * Each constructor call overwrites this field, so only the latest view answers keyboard
     * requests, and the field stays null until a view is built.
     */
    private static GF2GLSurfaceView sInstance;

    private final EditText mTextField;
    private final TextInputWraper mTextInputWraper;
    /**
     * The static keyboard methods post through this handler, so their view work runs on the UI
     * thread whatever thread calls them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public GF2GLSurfaceView(Context context, EditText textField) {
        super(context);
        sInstance = this;
        mTextField = textField;
        mTextInputWraper = new TextInputWraper(this);
        mTextField.addTextChangedListener(mTextInputWraper);
        mTextField.setOnEditorActionListener(mTextInputWraper);

        // setEGLContextClientVersion must be called before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Runs on the GL thread, and it can run again when the EGL context is recreated,
                // for example after a pause.
                nativeInit();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                nativeResize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                nativeRender();
            }
        });
        // Lets this view take focus back from the text field when the keyboard closes.
        setFocusableInTouchMode(true);
    }

    public EditText getTextField() {
        return mTextField;
    }

    public String getContentText() {
        return nativeGetContentText();
    }

    public void deleteBackward() {
        nativeDeleteBackward();
    }

    public void insertText(String text) {
        nativeInsertText(text);
    }

    public void handleKeyDown(int keyCode) {
        nativeKeyDown(keyCode);
    }

    /**
     * Called by the engine: shows the keyboard over the field, which starts with the engine's
     * text.
     */
    public static void openIMEKeyboard() {
        final GF2GLSurfaceView view = sInstance;
        view.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = view.getContentText();
                // setText fires the text-change listener, so the origin is set first to match the
                // text about to be loaded.
                view.mTextInputWraper.setOriginText(text);
                view.mTextField.setText(text);
                // Puts the cursor at the end: for the text "abc" the selection becomes 3.
                view.mTextField.setSelection(text.length());
                view.mTextField.requestFocus();
                view.inputMethodManager().showSoftInput(view.mTextField, 0);
            }
        });
    }

    /**
     * Called by the engine: hides the keyboard.
     */
    public static void closeIMEKeyboard() {
        final GF2GLSurfaceView view = sInstance;
        view.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the keyboard using the field's window token, then moves focus back to the
                // game view.
                view.inputMethodManager().hideSoftInputFromWindow(view.mTextField.getWindowToken(), 0);
                view.requestFocus();
            }
        });
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Declared static, so these take no view reference and act on whatever state the native side
     * holds.
     */
    private static native void nativeInit();
    private static native void nativeResize(int width, int height);
    private static native void nativeRender();
    private static native String nativeGetContentText();
    private static native void nativeDeleteBackward();
    private static native void nativeInsertText(String text);
    private static native void nativeKeyDown(int keyCode);
}
