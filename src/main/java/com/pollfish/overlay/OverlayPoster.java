/*
 * Puts the overlay on an activity's content view on the UI thread and, in the cases run allows,
 * sends the saved answers. The constructor posts the poster to the window's content root; run
 * first undoes any earlier wrap around the remembered content view, then uses screen size and
 * orientation to attach a new overlay, set orientation support and maybe call
 * DeviceUtils.sendSavedAnswers. Static fields carry the last activity, width and content view
 * across instances, so a new activity resets the width and makes run read the content view again.
 */
package com.pollfish.overlay;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.SurveyListener;
import com.pollfish.main.PollFish;
import com.pollfish.ui.PollfishController;

public final class OverlayPoster implements Runnable
{
    private final Activity activity;
    private PollfishController overlay;
    private final Position position;
    private int padding;
    private boolean debug;
    
    /**
     * Shared by every poster; 0 means no width is recorded, which forces run to read the content
     * view again.
     */
    private static int lastWidth = 0;
    static Activity lastActivity = null;

    /**
     * The content view wrapped last; its parent is passed to restoreOriginalView before a new wrap
     * so overlays do not nest.
     */
    private static View lastContentView;

    SurveyListener listener;

    public OverlayPoster(Activity activity, Position position, int padding, boolean debug, SurveyListener listener)
    {
        this.activity = activity;
        this.position = position;
        this.padding = padding;
        this.debug = debug;
        this.listener = listener;

        // A different activity than last time: the width is reset so run reads the new content
        // view, and PollFish.show is called.
        if (lastActivity != null && !lastActivity.equals(activity))
        {
            lastWidth = 0;
            PollFish.show();
        }

        lastActivity = activity;
        // Posting to the decor view's first child queues run on the UI thread after the
        // constructor returns.
        ViewGroup v = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup av = (ViewGroup) v.getChildAt(0);
        av.post(this);
    }

    private PollfishController createOverlay(View view)
    {
        return new OverlayAttacher(activity, view, position, padding).attach();
    }

    @Override
    public final void run()
    {
    	// Both calls go through lastContentView, which is null on the very first run; the
    	// exception is swallowed and nothing is restored.
    	try{
            DeviceUtils.logViewTree((ViewGroup)lastContentView.getParent());
    	}catch (Exception e) {
        }
    	
    	try{
    		DeviceUtils.restoreOriginalView((ViewGroup)lastContentView.getParent());
        }catch (Exception e) {
        }

        Point screenSize = null;
        try
        {
            screenSize = DeviceUtils.getScreenSize(activity);
            // On screens that are not extra large, portrait attaches the overlay, turns
            // orientation support on and sends saved answers; landscape attaches it with support
            // off and sends nothing.
            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) 
            {
                if (screenSize != null)
                {
                    // The content view is refreshed when the width changes (a switch to another
                    // activity resets it), in portrait and landscape alike.
                    if (lastWidth != screenSize.x)
                    {
                        lastContentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
                    }

                    // E.g. a width of 720 after 1280 reads the content view again, then 720 is
                    // stored for the next run.
                    lastWidth = screenSize.x;
                    if (screenSize.x < screenSize.y)
                    {
                        if (lastContentView != null)
                        {
                            overlay = createOverlay(lastContentView);
                            if (overlay != null)
                            {
                                overlay.setSurveyListener(listener); 
                                PollfishController.setOrientationSupported(true);
                                DeviceUtils.sendSavedAnswers(activity, overlay, debug);
                            }
                        }
                    }
                    else
                    {
                        if (lastContentView != null)
                        {
                            overlay = createOverlay(lastContentView);
                            if (overlay != null)
                            {
                                overlay.setSurveyListener(listener); 
                                PollfishController.setOrientationSupported(false);
                            }
                        }
                    }
                }
            }
            else
            {
                // Extra-large screens always read the content view again and restore once more,
                // then attach and send answers in either orientation. A null screen size throws
                // here, and the catch below then creates nothing.
                lastContentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
                lastWidth = screenSize.x;
                try
                {
                    DeviceUtils.restoreOriginalView((ViewGroup)lastContentView.getParent());
                }
                catch (Exception e)
                {
                    
                }
                if (lastContentView != null)
                {
                    overlay = createOverlay(lastContentView);
                    if (overlay != null)
                    {
                        overlay.setSurveyListener(listener); 
                        PollfishController.setOrientationSupported(true);
                        DeviceUtils.sendSavedAnswers(activity, overlay, debug);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // After a failure anywhere above, creation is retried with the same portrait and
            // landscape rule, but only if a screen size was obtained.
            if (screenSize != null)
            {
                if (screenSize.x < screenSize.y)
                {
                    if (lastContentView != null)
                    {
                        overlay = createOverlay(lastContentView);
                        if (overlay != null)
                        {
                            overlay.setSurveyListener(listener); 
                            PollfishController.setOrientationSupported(true);
                            DeviceUtils.sendSavedAnswers(activity, overlay, debug);
                        }
                    }
                }
                else
                {
                    if (lastContentView != null)
                    {
                        overlay = createOverlay(lastContentView);
                        if (overlay != null)
                        {
                            overlay.setSurveyListener(listener); 
                            PollfishController.setOrientationSupported(false);
                        }
                    }
                }
            }
        }
    }
}
