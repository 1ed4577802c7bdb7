package com.pollfish.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pollfish.award.AwardInfo;
import com.pollfish.award.Survey;
import com.pollfish.constants.Position;
import com.pollfish.images.ImageLoader;
import com.pollfish.interfaces.SurveyListener;
import com.pollfish.network.SurveyHiddenTask;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.survey.AwardListener;

/**
 * The layer that OverlayAttacher puts over the host's content. It holds the survey indicator at
 * its corner and the survey panel, and takes the survey and the awards that the fetch tasks post
 * to it. The static flags are shared by the tasks, which run without a controller of their own.
 */
public final class PollfishController extends RelativeLayout
{
    /** Guards the "QUEUE" preference between its read and its rewrite. */
    public static final Object queueLock = new Object();

    /** Guards the busy flag between its check and its set. */
    public static final Object busyLock = new Object();

    /** Guards the registering flag between its check and its set. */
    public static final Object registerLock = new Object();

    // A controller is on screen.
    private static boolean ready = false;

    // A survey is being asked for after the saved answers were sent.
    private static boolean busy = false;

    /**
     * Changed only through setRegistering. Nothing in this class sets it.
     */
    private static boolean registering = false;

    // True while the controller last made holds no survey.
    private static boolean registrationNeeded = true;

    // False in landscape on screens smaller than extra-large: the indicator is not shown there.
    private static boolean orientationSupported = true;

    private final Activity activity;
    private final Position position;
    private final int padding;
    private SurveyListener surveyListener;

    ImageView indicator;
    AwardListener panel;
    Survey survey;
    boolean debug;

    public PollfishController(Activity activity, Context context, Position position, int padding)
    {
        super(context);
        this.activity = activity;
        this.position = position;
        this.padding = padding;
        // The flag is static, so a new controller resets it even if an earlier one held a survey.
        registrationNeeded = true;
    }

    public static boolean isReady()
    {
        return ready;
    }

    public static boolean isBusy()
    {
        return busy;
    }

    public static void setBusy(boolean b)
    {
        // Does not take busyLock itself. The check-and-set that the lock guards is left to the
        // caller.
        busy = b;
    }

    public static boolean isRegistrationNeeded()
    {
        return registrationNeeded;
    }

    public static boolean isRegistering()
    {
        return registering;
    }

    public static void setRegistering(boolean b)
    {
        registering = b;
    }

    public static void setOrientationSupported(boolean b)
    {
        orientationSupported = b;
    }

    public final Position getPosition()
    {
        return position;
    }

    public final Activity getActivity()
    {
        return activity;
    }

    public final boolean isDebug()
    {
        return debug;
    }

    public final void setSurveyListener(SurveyListener listener)
    {
        surveyListener = listener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Static and shared: detaching any controller clears it, even with another still attached.
        ready = true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ready = false;
    }

    /**
     * Takes the survey that SurveyFetchTask posted: builds its panel, shows the indicator at the
     * controller's corner and tells the host that a survey was received.
     */
    public final void deliverSurvey(Survey survey, boolean debug)
    {
        this.survey = survey;
        this.debug = debug;
        // Clearing registrationNeeded is what lets open() show the panel.
        busy = false;
        registrationNeeded = false;
        // The panel is attached before the indicator shows, so a tap on the indicator always finds
        // a panel.
        attachPanel(new AwardListener(this, survey, debug));
        showIndicator();
        if (surveyListener != null)
        {
            surveyListener.onPollfishSurveyReceived();
        }
    }

    /**
     * Takes the award info that AwardsFetchTask posted for a won award: the panel shows it when it
     * opens.
     */
    public final void deliverAwards(AwardInfo awards, boolean debug)
    {
        this.debug = debug;
        busy = false;
        registrationNeeded = false;
        AwardListener awardPanel = new AwardListener(this, null, debug);
        // The award info gets its presenter before the panel is added to the layout.
        awards.attachPresenter(awardPanel);
        attachPanel(awardPanel);
        showIndicator();
    }

