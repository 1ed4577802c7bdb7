package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.SurveyListener;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.overlay.OverlayPoster;
import com.pollfish.ui.PollfishController;

/** The survey SDK's entry point. */
public class PollFish {

	// The activity whose content the last init wrapped.
	static Activity activity;

	/**
	 * Keeps the key for the tasks and wraps the activity's content with a controller, which then
	 * sends saved answers, registers the device and asks for a survey. The host hears of the survey
	 * through the Pollfish*Listener interfaces it implements.
	 */
	public static void init(Activity activity, String apiKey, Position position, int padding) {
		// show and hide find the controller through this field, so a later init replaces the one
		// they reach.
		PollFish.activity = activity;
		// The panel and its tasks read the key back under this same "API_KEY" name.
		DeviceUtils.putPref(activity, "API_KEY", apiKey);
		new OverlayPoster(activity, position, padding, false, new HostListener(activity));
	}

	/** Opens the survey received, if there is one. Callable from any thread. */
	public static void show() {
		final PollfishController controller = controller();
		if (controller != null) {
			// The controller is a view, so it is touched only on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					controller.open();
				}
			});
		}
	}

	/** Takes the survey's indicator away. Callable from any thread. */
	public static void hide() {
		final PollfishController controller = controller();
		if (controller != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					controller.hideIndicator();
				}
			});
		}
	}

	// The controller carries the tag that OverlayAttacher gives it.
	private static PollfishController controller() {
		// Before any init this is null, so show and hide do nothing.
		if (activity == null) {
			return null;
		}
		// 11532 must match the tag OverlayAttacher sets. If another view in the window has this
		// tag and comes first, the cast throws ClassCastException.
		return (PollfishController) activity.getWindow().getDecorView().findViewWithTag(11532);
	}

	/** Hands the controller's news on to the listener interfaces the host implements. */
	private static final class HostListener implements SurveyListener {
		final Activity host;

		HostListener(Activity host) {
			this.host = host;
		}

		public void onPollfishSurveyReceived() {
			// Each callback reaches the host only when its activity implements that interface;
			// otherwise it is dropped.
			if (host instanceof PollfishSurveyReceivedListener) {
				((PollfishSurveyReceivedListener) host).onPollfishSurveyReceived();
			}
		}

		public void onPollfishOpened() {
			if (host instanceof PollfishOpenedListener) {
				((PollfishOpenedListener) host).onPollfishOpened();
			}
		}

		public void onPollfishSurveyCompleted() {
			if (host instanceof PollfishSurveyCompletedListener) {
				((PollfishSurveyCompletedListener) host).onPollfishSurveyCompleted();
			}
		}
	}
}
