/*
 * Builds the award info screen from an AwardInfo: a header logo, a bar with a close button and an
 * info line, the award message, and a scrolling form. The form holds a prompt, a one-line feedback
 * field, a hidden error line and a send button. Placement and colours come from the owner: its
 * presenter supplies the position and the survey design, its images map and indicator choose the
 * logo, and its listener goes to the feedback field. Close, keyboard Done and send are handed to
 * DismissKeyboardListener, KeyboardDoneListener and EmailSubmitListener, which receive the views
 * they act on.
 */
package com.pollfish.award;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static com.pollfish.constants.AwardBannerType.LOGO;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.images.ImageLoader;
import com.pollfish.strings.LocalizedStrings;
import com.pollfish.survey.CloseButton;
import com.pollfish.survey.FeedbackEditText;
import com.pollfish.survey.StyledButton;
import com.pollfish.overlay.DeviceUtils;

final class AwardInfoView extends RelativeLayout {
	
	/**
	 * Source of every value shown; its presenter must be attached before construction, because
	 * getPosition is called on it without a null check.
	 */
	final AwardInfo owner;

	/**
	 * Builds the whole tree in one pass; the views are kept only as locals and inside the
	 * listeners they are handed to, so nothing is held here for later updates.
	 */
	private AwardInfoView(AwardInfo owner, Context context) {
        super(context);

		this.owner = owner;

		// Inner container for every part; it gets the dark header colour and is attached to this
		// view last, filling it.
		RelativeLayout relativeLayout = new RelativeLayout(context);
        
        RelativeLayout headerLogoLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams headerLogoLayoutLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) DeviceUtils.dpToPxFloat(48f, context));
		headerLogoLayout.setBackgroundColor(Color.TRANSPARENT);
		headerLogoLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Ids let sibling views anchor to each other with BELOW, LEFT_OF and RIGHT_OF rules, which
		// only resolve against siblings in the same RelativeLayout.
		headerLogoLayout.setId(101);
		relativeLayout.addView(headerLogoLayout, headerLogoLayoutLP);
		
		ImageView logo = new ImageView(context);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logo.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_LOGO));
        logo.setScaleType(ScaleType.FIT_XY);
        logo.setId(100);
        // The custom logo is used only when the indicator asks for it and the images map holds a
        // bitmap under LOGO. AwardInfo starts that map empty, so a caller must fill it through
        // getImages first; otherwise the bundled head logo is loaded.
        if(owner.indicator.customLogo && owner.imgs.get(LOGO) != null)
        	logo.setImageBitmap((Bitmap) owner.imgs.get(LOGO));
        else
        	logo.setImageBitmap(ImageLoader.loadHeadLogo(context));
        headerLogoLayout.addView(logo, logoLayoutParams);

        RelativeLayout header = new RelativeLayout(context);
        // The bar sits under the 48 dp logo strip and is 42 dp tall, truncated to whole pixels by
        // the int cast.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		(int) DeviceUtils.dpToPxFloat(42f, context));
        header.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_BAR));
        headerParams.addRule(RelativeLayout.BELOW, headerLogoLayout.getId());
        header.setId(2);
        relativeLayout.addView(header, headerParams);

        CloseButton closeButton = new CloseButton(context);
        // Square close button: both sides read the header's height, which is the 42 dp pixel value
        // from headerParams, because addView has just stored those params on the header.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
        		header.getLayoutParams().height,
        		header.getLayoutParams().height);
        closeButton.setShowCross(true);
        closeButton.setId(6);
        Position position = owner.presenter.getPosition();
        // The two left positions put the close button on the right edge. Every other position,
        // including null, puts it on the left, since == against the enum constants is then false.
        if(position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT) {
        	closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
        	closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        header.addView(closeButton, closeParams);

        TextView errorText = new TextView(context);
        RelativeLayout.LayoutParams errorTextParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);

        // The info line stretches from the close button to the opposite parent edge, so it always
        // takes the side the button leaves free.
        if(position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT) {
        	errorTextParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
        	errorTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
        	errorTextParams.addRule(RelativeLayout.RIGHT_OF, closeButton.getId());
        	errorTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        int padding3 = (int) DeviceUtils.dpToPxFloat(8f, context);
        errorText.setPadding(padding3, 0, padding3, 0);
        errorText.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        errorText.setText(LocalizedStrings.getInstance().getAwardInfoText());
        errorText.setTextColor(Color.parseColor(COLOR_TEXT_GREY));
        errorText.setTextSize(COMPLEX_UNIT_SP, 9);
        errorText.setGravity(Gravity.CENTER);
        errorText.setId(7);
        header.addView(errorText, errorTextParams);
        
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.BELOW, header.getId());
        int padding = (int) DeviceUtils.dpToPxFloat(8f, context);
        textView.setPadding(padding, padding, padding, padding);
        textView.setId(3);
        
        // Any exception while reaching the design colour, including a null survey, settings or
        // design, falls back to the fixed title colour instead of aborting the screen.
        try {
        	int backgroundColor = owner.presenter.getSurvey().settings.design.backgroundColor;
			textView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        	textView.setBackgroundColor(Color.parseColor(COLOR_TITLE_DEFAULT));
        }
        
        textView.setText(owner.message);
        textView.setTextColor(Color.parseColor(COLOR_TEXT_WHITE));
        textView.setTextSize(COMPLEX_UNIT_SP, 12f);
        textView.setGravity(Gravity.CENTER);
        relativeLayout.addView(textView, textViewParams);

        ScrollView emailScrollView = new ScrollView(context);
        // setOverScrollMode is absent on the oldest platform levels, where the call throws
        // NoSuchMethodError; catching it keeps the default over-scroll there.
        try {
        	emailScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (java.lang.NoSuchMethodError exc) {
        	// ignored where the method is unavailable
        }
        RelativeLayout.LayoutParams emailScrollViewParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
        emailScrollViewParams.addRule(RelativeLayout.BELOW, textView.getId());
        emailScrollView.setId(74);
        emailScrollView.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        relativeLayout.addView(emailScrollView, emailScrollViewParams);

        // A ScrollView takes one direct child, so the prompt, field, error line and send button
        // all live in this RelativeLayout.
        RelativeLayout note = new RelativeLayout(context);
        RelativeLayout.LayoutParams noteParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
        noteParams.addRule(RelativeLayout.BELOW, textView.getId());
        note.setId(75);
        note.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        emailScrollView.addView(note, noteParams);
        
        TextView noteText = new TextView(context);
        RelativeLayout.LayoutParams noteTextParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        noteTextParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(18f, context), 0, 0);
        // This 16 dp inset is shared by the prompt padding, the feedback field margins and the
        // error line padding, so their left edges line up.
        int padding2 = (int) DeviceUtils.dpToPxFloat(16f, context);
        noteText.setPadding(padding2, padding2, padding2, 0);
        noteText.setId(4);
        noteText.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        noteText.setText(LocalizedStrings.getInstance().getFeedbackTitle());
        noteText.setTextColor(Color.parseColor(COLOR_TEXT_WHITE));
        noteText.setTextSize(COMPLEX_UNIT_SP, 12f);
        noteText.setGravity(Gravity.LEFT);
        note.addView(noteText, noteTextParams);

        FeedbackEditText feedback = new FeedbackEditText(context);
        RelativeLayout.LayoutParams feedbackParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackParams.setMargins(padding2, (int) DeviceUtils.dpToPxFloat(12f, context), padding2, 0);
        feedbackParams.addRule(RelativeLayout.BELOW, noteText.getId());
        feedback.setListener(owner.listener);
        // With Done as the IME action and setSingleLine applied below, the keyboard's action key
        // fires the editor action listener instead of inserting a new line.
        feedback.setImeOptions(EditorInfo.IME_ACTION_DONE);
        feedback.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_FEEDBACK));
        feedback.setTextColor(Color.parseColor(COLOR_TEXT_BLACK));
        feedback.setTextSize(COMPLEX_UNIT_SP, 12f);
        feedback.setGravity(Gravity.LEFT);
        feedback.setId(6);
        // Removes the scroll view from the window's scrollable containers, which the window uses
        // to choose between resizing and panning when the soft keyboard opens.
        emailScrollView.setScrollContainer(false);
        feedback.setEllipsize(TextUtils.TruncateAt.END);
        feedback.setSingleLine();
        feedback.setOnEditorActionListener(new KeyboardDoneListener(owner, (byte) 0));
        // Drops any focus the field took while being built, so it is not the focused view when the
        // screen first appears.
        feedback.clearFocus();
        // DismissKeyboardListener gets this view and the feedback field along with the owner, so
        // closing can act on the field that holds the keyboard.
        closeButton.setOnClickListener(new DismissKeyboardListener(this, owner, feedback));
        
        note.addView(feedback, feedbackParams);

        // The error line starts INVISIBLE rather than GONE, so its space is already reserved and
        // the send button anchored below it does not move if it is shown later. It is handed only
        // to EmailSubmitListener.
        TextView error = new TextView(context);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        errorParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(5f, context), 0, 0);
        errorParams.addRule(RelativeLayout.BELOW, feedback.getId());
        error.setPadding(padding2, 0, padding2, 0);
        error.setId(44);
        error.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        error.setText(LocalizedStrings.getInstance().getErrorText());
        error.setTextColor(Color.parseColor(COLOR_TEXT_RED));
        error.setTextSize(COMPLEX_UNIT_SP, 12f);
        error.setGravity(Gravity.LEFT);
        error.setVisibility(View.INVISIBLE);
        
        note.addView(error, errorParams);
        
        StyledButton buttonSend = new StyledButton(context);
        // The colours are set one at a time, so an exception part-way keeps those already set and
        // leaves StyledButton's own values for the rest; the catch adds no fallback.
        try {
    		buttonSend.setMainColor(owner.presenter.getSurvey().settings.design.color);
    		buttonSend.setPressedColor(owner.presenter.getSurvey().settings.design.selectedColor);
			buttonSend.setSelectedColor(owner.presenter.getSurvey().settings.design.selectedColor);
    		buttonSend.setLabelColor(owner.presenter.getSurvey().settings.design.buttonTextColor);
        } catch (Exception ex) {
        	//ignored
        }
        RelativeLayout.LayoutParams buttonSendParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonSendParams.addRule(RelativeLayout.BELOW, error.getId());
        buttonSendParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(16f, context), 0, 0);
        buttonSendParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonSend.setSize((int) DeviceUtils.dpToPxFloat(45f, context));
        buttonSend.setLabel(LocalizedStrings.getInstance().getSendText());
        buttonSend.setOnClickListener(new EmailSubmitListener(this, owner, feedback, error));
        note.addView(buttonSend, buttonSendParams);
        
	    // -1 is the value of MATCH_PARENT, so the inner container fills this view in both
	    // directions.
	    RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(-1, -1);
        backLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayout.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_HEADER));
        addView(relativeLayout, backLP);
	}
	
	/**
	 * Package-visible entry used by AwardInfo.createView; the byte argument is ignored and only
	 * selects this overload over the private constructor.
	 */
	AwardInfoView(AwardInfo owner, Context context, byte unused) {
		this(owner, context);
	}
	
	// Color names
	private static final String COLOR_BACKGROUND_INVISIBLE = "#00000000";
	private static final String COLOR_BACKGROUND_FEEDBACK = "#FFFFFFFF";
	private static final String COLOR_BACKGROUND_BAR = "#FFFFFFFF";
	private static final String COLOR_TEXT_BLACK = "#000000";
	private static final String COLOR_TEXT_RED = "#FFF94244";
	private static final String COLOR_TEXT_GREY = "#FFB4B4B4";
	private static final String COLOR_TEXT_WHITE = "#FFFFFFFF";
	private static final String COLOR_BACKGROUND_HEADER = "#FF232323";
	/**
	 * Six-digit strings parse as fully opaque colours. Eight-digit ones carry alpha first, so the
	 * #00 values are fully transparent.
	 */
	private static final String COLOR_TITLE_DEFAULT = "#68D4D6";
	private static final String COLOR_BACKGROUND_LOGO = "#00000000";
}
