package com.pollfish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.standin.SurveyServiceStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A survey reaches the game: the SDK started, shown and hidden as the portal web view does it. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

	/** Calls the SDK back as the portal web view does: hides the indicator, shows on demand. */
	public static class Host extends Activity implements PollfishSurveyReceivedListener,
			PollfishOpenedListener, PollfishSurveyCompletedListener {
		/**
		 * Set by the SDK's callbacks on the main looper; tests read them through await, which
		 * idles that looper.
		 */
		boolean received, opened;

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(new FrameLayout(this));
		}

		/**
		 * Hiding on receipt is what takes the indicator away in the first test.
		 */
		public void onPollfishSurveyReceived() {
			PollFish.hide();
			received = true;
		}

		public void onPollfishOpened() {
			PollFish.hide();
			opened = true;
		}

		public void onPollfishSurveyCompleted() {
		}
	}

	SurveyServiceStandIn service;

	@Before
	public void startService() throws Exception {
		service = new SurveyServiceStandIn();
		// Points the SDK at this test's own service.
		System.setProperty("survey.service.url", service.url());
	}

	@After
	public void stopService() {
		service.stop();
		// Cleared so that a later test does not reach a service that has stopped.
		System.clearProperty("survey.service.url");
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms each, about 10 s. The main looper is idled every round so
		// that callbacks posted to it can run. The final check fails the test if the condition
		// never held.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** The endpoints asked, leaving out the events (set/...) that the open panel reports. */
	List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (Map<String, String> r : service.requests()) {
			// Events are filtered out, so the lists asserted below hold only the requests the SDK
			// makes on its own.
			if (!r.get("path").startsWith("set/")) {
				paths.add(r.get("path"));
			}
		}
		return paths;
	}

	/** The status the service gave to the last request to path, null while none was answered. */
	String status(String path) {
		String status = null;
		for (Map<String, String> r : service.requests()) {
			// Later requests overwrite earlier ones, so the last request to the path decides.
			if (path.equals(r.get("path"))) {
				status = r.get("status");
			}
		}
		return status;
	}

	/** How many requests to path the service has answered. */
	int answered(String path) {
		int n = 0;
		for (Map<String, String> r : service.requests()) {
			// A request whose status is still null has not been answered yet and is not counted.
			if (path.equals(r.get("path")) && r.get("status") != null) {
				n++;
			}
		}
		return n;
	}

	static View findText(View v, String text) {
		// Hidden views never match, so text on a panel that is gone is not found.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void surveyIsReceivedShownAndIndicatorHidden() throws Exception {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		await(() -> host.received);

		assertEquals("game-key", DeviceUtils.getPref(host, "API_KEY"));
		// The order matters: registration comes first, and the survey is asked for only after the
		// awards.
		assertEquals(List.of("register", "get/awards", "get/survey"), paths());
		// Index 2 is the get/survey request, as the assertion above shows.
		assertEquals("game-key", service.requests().get(2).get("api_key"));
		ViewGroup overlay = (ViewGroup) host.getWindow().getDecorView().findViewWithTag(11532);
		assertTrue(overlay.isShown());
		assertFalse(host.opened);
		// The indicator stands at the corner given to init; the host's hide() has taken it away.
		View indicator = overlay.getChildAt(1);
		int[] rules = ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(View.GONE, indicator.getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) indicator).getDrawable()).getBitmap());
		// The hide reaches the service later, so it is awaited instead of being checked at once.
		await(() -> answered("set/survey/hidden") == 1);

		PollFish.show();
		shadowOf(getMainLooper()).idle();
		assertTrue(host.opened);
		// The host hides the indicator when the survey opens; the panel stays, and its survey starts.
		findText(overlay, "TAKE THE SURVEY").performClick();
		// Five 100 ms steps of the looper's clock let work posted with delays up to 0.5 s run.
		for (int i = 0; i < 5; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertNotNull(findText(overlay, "Do you watch the European championship?"));
		await(() -> answered("set/survey/viewed") == 1);
	}

	@Test
	public void savedAnswersAreSentFirstThenTheNextSurveyIsAskedFor() throws Exception {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Records are separated by | and fields by :. Both records belong to survey 41.
		DeviceUtils.putPref(host, "QUEUE", "1:41:0:11:1700000000|3:41:0:31,33:1700000005");
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		await(() -> status("get/survey") != null);
		// The pause and idle give a stray received callback time to arrive, so the assertFalse
		// below has meaning.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();

		// The saved answers are sent before registration starts.
		assertEquals(List.of("save/multi/answers", "register", "get/awards", "get/survey"), paths());
		assertEquals("204", status("get/survey"));
		Map<String, String> sent = service.requests().get(0);
		assertEquals("41", sent.get("s_id"));
		JSONArray qa = new JSONArray(sent.get("qa_json"));
		assertEquals(2, qa.length());
		// After it is sent, the queue is left empty.
		assertEquals("", DeviceUtils.getPref(host, "QUEUE"));
		// Survey 41 is answered: the service has no survey for the device (204) and none arrives.
		assertFalse(host.received);
	}

	@Test
	public void registrationThatCannotBeSentEndsQuietly() throws Exception {
		// The service's address given without its scheme: the registration cannot build its request.
		System.setProperty("survey.service.url", service.url().substring("http://".length()));
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		shadowOf(getMainLooper()).idle();
		final boolean[] done = new boolean[1];
		// The serial executor runs tasks in order, so done turns true only after every task queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		await(() -> done[0]);
		shadowOf(getMainLooper()).idle();

		assertTrue(service.requests().isEmpty());
		assertFalse(host.received);
	}

	@Test
	public void wonAwardIsDeliveredInsteadOfASurvey() throws Exception {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		// The service's award file names this device as a winner.
		WifiManager wifi = (WifiManager) host.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("award-winner-device");
		PollFish.init(host, "game-key", Position.BOTTOM_LEFT, 0);
		shadowOf(getMainLooper()).idle();
		final ViewGroup overlay = (ViewGroup) host.getWindow().getDecorView().findViewWithTag(11532);
		await(() -> overlay.getChildCount() == 2);

		// No get/survey request follows: the award is shown in place of a survey.
		assertEquals(List.of("register", "get/awards"), paths());
		assertFalse(host.received);
		PollFish.show();
		shadowOf(getMainLooper()).idle();
		assertTrue(host.opened);
	}

	@Test
	public void initAgainUnwrapsTheEarlierOverlay() throws Exception {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		shadowOf(getMainLooper()).idle();
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		// Both wraps asked for a survey; the one on screen got it, and the host hid its indicator.
		await(() -> answered("get/survey") == 2 && answered("set/survey/hidden") >= 1);

		// One wrapper frame above the host's content: the second init undid the first wrap.
		int wrappers = 0;
		// Walks from the content view up to the top, counting parents that carry the wrapper tag.
		for (View v = host.findViewById(android.R.id.content); v.getParent() instanceof View; v = (View) v.getParent()) {
			if (Integer.valueOf(11530).equals(((View) v.getParent()).getTag())) {
				wrappers++;
			}
		}
		assertEquals(1, wrappers);
	}

	@Test
	public void aSavedAnswerWithoutItsTimeIsLeftOutAndTheOthersAreSent() throws Exception {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		// The first record has four fields: it is left out, the second one goes.
		DeviceUtils.putPref(host, "QUEUE", "1:41:0:11|3:41:0:31,33:1700000005");
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		// Only one request carries the remaining record.
		await(() -> answered("save/multi/answers") == 1);
		assertEquals(1, new JSONArray(service.requests().get(0).get("qa_json")).length());
	}

	@Test
	@Config(qualifiers = "land")
	public void overlayWrapsTheCurrentActivityInLandscape() throws Exception {
		// A first activity, then another one in its place.
		for (int i = 0; i < 2; i++) {
			Host host = Robolectric.buildActivity(Host.class).setup().get();
			PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
			shadowOf(getMainLooper()).idle();
			assertNotNull(host.getWindow().getDecorView().findViewWithTag(11532));
		}
	}
}
