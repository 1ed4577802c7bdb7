package com.pollfish.survey;

import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

import com.pollfish.network.InfoClickedTask;
import com.pollfish.overlay.DeviceUtils;

/**
 * The header's info icon reports the click to the service and shows the survey's info over the
 * panel; the completion screen's terms link shows the survey's terms.
 */
public final class InfoClickListener implements View.OnClickListener {
	final AwardListener panel;
	final boolean termsOnly;

	public InfoClickListener(AwardListener panel, boolean termsOnly) {
		this.panel = panel;
		this.termsOnly = termsOnly;
	}

	public final void onClick(View v) {
		// Only the info icon reports the click. The terms link just shows the view.
		if (!termsOnly) {
			new InfoClickedTask(DeviceUtils.getMacAddress(panel.activity), panel.survey.getSurveyId(), panel.debug,
					DeviceUtils.getPref(panel.activity, "API_KEY")).execute();
		}
		// Added over the panel's other children, filling it. Each click adds another view.
		panel.addView(new SurveyInfoView(panel, termsOnly), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
}
