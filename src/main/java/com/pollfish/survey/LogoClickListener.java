/*
 * Click listener for the intro screen's button that calls setExpanded(true) on the AwardListener
 * behind its LogoHeaderBuilder.
 */
package com.pollfish.survey;

import android.view.View;

final class LogoClickListener implements View.OnClickListener {
	final LogoHeaderBuilder host;
	
	LogoClickListener(LogoHeaderBuilder host) {
		this.host = host;
	}

	public final void onClick(View v) {
		host.host.setExpanded(true);
	}
}
