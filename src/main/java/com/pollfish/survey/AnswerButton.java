package com.pollfish.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pollfish.overlay.DeviceUtils;

/**
 * One of the two answers of a two-choice question: a filled box with the answer's text that a tap
 * checks. Its pair gives both boxes the height of the taller text.
 */
public final class AnswerButton extends TextView {

    /**
     * These defaults hold until setFillColor or setPressedFillColor replaces them.
     */
    int fillColor = Color.parseColor("#FFFFFFFF");
    int pressedFillColor = Color.parseColor("#FFF94244");
    int disabledColor = Color.parseColor("#FF626262");

    int normalTextColor = Color.parseColor("#2d2d2d");
    int selectedTextColor = Color.parseColor("#FFFFFFFF");

    boolean checked = false;
    boolean disabled = false;

    /** The height the text with its padding needs, as last measured. */
    int contentHeight = 0;

    public AnswerButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // setContentHeight later replaces this 48dp minimum with the pair's common height, which
        // may also be lower.
        setMinHeight((int) DeviceUtils.dpToPxFloat(48f, context));
        setClickable(true);
        // Paints the default colours at once, before any setter runs.
        showState();
    }

    public final void setAnswerText(String text) {
        setText(text);
    }

    public final void setFillColor(int color) {
        fillColor = color;
        showState();
    }

    public final void setPressedFillColor(int color) {
        pressedFillColor = color;
        showState();
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void uncheck() {
        checked = false;
        showState();
    }

    /**
     * Greys the button out once the other answer is taken.
     */
    public final void showDisabled() {
        disabled = true;
        showState();
    }

    /**
     * A tap checks or unchecks the answer before the click listener hears of it.
     */
    @Override
    public final boolean performClick() {
        // A disabled view keeps its checked state; super.performClick is called either way.
        if (isEnabled()) {
            checked = !checked;
            showState();
        }
        return super.performClick();
    }

    private void showState() {
        // Checked takes precedence over disabled, so a checked button keeps its pressed colour
        // after showDisabled.
        if (checked) {
            setBackgroundColor(pressedFillColor);
            setTextColor(selectedTextColor);
        } else if (disabled) {
            setBackgroundColor(disabledColor);
            setTextColor(selectedTextColor);
        } else {
            setBackgroundColor(fillColor);
            setTextColor(normalTextColor);
        }
    }

    /** True once the text has been laid out, so its height is known. */
    public final boolean hasTextLayout() {
        return getLayout() != null;
    }

    /** True when the text needs another height than the button was given. */
    public final boolean needsResize() {
        // Calls textHeight, so hasTextLayout must be true first.
        return textHeight() != contentHeight;
    }

    public final void measureContent() {
        contentHeight = textHeight();
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    public final void setContentHeight(int height) {
        // Kept in step with the minimum height, so needsResize compares against the height
        // actually applied.
        contentHeight = height;
        setMinHeight(height);
    }

    /**
     * getLayout is null before the first layout pass; calling this earlier throws
     * NullPointerException.
     */
    private int textHeight() {
        // e.g. a 40px text layout with 12px of top and bottom compound padding gives 64.
        return getLayout().getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
    }
}
