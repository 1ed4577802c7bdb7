/*
 * Builds the completion screen for an Award in one constructor pass. It reads design colours,
 * labels and cached images from owner.listener.getSurvey().settings, and falls back to fixed
 * colours wherever a colour read throws. The banner ImageView is stored in owner.imageView, the
 * only state written back to the owner, and owner.visible chooses between the
 * submit-plus-award-button flow and a single continue button. Each button gets its own handler
 * holding this view and the owner: close uses CloseClickListener, submit SubmitClickListener, the
 * award button AwardClickListener, the terms link InfoClickListener, and refresh
 * RefreshClickListener.
 */
package com.pollfish.award;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static com.pollfish.constants.AwardBannerType.LOGO;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.constants.AwardBannerType;
import com.pollfish.images.ImageLoader;
import com.pollfish.strings.LocalizedStrings;
import com.pollfish.network.ImageDownloadTask;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.survey.InfoClickListener;

/**
 * Completion screen shown after a survey: a header logo, a full-width close bar, then a scrolling
 * body with the title, the award banner, the submit button, the award button, a caption, the
 * terms row and a refresh button. Every setting is read through
 * owner.listener.getSurvey().settings, so the listener and survey must be set before construction.
 */
final class CompletionView extends RelativeLayout {
	/**
	 * Its listener supplies the survey settings, its visible flag picks the layout, and its
	 * imageView field receives the banner.
	 */
	final Award owner;
	
	// Color names
	private static final String COLOR_BACKGROUND_HEADER = "#FF232323";
	private static final String COLOR_BACKGROUND_LOGO = "#00000000";
	private static final String COLOR_TEXT_WHITE = "#FFFFFFFF";
	private static final String COLOR_BACKGROUND_TITLE = "#00000000";
	private static final String COLOR_BACKGROUND_AWARD_BTN_PRESSED = "#434141";
	private static final String COLOR_BACKGROUND_AWARD_BTN = "#141414";
	private static final String COLOR_TEXT_GREY = "#7a7a7a";
	private static final String COLOR_TEXT_GREY2 = "#6a6b66";
	private static final String COLOR_BACKGROUND_INVISIBLE = "#00000000";
	private static final String COLOR_RED_FEEDBACK = "#FFC10A0C";
	private static final String COLOR_RED_BACKGROUND = "#2e2e2e";
	private static final String COLOR_RED = "#FFF94244";
	private static final String COLOR_CLOSE_PRESSED = "#070707";
	
	/**
	 * Only the colour reads are wrapped in try blocks; the logo check, title text and banner
	 * lookups are not, so those are the reads that need the listener-to-settings chain non-null.
	 */
	private CompletionView(Award owner, Context context) {
		super(context);
		
		this.owner = owner;
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		
		RelativeLayout headerLogoLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams headerLogoLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DeviceUtils.dpToPxFloat(48f, context));
		headerLogoLayout.setBackgroundColor(Color.TRANSPARENT);
		headerLogoLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerLogoLayout.setId(101);
		relativeLayout.addView(headerLogoLayout, headerLogoLayoutLP);
		
