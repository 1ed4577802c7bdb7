package com.pollfish.survey;

import android.content.Context;
import android.widget.EditText;

import com.pollfish.interfaces.AwardListener;

/**
 * The award info screen's input field, which keeps the award's listener.
 */
public final class FeedbackEditText extends EditText {

    /**
     * Set through setListener. This class never reads it.
     */
    AwardListener listener;

    public FeedbackEditText(Context context) {
        super(context);
    }

    public final void setListener(AwardListener listener) {
        this.listener = listener;
    }
}
