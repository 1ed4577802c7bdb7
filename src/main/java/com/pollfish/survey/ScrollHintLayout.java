/*
 * Sits 72dp above its parent's bottom and holds two centered HintViews. One is dark and
 * translucent and fades in briefly at creation; the other is colored and appears only when pulse
 * runs. TrackingScrollView calls show and hide as scrolling leaves or reaches the bottom. A
 * touch-down hides the hint and jumps the ScrollView given to setScrollView to its end.
 */
package com.pollfish.survey;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.pollfish.overlay.DeviceUtils;

/**
 * A subclass of RelativeLayout that shows an indicator near the bottom of the survey page to hint
 * a user for additional content. When a user touches the indicator, it is hidden and the tracked
 * ScrollView is scrolled to the bottom.
 */
public final class ScrollHintLayout extends RelativeLayout {

    int hintColor = Color.parseColor("#7ADEC6");

    private ScrollView scrollView;

    HintView topHint;
    HintView bottomHint;

    /**
     * Constructor
     * @param context The Context this instance lives in
     */
    public ScrollHintLayout(Context context) {
        super(context);
        
        // Full width and 43dp tall; these params assume a RelativeLayout parent.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) DeviceUtils
                .dpToPxFloat(43f, context));
        
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, (int) DeviceUtils.dpToPxFloat(72f, context));
        
        setLayoutParams(params);

        topHint = new HintView(context);
        bottomHint = new HintView(context);
        
        topHint.color = Color.parseColor("#99000000");
        bottomHint.color = hintColor;

        addView(topHint);

        topHint.setVisibility(INVISIBLE);

        // Brief fade from alpha 0 to 0.1 over 900 ms.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 0.1f);
        aa.setDuration(900);
        topHint.startAnimation(aa);
        
        topHint.setVisibility(VISIBLE);

        bottomHint.setVisibility(INVISIBLE);
        addView(bottomHint);

        // addView gave each child default RelativeLayout params, so the cast holds; -1 is
        // RelativeLayout.TRUE, which centers the hint.
        LayoutParams topLayoutParams = (LayoutParams) topHint.getLayoutParams();
        topLayoutParams.addRule(CENTER_IN_PARENT, -1);
        topHint.setLayoutParams(topLayoutParams);

        LayoutParams bottomLayoutParams = (LayoutParams) bottomHint.getLayoutParams();
        bottomLayoutParams.addRule(CENTER_IN_PARENT, -1);
        bottomHint.setLayoutParams(bottomLayoutParams);
    }

    public final void show() {
        setVisibility(VISIBLE);
    }

    public final void setHintColor(int _hintColor) {
        hintColor = _hintColor;
        bottomHint.color = hintColor;
        invalidate();
    }

    public final void setScrollView(ScrollView _scrollView) {
        scrollView = _scrollView;
    }

    public final void hide() {
        setVisibility(INVISIBLE);
        bottomHint.setVisibility(INVISIBLE);
        bottomHint.clearAnimation();
    }

    public final void pulse() {
        // Starts only when the layout is shown and the pulse isn't already running, so repeated
        // presses don't restart it.
        if (getVisibility() == VISIBLE && bottomHint.getVisibility() != VISIBLE) {
            bottomHint.setVisibility(VISIBLE);

            AlphaAnimation aa = new AlphaAnimation(0.0f, 0.8f);
            aa.setDuration(1000);

            aa.setInterpolator(new LinearInterpolator());
            // With 200 repeats reversing every second, the hint fades in and out for about 201
            // seconds unless hide clears it.
            aa.setRepeatCount(200);
            aa.setRepeatMode(Animation.REVERSE);

            bottomHint.startAnimation(aa);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        boolean retv = false;

        int action = event.getAction();

        // Any touch-down is consumed here, and setScrollView must have been called first since the
        // stored ScrollView is used; other actions go to RelativeLayout.
        if (action == MotionEvent.ACTION_DOWN) {
            hide();

            scrollView.fullScroll(FOCUS_DOWN);
            
            retv = true; // touch handled
        } else {
            retv = super.onTouchEvent(event);
        }
        return retv;
    }
}
