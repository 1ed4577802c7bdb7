/*
 * Handles the award button on the completion screen. A click starts a SurveyClosedTask with the
 * device MAC address, the survey id, the debug flag and the stored API_KEY preference. It then
 * calls the completion listener if one is set, and finally dismisses through the owner's listener
 * with true.
 */
package com.pollfish.award;

import android.view.View;

import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.network.SurveyClosedTask;
import com.pollfish.overlay.DeviceUtils;

final class AwardClickListener implements View.OnClickListener {
	final CompletionView view;
	final Award dialog;
	AwardClickListener(final CompletionView view, final Award dialog) {
		this.view = view;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		(new SurveyClosedTask(DeviceUtils.getMacAddress(view.owner.listener.getActivity()),
				view.owner.listener.getSurvey().settings.surveyId,
				view.owner.listener.isDebug(),
				DeviceUtils.getPref(view.owner.activity, "API_KEY"))).execute();
		PollfishSurveyCompletedListener listener = view.owner.listener.getCompletionListener();
		// The completion callback is optional; a null listener only skips the notification, and
		// the dismiss still runs.
		if (listener != null) {
			listener.onPollfishSurveyCompleted();
		}
		view.owner.listener.dismiss(true);
	}

}
