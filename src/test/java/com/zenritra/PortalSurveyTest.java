package com.zenritra;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pollfish.standin.SurveyServiceStandIn;
import com.torvaren.View.R;
import com.zenritra.controller.InfinitWebViewInterface;
import com.zenritra.view.InfinitWebViewActivity;

import org.junit.Test;

/** The portal web view starts the survey SDK; the page's ad button opens a survey received. */
public class PortalSurveyTest extends PortalTestBase {

	@Test
	public void pageOpensTheSurveyReceived() throws Exception {
		SurveyServiceStandIn service = new SurveyServiceStandIn();
		// The property is set before the web view opens and cleared in finally, so later tests
		// never reach a stopped service.
		System.setProperty("survey.service.url", service.url());
		try {
			InfinitWebViewActivity activity = openWebView(1);
			// the web view hides the indicator of the survey it receives, which the service hears of
			await(() -> service.requests().stream().anyMatch(r -> "set/survey/hidden".equals(r.get("path"))));
			InfinitWebViewInterface page = (InfinitWebViewInterface) shadowOf(
					(WebView) activity.findViewById(R.id.zenritra_webview)).getJavascriptInterface("InfinitAPI");
			page.launchAd();
			await(() -> shows(activity.getWindow().getDecorView(), "TAKE THE SURVEY"));
		} finally {
			service.stop();
			System.clearProperty("survey.service.url");
		}
	}

	/**
	 * Searches depth first for a shown TextView whose text is exactly the given string. Views that
	 * are not groups skip the loop.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
