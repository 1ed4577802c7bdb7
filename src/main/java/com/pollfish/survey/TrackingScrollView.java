/*
 * Shows the scroll hint while more content lies below and hides it near the end. A check posted
 * one second after construction, or after scheduleHide, compares content height with viewport
 * height through ScrollCheckRunnable. Each scroll then compares the offset against the end. Hint
 * presses arriving through SkipListener make the hint pulse.
 */
package com.pollfish.survey;

import android.content.Context;
import android.widget.ScrollView;

import com.pollfish.interfaces.SkipListener;
import com.pollfish.overlay.DeviceUtils;

public final class TrackingScrollView extends ScrollView implements SkipListener {

    float threshold = 0f;

    Runnable runnable;

    private final ScrollHintLayout hint;
    /**
     * Starts true so that the first hideHint, run from the constructor, really hides the layout.
     */
    private boolean visible = true;

    /**
     * Static, so shared by every instance; while it is true, showHint does nothing.
     */
    private static boolean hide = false;

    public TrackingScrollView(Context context,ScrollHintLayout hintLayout) {

        super(context);

        hint = hintLayout;
        
        runnable = new ScrollCheckRunnable(this);

        scheduleHide();

        threshold = DeviceUtils.dpToPxFloat(28f, context);
    }

    final void showHint() {
        if (!visible && !hide) {
            visible = true;
            hint.show();
        }
    }

    public final void scheduleHide() {
        hideHint();
        // Removing the pending check first keeps only one queued.
        removeCallbacks(runnable);
        postDelayed(runnable, 1000);
    }

    public final void hideHint() {

        if (visible) {
            visible = false;
            hint.hide();
        }
    }

    @Override
    public final void onHintPressed() {
        hint.pulse();
    }

    @Override
    protected final void onScrollChanged(int x, int y, int oldX, int oldY) {
        int viewHeight = getHeight();
        // bottomOffset is the largest scroll offset, less the threshold. Any scroll within 28dp of
        // the end counts as the bottom.
        float bottomOffset = (getChildAt(0).getHeight()) - viewHeight - (getChildAt(0).getPaddingTop() + getChildAt(0).getPaddingBottom()) - threshold;
        float scrollY = getScrollY();

        if (scrollY >= bottomOffset) {
            hideHint();
        }else {
            showHint();
        }
    }
}
