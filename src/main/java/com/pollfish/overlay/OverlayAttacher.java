/*
 * Wraps an activity's content view in a new FrameLayout so a PollfishController overlay sits on
 * top of it, then returns the controller. attach removes the view from its parent, puts the frame
 * in its place and adds first the view and then the overlay to the frame. It tags the parent
 * 11529, the frame 11530, the view 11531 and the overlay 11532, and
 * DeviceUtils.restoreOriginalView uses these tags to undo the wrap.
 */
package com.pollfish.overlay;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.pollfish.constants.Position;
import com.pollfish.ui.PollfishController;

public final class OverlayAttacher
{
    private Activity activity;
    private View view;
    private Position position;
    private int padding;

    public OverlayAttacher(Activity activity, View view, Position position,
            int padding)
    {
        this.activity = activity;
        this.view = view;
        this.position = position;
        this.padding = padding;
    }

    /**
     * These fields hold the views of the most recent attach call.
     */
    boolean attached = false;
    FrameLayout frame;
    PollfishController overlay;
    ViewGroup parentView;

    /**
     * The controller is built before any view moves; if the wrap then fails, a warning is logged
     * and the controller is still returned, possibly outside the view tree. Exceptions thrown by
     * the controller's constructor are not caught here.
     */
    public PollfishController attach()
    {
        overlay = null;
        try
        {
            overlay = new PollfishController(activity, view.getContext(), position, padding);
            // Create a FrameLayout to wrap the content view
            frame = new FrameLayout(activity.getBaseContext());
            frame.setTag(11530);
            view.setTag(11531);
            try
            {
                parentView = (ViewGroup) view.getParent();
                // The view must leave its parent before it can be added to the frame.
                parentView.removeView(view);
                parentView.setTag(11529);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // parent / frame
                parentView.addView(frame, frameParams);
                
                // frame / view
                FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                frame.addView(view, viewParams);
                
                // Added after the view, so the FrameLayout draws the overlay above the content.
                overlay.setTag(11532);
                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        
                // frame / overlay
                frame.addView(overlay, overlayParams);
                
                frame.setFocusable(true);
            }
            catch (Exception e)
            {
                Log.w("Pollfish", "You probably do not have an Action Bar or Title - please specify false in the inti function");
            }
            catch (StackOverflowError e)
            {
            }
        }
        catch (StackOverflowError e)
        {
        }
        
        return overlay;
    }
}
