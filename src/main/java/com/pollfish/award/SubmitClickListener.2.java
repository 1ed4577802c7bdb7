package com.pollfish.award;

import android.view.View;

import com.pollfish.network.CompetitionAcceptedTask;
import com.pollfish.overlay.DeviceUtils;

/**
 * Submit handler. In visible mode it first reports acceptance in the background, then closes if
 * the survey is completed, or opens it again otherwise.
 */
final class SubmitClickListener implements View.OnClickListener {
	final CompletionView view;
	final Award dialog;
    SubmitClickListener(final CompletionView view, final Award dialog) {
    	this.view = view;
    	this.dialog = dialog;
    }
	@Override
	public final void onClick(View v) {
		if(view.owner.visible)
			new CompetitionAcceptedTask(DeviceUtils.getMacAddress2(view.owner.listener.getActivity()),
					view.owner.listener.getSurvey().settings.surveyId,
					view.owner.listener.isDebug(),
					DeviceUtils.getPref(view.owner.activity, "API_KEY")).execute();
		// This branch runs in both modes; only the network report depends on visible.
		if(view.owner.listener.isCompleted())
            view.owner.listener.close();
		else
            view.owner.listener.open();
	}
	
}
