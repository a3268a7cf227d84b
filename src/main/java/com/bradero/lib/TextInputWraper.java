/*
 * Keeps a GF2GLSurfaceView's text in step with an Android text field by replaying each edit as
 * deleteBackward and insertText calls. Normally afterTextChanged compares the field with the
 * view's content and rewrites only the tail that differs. In full-screen input mode it does
 * nothing; onEditorAction instead swaps the text given to setOriginText for the field's whole
 * text. ENTER key-down events are also passed on to the view.
 */
package com.bradero.lib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
   private GF2GLSurfaceView mMainView;
   private Boolean mChangeDone;
   private Boolean isFullScreenEdit() {
	   InputMethodManager imm = (InputMethodManager)mMainView.getTextField().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	   return imm.isFullscreenMode();
   }
   private String mOriginText;
   public TextInputWraper(GF2GLSurfaceView view) {
       mMainView = view;
       mChangeDone = true;
   } 

   public void afterTextChanged(Editable s) {   
	   // Re-entry guard: it is cleared before the deleteBackward/insertText calls below, so edits
	   // they cause are ignored. A full-screen edit returns before it, leaving it set.
	   if (!mChangeDone) return;
	   if (isFullScreenEdit()) return;
	   mChangeDone = false;
	   String inputString = mMainView.getContentText();
	   // check start change
	   int startMatch = 0;
	   // This finds the longest shared prefix. For content "hello" and field "help", it tries
	   // length 4 ("hell" vs "help", no match) and then length 3 (match), so startMatch is 3. If
	   // nothing matches, it ends at 0.
	   for (startMatch = (inputString.length() > s.length()) ? s.length() : inputString.length(); startMatch > 0; --startMatch)
	   {		   
		   if (s.subSequence(0, startMatch).toString().equals(inputString.subSequence(0, startMatch)))
		   {
			   break;
		   }
	   }
	   
	   // replace string
	   CharSequence appendString;
	   // This deletes everything past the shared prefix (5 - 3 = 2 characters in the example),
	   // then inserts the field's tail ("p").
	   for (int i = inputString.length() - startMatch; i > 0; --i)
	   {
		   mMainView.deleteBackward();			   
	   }
	   appendString = s.subSequence(startMatch, s.length());
	   mMainView.insertText(appendString.toString());
	   mChangeDone = true;
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {	   
   }

   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if (mMainView.getTextField() == v) {
    	 if (isFullScreenEdit())
    	 {
    		 // delete the origin text
    		 for (int i = mOriginText.length(); i > 0; --i)
    		 {
    			 mMainView.deleteBackward();
    		 }
    		 // input new text, making sure it ends with '\n'
    		 String text = v.getText().toString();
    		 if (text.compareTo("") == 0) {
    			 text = "\n";
    		 }
    		 // The view always gets a newline-terminated string, so "abc" is sent as "abc\n".
    		 if ('\n' != text.charAt(text.length() - 1))
    		 {
    			 text += '\n';
    		 }
    		 mMainView.insertText(text);
    	 }

    	 if (event != null)
         {
        	 if (event.getAction() == KeyEvent.ACTION_DOWN) // capture down event
        		 {
        		 	if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) // capture ENTER event
        		 		mMainView.handleKeyDown(event.getKeyCode());
        		 }
         }
      }      
      // Returning false leaves the action unconsumed, so the TextView's own handling still runs.
      return false;
   }
   
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }
   
   public void setOriginText(String text) {
	   mOriginText = text;
   }
}
