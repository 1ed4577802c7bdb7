/*
 * Click listener that calls display(true) on the host AwardListener when its view is tapped.
 */
package com.pollfish.survey;

import android.view.View;

final class SurveyClickListener implements View.OnClickListener {
    final AwardListener host;

    SurveyClickListener(AwardListener host) {
        this.host = host;
    }

    public final void onClick(View view) {
        host.display(true);
    }
}
