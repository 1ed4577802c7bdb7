/*
 * Makes a bold, centred button whose background and label colours come from four fields; each
 * setter stores one colour and rebuilds both through applyColors, so the setters may be called in
 * any order.
 */
package com.pollfish.survey;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.pollfish.overlay.DeviceUtils;

/**
 * A flat button in the survey's colours: its main colour, a colour while pressed or selected, and
 * the label's colour.
 */
public final class StyledButton extends Button {

    int mainColor = Color.parseColor("#FFF94244");
    int pressedColor = Color.parseColor("#FFC10A0C");
    int selectedColor = Color.parseColor("#FFC10A0C");
    int labelColor = Color.parseColor("#FFFFFFFF");

    public StyledButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The 28dp side padding is cut to whole pixels by the cast; top and bottom padding are
        // zero, so the height comes from setSize or the text.
        int pad = (int) DeviceUtils.dpToPxFloat(28f, context);
        setPadding(pad, 0, pad, 0);
        applyColors();
    }

    public final void setMainColor(int color) {
        mainColor = color;
        applyColors();
    }

    public final void setPressedColor(int color) {
        pressedColor = color;
        applyColors();
    }

    public final void setSelectedColor(int color) {
        selectedColor = color;
        applyColors();
    }

    public final void setLabelColor(int color) {
        labelColor = color;
        applyColors();
    }

    public final void setLabel(String label) {
        setText(label);
    }

    /**
     * The button's height in pixels.
     */
    public final void setSize(float size) {
        // TextView's minimum height and View's minimum height are separate limits, so both are
        // set; the cast drops the fraction, so 47.9 becomes 47 pixels.
        setMinHeight((int) size);
        setMinimumHeight((int) size);
    }

    private void applyColors() {
        // The pressed and selected states come before the wildcard, which matches every state.
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so a button that is both pressed
        // and selected shows pressedColor.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        bg.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        bg.addState(StateSet.WILD_CARD, new ColorDrawable(mainColor));
        // Each call builds a new drawable with the current colours, so a later setter replaces
        // every state's colour at once.
        setBackground(bg);
        setTextColor(ColorStateList.valueOf(labelColor));
    }
}
