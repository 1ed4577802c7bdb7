/*
 * Click listener whose onClick does nothing; it stores the footer view and controller it was built
 * with but never reads them.
 */
package com.pollfish.survey;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener
{

	final SurveyFooterView host;
	final SurveyController controller;

	EmptyClickListener (SurveyFooterView host, SurveyController controller)
	{
		this.host = host;
		this.controller = controller;
	}

	@Override
	public final void onClick (View v)
	{

	}
}
