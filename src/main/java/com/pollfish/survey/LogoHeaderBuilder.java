/*
 * Rebuilds the host AwardListener's content from scratch. It clears the host's views, creates a
 * new root stored in host.root, and stacks a 48dp header bar, a take-survey button and a scroll
 * area that fills the rest. The header logo, the welcome text color and the credit count come from
 * the host's survey config, each with a fixed fallback. The button's LogoClickListener expands the
 * host, and the info icon gets an InfoClickListener.
 */
package com.pollfish.survey;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.constants.AwardBannerType;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.images.ImageLoader;
import com.pollfish.strings.LocalizedStrings;

/**
 * Replaces the host's content with the intro screen: a logo header with the info icon, a
 * take-survey button, and a scrolling welcome and points text.
 */
final class LogoHeaderBuilder implements Runnable {
    
	final AwardListener host;

    LogoHeaderBuilder(AwardListener host) {
		this.host = host;
	}

	public final void run() {
        // Clears the old screen first so repeated runs don't stack layouts; host.root is then
        // replaced, and any view held from the previous root is detached.
        host.removeAllViewsInLayout();

        host.root = new RelativeLayout(host.context);

        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootParams.addRule(ALIGN_PARENT_TOP);
        host.root.setBackgroundColor(Color.parseColor("#232323"));

        host.addView(host.root, rootParams);

        RelativeLayout headerBar = new RelativeLayout(host.context);
        LayoutParams headerBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) DeviceUtils
                .dpToPxFloat(48f, host.context));
        
        headerBarParams.addRule(ALIGN_PARENT_TOP);
        headerBar.setBackgroundColor(0);
        // Ids are set so that RelativeLayout rules can refer to these views. The button is placed
        // BELOW this bar by id.
        headerBar.setId(101);
        host.root.addView(headerBar, headerBarParams);
        ImageView headerLogo = new ImageView(host.context);
        LayoutParams headerLogoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerLogoParams.addRule(ALIGN_PARENT_TOP);
        headerLogo.setBackgroundColor(Color.parseColor("#00000000"));
        headerLogo.setScaleType(ScaleType.FIT_XY);
        headerLogo.setId(100);

        // The custom logo is used only when design.customLogo is on and the config holds a LOGO
        // image; otherwise the bundled header logo is loaded.
        if (host.survey.getConfig().design.customLogo && host.survey.getConfig().images.get(AwardBannerType.LOGO) != null) {
            headerLogo.setImageBitmap((Bitmap) host.survey.getConfig().images.get(AwardBannerType.LOGO));
        } else {
            headerLogo.setImageBitmap(ImageLoader.loadHeadLogo(host.context));
        }

        headerBar.addView(headerLogo, headerLogoParams);
        // The info icon is a 48dp square with no rules, so it sits at the bar's top-left, drawn
        // over the logo because it is added after it.
        CloseButton info = new CloseButton(host.context);
        info.setOnClickListener(new InfoClickListener(host, false));
        int infoSize = (int) DeviceUtils.dpToPxFloat(48f, host.context);
        headerBar.addView(info, new LayoutParams(infoSize, infoSize));

        Button button = new Button(host.context);
        LayoutParams take_survey_button_params = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) DeviceUtils.dpToPxFloat(50f, host.context));
        // Placed under the header bar by id, full width, with a 50dp gap above.
        take_survey_button_params.addRule(BELOW, headerBar.getId());
        take_survey_button_params.addRule(CENTER_HORIZONTAL);
        take_survey_button_params.setMargins(0, (int) DeviceUtils.dpToPxFloat(50f, host.context), 0, 0);
        button.setText(LocalizedStrings.getInstance().getTakeSurveyText());
        button.setTextColor(Color.parseColor("#FFFFFFFF"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.parseColor("#00000000"));
        button.setId(27);
        int padding = (int) DeviceUtils.dpToPxFloat(8f, host.context);
        // Horizontal padding is 8dp plus 20dp; vertical padding is 8dp.
        button.setPadding(padding + (int) DeviceUtils.dpToPxFloat(20f, host.context), padding, padding + (int) DeviceUtils.dpToPxFloat(20f, host.context), padding);
        StateListDrawable bg = new StateListDrawable();
        // The pressed entry is added before the wildcard because StateListDrawable uses the first
        // entry that matches; in reverse order the pressed color would never show.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#070707")));
        bg.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#2b2a26")));
        // setBackground is absent on older platform levels, so the NoSuchMethodError fallback uses
        // the older setBackgroundDrawable.
        try {
            button.setBackground(bg);
        } catch (NoSuchMethodError ne) {
            button.setBackgroundDrawable(bg);
        }
        button.setOnClickListener(new LogoClickListener(this));
        host.root.addView(button, take_survey_button_params);
        ScrollView prevscrollView = new ScrollView(host.context);

        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollViewParams.addRule(ALIGN_PARENT_BOTTOM);
        // Held between the button and the bottom edge, so the scroll view takes the remaining
        // height.
        scrollViewParams.addRule(BELOW, button.getId());
        prevscrollView.setId(62);
        prevscrollView.setBackgroundColor(Color.parseColor("#FF232323"));
        try {
            // An error here on platforms without this method is ignored; scrolling works without
            // it.
            prevscrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodError nse) {

        }
        host.root.addView(prevscrollView, scrollViewParams);
        LinearLayout surveyScrollContent = new LinearLayout(host.context);

        LayoutParams scrollRootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surveyScrollContent.setBackgroundColor(Color.parseColor("#00000000"));
        surveyScrollContent.setOrientation(LinearLayout.VERTICAL);
        prevscrollView.addView(surveyScrollContent, scrollRootParams);

        TextView welcomeText = new TextView(host.context);
        LayoutParams welcomeTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        welcomeText.setPadding((int) DeviceUtils.dpToPxFloat(14f, host.context), (int) DeviceUtils.dpToPxFloat(
                17f, host.context), (int) DeviceUtils.dpToPxFloat(14f, host.context), (int) DeviceUtils
                .dpToPxFloat(3f, host.context));
        welcomeText.setBackgroundColor(Color.parseColor("#00000000"));
        welcomeText.setText(LocalizedStrings.getInstance().getWelcomeText());
        // Falls back to a fixed red if reading the configured color throws.
        try {
            welcomeText.setTextColor(host.survey.getConfig().design.color);
        } catch (Exception ex) {
            welcomeText.setTextColor(Color.parseColor("#f54045"));
        }
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        welcomeText.setId(67);
        surveyScrollContent.addView(welcomeText, welcomeTextParams);

        TextView pointsText = new TextView(host.context);
        pointsText.setPadding((int) DeviceUtils.dpToPxFloat(14f, host.context), (int) DeviceUtils.dpToPxFloat(
                17f, host.context), (int) DeviceUtils.dpToPxFloat(14f, host.context), (int) DeviceUtils
                .dpToPxFloat(3f, host.context));
        pointsText.setBackgroundColor(Color.parseColor("#00000000"));
        // The points text is built from the survey's credit value.
        pointsText.setText(LocalizedStrings.getInstance().getPointsText(host.survey.getCredits()));
        pointsText.setTextColor(Color.parseColor("#FFFFFFFF"));
        pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        pointsText.setId(3);
        surveyScrollContent.addView(pointsText, welcomeTextParams);
    }
}