    private void attachPanel(AwardListener newPanel)
    {
        // Only one panel is held at a time. A new delivery replaces the old panel.
        if (panel != null)
        {
            removeView(panel);
        }
        panel = newPanel;
        // Stays hidden until open() is called.
        panel.setVisibility(View.GONE);
        addView(panel, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void showIndicator()
    {
        // Built once. Later calls only reapply visibility and the slide animation, so position and
        // padding are fixed at construction.
        if (indicator == null)
        {
            indicator = new ImageView(getContext());
            indicator.setOnClickListener(new IndicatorClickListener(this));
            int size = (int) DeviceUtils.dpToPxFloat(48f, getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            // Any position other than the two named here is treated as right or bottom.
            // BOTTOM_RIGHT, for example, aligns right and bottom.
            boolean left = position == Position.TOP_LEFT || position == Position.BOTTOM_LEFT;
            boolean top = position == Position.TOP_LEFT || position == Position.TOP_RIGHT;
            params.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The padding given to init moves the indicator away from the top or bottom edge.
            int offset = (int) DeviceUtils.dpToPxFloat(padding, getContext());
            // Only one vertical margin is set. TOP_LEFT with padding 10 gets a 10dp top margin and
            // no bottom margin.
            params.setMargins(0, top ? offset : 0, 0, top ? 0 : offset);
            // The library's image may be refused by its check: the indicator then has no bitmap.
            Bitmap image = left ? ImageLoader.loadIndicatorLeft(getContext()) : ImageLoader.loadIndicatorRight(getContext());
            indicator.setImageBitmap(image);
            addView(indicator, params);
        }
        // orientationSupported is read only here. Changing it later takes effect at the next
        // showIndicator.
        indicator.setVisibility(orientationSupported ? View.VISIBLE : View.GONE);
        DeviceUtils.createSlideAnimation(indicator, position, true);
    }

    /**
     * Opens the panel of the survey or award held, takes the indicator away and tells the host.
     * Does nothing while nothing is held, or once the survey or award held is completed.
     */
    public final void open()
    {
        // After completion registrationNeeded is true again, so a finished panel does not reopen
        // until a new delivery.
        if (panel == null || registrationNeeded)
        {
            return;
        }
        if (indicator != null)
        {
            indicator.setVisibility(View.GONE);
        }
        panel.open();
        if (surveyListener != null)
        {
            surveyListener.onPollfishOpened();
        }
    }

    /**
     * Takes the indicator away and reports the survey hidden. A panel already open stays until the
     * user closes it: the host hides the indicator from its onPollfishOpened.
     */
    public final void hideIndicator()
    {
        // Reports only when the indicator was visible, so repeated calls report once per showing.
        if (indicator != null && indicator.getVisibility() == View.VISIBLE)
        {
            indicator.setVisibility(View.GONE);
            // survey is null when only awards have been delivered, and then nothing is reported.
            if (survey != null)
            {
                new SurveyHiddenTask(DeviceUtils.getMacAddress(activity), survey.getSurveyId(), debug,
                        DeviceUtils.getPref(activity, "API_KEY")).execute();
            }
        }
    }

    /** Called by the panel when the last question is answered. */
    public final void notifySurveyCompleted()
    {
        // The panel stays attached, but open() refuses it from now on.
        registrationNeeded = true;
        if (surveyListener != null)
        {
            surveyListener.onPollfishSurveyCompleted();
        }
    }

    /** Called by the panel when a won award's screen is finished; the host is not told. */
    public final void notifyAwardCompleted()
    {
        registrationNeeded = true;
    }

    /**
     * Static nested class, so it holds the controller only through owner.
     */
    private static final class IndicatorClickListener implements View.OnClickListener
    {
        final PollfishController owner;

        IndicatorClickListener(PollfishController owner)
        {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v)
        {
            owner.open();
        }
    }
}
