/*
 * Editor action listener that closes the soft keyboard when the user presses Done; other editor
 * actions pass through unhandled.
 */
package com.pollfish.award;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class KeyboardDoneListener implements TextView.OnEditorActionListener {
    final AwardInfo question;

    private KeyboardDoneListener(final AwardInfo question) {
        this.question = question;
    }

    // Package-level entry point for the private constructor
    KeyboardDoneListener(final AwardInfo question, final byte marker) {
        // The marker byte is ignored; it only gives this constructor a signature distinct from the
        // private one.
        this(question);
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
    {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final InputMethodManager keyboard = (InputMethodManager)v.getContext().
                    getSystemService(
                            Context.INPUT_METHOD_SERVICE
                    );
            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            handled = true;
        }
        // Returning true for Done tells the TextView the action was consumed; false for any other
        // action lets default handling run.
        return handled;
    }

}
