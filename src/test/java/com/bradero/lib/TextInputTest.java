/*
 * Robolectric tests that the text field of the game's view keeps the engine's text in step with
 * what is typed. Each change is passed on as native edit calls, which are read back through
 * NativeCalls, and getContentText gives the engine-side text. In full-screen keyboard mode, edits
 * stay in the field until the editor action, which hands the engine the field's text followed by a
 * newline.
 */
package com.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bradero.game.GameActivity;
import com.bradero.test.FullscreenInputMethodManager;
import com.bradero.test.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Text typed in the game view's field reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    private GF2GLSurfaceView view;
    private EditText field;

    @Before
    public void setUp() {
        // Builds the real GameActivity and takes its surface view; the field is emptied so each
        // test starts from no text.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = activity.mGLView;
        field = view.getTextField();
        field.setText("");
    }

    @After
    public void tearDown() {
        // The shadow flag is static, so it is reset here or later tests would also see full-screen
        // editing.
        FullscreenInputMethodManager.fullscreen = false;
    }

    @Test
    public void typingKeepsEngineTextEqualToField() {
        field.setText("hello");
        assertEquals("hello", view.getContentText());

        // From "hello" to "help" only the differing tail is sent: "lo" goes by two backward
        // deletes, then "p" is inserted.
        int mark = NativeCalls.mark();
        field.setText("help");
        assertEquals("help", view.getContentText());
        assertEquals(Arrays.asList("[engine] delete backward", "[engine] delete backward", "[engine] insert text: \"p\""),
            NativeCalls.since(mark));
    }

    @Test
    public void fullScreenEditReplacesOriginTextThenTypingFollowsAgain() {
        field.setText("hi");
        FullscreenInputMethodManager.fullscreen = true;
        GF2GLSurfaceView.openIMEKeyboard();
        ShadowLooper.idleMainLooper();
        // Opening the keyboard keeps the field's text, and the shadow reports full-screen mode.
        assertEquals("hi", field.getText().toString());
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        field.setText("bye");
        // While in full screen, edits do not reach the engine yet.
        assertEquals("hi", view.getContentText());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action delivers the whole field, "bye", followed by a newline.
        assertEquals("bye\n", view.getContentText());

        FullscreenInputMethodManager.fullscreen = false;
        field.setText("bye now");
        // Out of full screen, typing follows the field again.
        assertEquals("bye now", view.getContentText());
    }

    @Test
    public void enterIsHandedToEngine() {
        int mark = NativeCalls.mark();
        // Enter reaches the engine as a key-down carrying Android's key code.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(NativeCalls.since(mark).contains("[engine] key down " + KeyEvent.KEYCODE_ENTER));
    }
}