		ImageView logo = new ImageView(context);
		RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logo.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_LOGO));
        logo.setScaleType(ScaleType.FIT_XY);
        logo.setId(100);
        // The custom logo is used only when design.customLogo is set and the images map already
        // holds a bitmap under LOGO; otherwise the bundled head logo is loaded.
        if(this.owner.listener.getSurvey().settings.design.customLogo && this.owner.listener.getSurvey().settings.images.get(LOGO) != null)
        	logo.setImageBitmap((Bitmap) this.owner.listener.getSurvey().settings.images.get(LOGO));
        else
        	logo.setImageBitmap(ImageLoader.loadHeadLogo(context));
        headerLogoLayout.addView(logo, logoLayoutParams);
        
        // Full-width 50 dp bar under the logo strip that shows the completion title and closes the
        // screen when tapped.
        Button close = new Button(context);
        RelativeLayout.LayoutParams closeLP = new LayoutParams(LayoutParams.MATCH_PARENT, (int) DeviceUtils.dpToPxFloat(50f, context));
        closeLP.addRule(RelativeLayout.BELOW, headerLogoLayout.getId());
    	closeLP.setMargins(0, 0, 0, 0);
    	closeLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	close.setText(LocalizedStrings.getInstance().getCompletionTitle());
    	close.setTextColor(Color.parseColor(COLOR_TEXT_WHITE));
    	close.setTextSize(COMPLEX_UNIT_SP, 15f);
    	close.setGravity(Gravity.CENTER);
    	close.setBackgroundColor(Color.parseColor(COLOR_RED));
    	close.setId(27);
    	int padding = (int) DeviceUtils.dpToPxFloat(8f, context);
    	// The horizontal padding is the 20 dp conversion plus the 8 dp one, each cast to int
    	// separately. If the conversions give 40 and 16 px, the sides get 56 px and the top and
    	// bottom get 16 px.
    	close.setPadding((int) DeviceUtils.dpToPxFloat(20f, context) + padding, padding,
    			(int) DeviceUtils.dpToPxFloat(20f, context) + padding, padding);
    	// A StateListDrawable uses the first state set that matches, so the pressed entry must
    	// come before WILD_CARD, which matches every state.
    	StateListDrawable sld2 = new StateListDrawable();
        sld2.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(COLOR_CLOSE_PRESSED)));
        sld2.addState(StateSet.WILD_CARD,
                new ColorDrawable(Color.parseColor(COLOR_RED_BACKGROUND)));
        // setBackground is missing on older platform levels, where the call throws
        // NoSuchMethodError and the older setBackgroundDrawable applies the same drawable.
        try {
        	close.setBackground(sld2);
        } catch(NoSuchMethodError exc) {
        	close.setBackgroundDrawable(sld2);
        }
    	close.setOnClickListener(new CloseClickListener(this, owner));
    	relativeLayout.addView(close, closeLP);
        
        ScrollView mainScroller = new ScrollView(context);
        // Over-scroll is turned off where the platform has the method; the oldest levels throw
        // NoSuchMethodError, which is ignored.
        try {
        	mainScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (java.lang.NoSuchMethodError exc) {
        	// ignored where the method is unavailable
        }
        mainScroller.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        RelativeLayout.LayoutParams mainScrollerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The scroller fills everything below the close bar, so only the body column scrolls while
        // the logo strip and close bar stay fixed.
        mainScrollerLP.addRule(RelativeLayout.BELOW, close.getId());
        mainScroller.setPadding(0, 0, 0, (int) DeviceUtils.dpToPxFloat(5f, context));
        // A zero fading-edge length removes the fade at the scroll ends.
        mainScroller.setFadingEdgeLength(0);
        relativeLayout.addView(mainScroller, mainScrollerLP);
        
        // Single child of the scroller; it holds the whole body column from the title down to the
        // refresh button.
        RelativeLayout rLayout = new RelativeLayout(context);
        rLayout.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        mainScroller.addView(rLayout, new LayoutParams( LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(6f, context), 0, (int) DeviceUtils.dpToPxFloat(9f, context));
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.addRule(RelativeLayout.BELOW, close.getId());
        int paddingTitle = (int) DeviceUtils.dpToPxFloat(8f, context);
        title.setPadding(paddingTitle, paddingTitle, paddingTitle, (int) DeviceUtils.dpToPxFloat(4f, context));
        title.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_TITLE));
        title.setText(this.owner.listener.getSurvey().settings.labels.competitionName);
        title.setTextColor(Color.parseColor(COLOR_TEXT_WHITE));
        title.setTextSize(COMPLEX_UNIT_SP, 12f);
        title.setGravity(Gravity.CENTER);
        title.setId(2);
        rLayout.addView(title, titleLayoutParams);
        
        // The banner box is full width, a fixed 150 dp tall and 3 dp under the title; FIT_XY below
        // stretches any picture to exactly this box.
        LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) DeviceUtils.dpToPxFloat(150f, context));
        bgLayoutParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(3f, context), 0, 0);
        bgLayoutParams.addRule(BELOW, title.getId());
        
        
        // The URL is used only when no bitmap is cached under AWARD.
        String bgImgURL = this.owner.listener.getSurvey().settings.labels.award.imageUrl;
        Bitmap bgImg = (Bitmap)this.owner.listener.getSurvey().settings.images.get(AwardBannerType.AWARD);
        
        ImageView banner = new ImageView(context);
		// A cached banner bitmap is shown at once; otherwise an ImageDownloadTask is started with
		// the URL and given this view, so the picture comes from that task.
		if(bgImg != null) {
			banner.setImageBitmap(bgImg);
		} else {
			new ImageDownloadTask(bgImgURL).execute(new ImageView[] {banner});
		}
        
        // The banner is stored on the owner so code holding the Award can reach it after
        // construction; its id 3 is what the submit button anchors to.
        owner.imageView = banner;
        owner.imageView.setId(3);
        owner.imageView.setScaleType(ScaleType.FIT_XY);
        rLayout.addView(owner.imageView, bgLayoutParams);
        
        Button submit = new Button(context);
        RelativeLayout.LayoutParams submitLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        submitLayoutParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(20f, context), 0, (int) DeviceUtils.dpToPxFloat(14f, context));
        submitLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        submitLayoutParams.addRule(RelativeLayout.BELOW, owner.imageView.getId());
        // When visible is set, the button reads as submit and the award button follows it;
        // otherwise it reads as continue and the award button is removed.
        if(owner.visible)
        	submit.setText(LocalizedStrings.getInstance().getSubmitText());
        else
        	submit.setText(LocalizedStrings.getInstance().getContinueText());
        // The label colour comes from design.buttonTextColor; any failure while reaching it gives
        // white.
        try {
        	submit.setTextColor(this.owner.listener.getSurvey().settings.design.buttonTextColor);
        } catch(Exception exc) {
        	submit.setTextColor(Color.parseColor(COLOR_TEXT_WHITE));
        }
        submit.setTextSize(COMPLEX_UNIT_SP, 17);
        submit.setGravity(Gravity.CENTER);
        submit.setTypeface(Typeface.DEFAULT_BOLD);
        submit.setId(54);
        submit.setPadding((int) DeviceUtils.dpToPxFloat(20f, context) + padding, padding,
        		(int) DeviceUtils.dpToPxFloat(20f, context) + padding, padding);
        
        StateListDrawable sld = new StateListDrawable();
		
		int colorMain; 
		int colorMainSel; 
		// Both colours are read before any state is added, so a failed read leaves the drawable
		// empty and the catch adds the red pair instead, again with pressed first.
		try{
			colorMain = this.owner.listener.getSurvey().settings.design.color;
				colorMainSel = this.owner.listener.getSurvey().settings.design.selectedColor;
			
			sld.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(colorMainSel));
			sld.addState(StateSet.WILD_CARD,
					new ColorDrawable(colorMain));
			
		} catch(Exception exc) {
			sld.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(Color.parseColor(COLOR_RED_FEEDBACK)));
			sld.addState(StateSet.WILD_CARD,
					new ColorDrawable(Color.parseColor(COLOR_RED)));
		}
		
		try {
        	submit.setBackground(sld);
        } catch(NoSuchMethodError exc) {
        	submit.setBackgroundDrawable(sld);
        }
		
        submit.setOnClickListener(new SubmitClickListener(this, owner));
        rLayout.addView(submit, submitLayoutParams);
        
        Button awardBtn = new Button(context);
        RelativeLayout.LayoutParams awardBtnLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, (int) DeviceUtils.dpToPxFloat(26f, context));
        awardBtnLayoutParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(2f, context), 0, 0);
        awardBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// The award button is anchored under submit only when visible; otherwise it ends up GONE,
    	// so it takes no space and its position does not matter.
    	if(owner.visible)
    		awardBtnLayoutParams.addRule(RelativeLayout.BELOW, submit.getId());
        awardBtn.setText(LocalizedStrings.getInstance().getAwardButtonText());
        awardBtn.setTextColor(Color.parseColor(COLOR_TEXT_GREY));
        awardBtn.setTextSize(COMPLEX_UNIT_SP, 12f);
        awardBtn.setGravity(Gravity.CENTER);
        awardBtn.setTypeface(Typeface.DEFAULT_BOLD);
        awardBtn.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        awardBtn.setId(59);
		
        // With 1 dp padding, each side gets the 18 dp conversion plus the 1 dp one, each truncated
        // to int on its own.
        int padding2 = (int) DeviceUtils.dpToPxFloat(1f, context);
        
        awardBtn.setPadding((int) DeviceUtils.dpToPxFloat(18f, context) + padding2, padding2,
        		(int) DeviceUtils.dpToPxFloat(18f, context) + padding2, padding2);
        
        StateListDrawable sldBtn = new StateListDrawable();
        sldBtn.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(COLOR_BACKGROUND_AWARD_BTN_PRESSED)));
        sldBtn.addState(StateSet.WILD_CARD,
                new ColorDrawable(Color.parseColor(COLOR_BACKGROUND_AWARD_BTN)));
		try {
			awardBtn.setBackground(sldBtn);
        } catch(NoSuchMethodError exc) {
        	awardBtn.setBackgroundDrawable(sldBtn);
        }
        // Only the last visibility call counts, so a hidden award button ends up GONE and the
        // caption is anchored to submit instead.
        if(owner.visible)
        	awardBtn.setVisibility(View.VISIBLE);
        else {
        	awardBtn.setVisibility(View.INVISIBLE);
        	awardBtn.setVisibility(View.GONE);
        }
        awardBtn.setOnClickListener(new AwardClickListener(this, owner));
        
            rLayout.addView(awardBtn, awardBtnLayoutParams);
            
        TextView caption = new TextView(context);
        RelativeLayout.LayoutParams captionLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        captionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        captionLayoutParams.setMargins(0, (int) DeviceUtils.dpToPxFloat(10f, context), 0, 0);
        captionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The caption follows whichever button is laid out: the award button when visible, submit
        // otherwise, so the removed button leaves no gap.
        if(owner.visible)
			captionLayoutParams.addRule(RelativeLayout.BELOW, awardBtn.getId());
		else
			captionLayoutParams.addRule(RelativeLayout.BELOW, submit.getId());
    	caption.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
    	caption.setText(LocalizedStrings.getInstance().getCaptionText());
    	caption.setId(56);
    	caption.setTextColor(Color.parseColor(COLOR_TEXT_GREY2));
    	caption.setTextSize(COMPLEX_UNIT_SP, 9f);
    	caption.setGravity(Gravity.CENTER);
        rLayout.addView(caption, captionLayoutParams);
        
        // A horizontal row holding the terms prompt text followed by the terms link, centred and
        // placed under the caption.
        LinearLayout points = new LinearLayout(context);
        RelativeLayout.LayoutParams pointsLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pointsLayoutParams.addRule(RelativeLayout.BELOW, caption.getId());
        // The 14 dp bottom margin separates the terms row from the refresh button anchored below
        // it.
        pointsLayoutParams.setMargins(0, 0, 0, (int) DeviceUtils.dpToPxFloat(14f, context));
        int padding4 = (int) DeviceUtils.dpToPxFloat(4f, context);
        points.setPadding(padding4, 0, padding4, 0);
        points.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
        points.setOrientation(LinearLayout.HORIZONTAL);
        points.setId(39);
        points.setGravity(Gravity.CENTER_HORIZONTAL);
        rLayout.addView(points, pointsLayoutParams);
        
        TextView termsPrompt = new TextView(context);
    	// 4 dp on the left and 2 dp on the right, so the prompt sits close to the link that
    	// follows it in the row.
    	termsPrompt.setPadding((int) DeviceUtils.dpToPxFloat(4f, context), 0, (int) DeviceUtils.dpToPxFloat(2f, context), 0);
		
		termsPrompt.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
    	termsPrompt.setText(LocalizedStrings.getInstance().getTermsPrompt());
    	termsPrompt.setTextColor(Color.parseColor(COLOR_TEXT_GREY2));
    	termsPrompt.setTextSize(COMPLEX_UNIT_SP, 9f);
    	termsPrompt.setGravity(Gravity.CENTER);
    	termsPrompt.setId(72);
        points.addView(termsPrompt);
    	
    	Button termsLink = new Button(context);
    	RelativeLayout.LayoutParams termsLinkLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) DeviceUtils.dpToPxFloat(18f, context));
    	termsLink.setLayoutParams(termsLinkLP);
    	termsLink.setPadding((int) DeviceUtils.dpToPxFloat(2f, context), 
    			0, (int) DeviceUtils.dpToPxFloat(2f, context), 0);
    	termsLink.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_INVISIBLE));
    	termsLink.setText(LocalizedStrings.getInstance().getTermsLinkText());

    	// The link text uses the design colours as a ColorStateList: pressed gives selectedColor,
    	// and the empty state set matches everything else and gives color. If a read fails,
    	// pressed is white and normal is red.
    	try {
    		int linkColorMain; 
    		int linkColorMainSel; 
        	linkColorMain = this.owner.listener.getSurvey().settings.design.color;
    		linkColorMainSel = this.owner.listener.getSurvey().settings.design.selectedColor;
        	termsLink.setTextColor(new ColorStateList(new int[][]{
        		    new int[]{android.R.attr.state_pressed},
        		    new int[]{}
        		},  new int[] {linkColorMainSel, linkColorMain}));
        } catch(Exception exc) {
        	termsLink.setTextColor(new ColorStateList(new int[][]{
        		    new int[]{android.R.attr.state_pressed},
        		    new int[]{}
        		},  new int[] {Color.parseColor(COLOR_TEXT_WHITE), Color.parseColor(COLOR_RED)}));
        }
    	
    	termsLink.setTextSize(COMPLEX_UNIT_SP, 9f);
    	termsLink.setTypeface(Typeface.DEFAULT_BOLD);
    	termsLink.setGravity(Gravity.CENTER);
    	termsLink.setId(32);
    	// InfoClickListener is built from the owner's listener with true; the terms link is the
    	// only view on this screen that uses it.
    	termsLink.setOnClickListener(new InfoClickListener(owner.listener, true));
    	points.addView(termsLink);

    	// Builds the screen again, which downloads the award's picture again.
    	Button reload = new Button(context);
    	RelativeLayout.LayoutParams reloadLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// Refresh sits last in the column, under the terms row; its RefreshClickListener only
    	// calls refresh on the owner's listener.
    	reloadLP.addRule(RelativeLayout.BELOW, points.getId());
    	reloadLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	reload.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_AWARD_BTN));
    	reload.setText(LocalizedStrings.getInstance().getRefreshButtonText());
    	reload.setTextColor(Color.parseColor(COLOR_TEXT_GREY));
    	reload.setTextSize(COMPLEX_UNIT_SP, 9f);
    	reload.setOnClickListener(new RefreshClickListener(this, owner));
    	rLayout.addView(reload, reloadLP);
    	
    	// The inner container fills this view and puts the dark background under the transparent
    	// child views.
    	RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayout.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_HEADER));
        addView(relativeLayout, backLP);
    	
	}
	
	/**
	 * Package-visible entry; the byte only selects this overload over the private constructor and
	 * is ignored.
	 */
	CompletionView(Award owner, Context context, byte unused) {
		this(owner, context);
	}
	
}
