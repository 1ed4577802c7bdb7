/*
 * Forwards taps on the footer's action button to the manager's onActionButtonClicked, reached
 * through the host footer's controller rather than the stored controller field.
 */
package com.pollfish.survey;

import android.view.View;

final class SurveyButtonClickListener implements View.OnClickListener
{


	final SurveyFooterView host;
	final SurveyController controller;


	SurveyButtonClickListener (SurveyFooterView host, SurveyController controller)
	{
		this.host = host;
		this.controller = controller;
	}

	@Override
	public final void onClick (View v)
	{
		host.controller.manager.onActionButtonClicked();
	}
}
