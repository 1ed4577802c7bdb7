/*
 * Adds the question container to the scroll view on the first global layout, when the scroll
 * view's height is known. containerAttached stops later layout passes from adding it a second
 * time.
 */
package com.pollfish.survey;

import android.graphics.Color;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.pollfish.overlay.DeviceUtils;

final class SurveyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final AwardListener host;

	SurveyLayoutListener(AwardListener host) {
		this.host = host;
	}

	public final void onGlobalLayout() {
		if (!host.containerAttached) {
			host.containerAttached = true;
			host.questionContainer.setBackgroundColor(Color.parseColor("#E5EBEB"));

			RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			footerParams.addRule(RelativeLayout.BELOW, host.header.getId());
			footerParams.addRule(RelativeLayout.ABOVE, host.footerBar.getId());

			host.questionContainer.setPadding(0, 0, 0, DeviceUtils.dpToPx(5, host.context));

			// Minimum height is the scroll height less 5dp; at density 2, a scroll height of 800
			// px gives 790.
			host.questionContainer.setMinimumHeight(host.scrollView.getHeight() - DeviceUtils.dpToPx(5, host.context));

			host.scrollView.addView(host.questionContainer, footerParams);
		}
	}
}
