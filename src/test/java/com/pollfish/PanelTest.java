/*
 * Drives the survey SDK inside Robolectric against a local survey service whose address reaches
 * the SDK through the "survey.service.url" system property. openSurvey builds the Host activity,
 * initialises the SDK, waits for the received callback, looks up the overlay and shows the intro.
 * The tests then tap texts found by walking the overlay's view tree. The await helper interleaves
 * main-looper time with real sleeps, so both posted UI work and network threads move forward.
 * Tests check the SDK's side effects through the service's recorded requests, filtered by path,
 * and through the Host's callback flags.
 */
package com.pollfish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.pollfish.network.ImageDownloadTask;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.standin.SurveyServiceStandIn;
import com.pollfish.survey.CheckableTextView;
import com.pollfish.survey.CloseButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Taking a survey in the panel, from the portal's start of the SDK to the award. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/** The host as the portal web view is: it hides the indicator once the survey opens. */
	public static class Host extends Activity implements PollfishSurveyReceivedListener,
			PollfishOpenedListener, PollfishSurveyCompletedListener {
		/**
		 * Set by the SDK's callbacks and polled by await; completed stays false until the draw is
		 * accepted or declined.
		 */
		boolean received, completed;

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			// Gives the window a view hierarchy; openSurvey later finds the overlay by searching
			// from the decor view.
			setContentView(new FrameLayout(this));
		}

		public void onPollfishSurveyReceived() {
			received = true;
		}

		public void onPollfishOpened() {
			// Hiding from inside the opened callback means every test runs with the SDK being
			// hidden while it opens its panel.
			PollFish.hide();
		}

		public void onPollfishSurveyCompleted() {
			completed = true;
		}
	}

	/**
	 * Captured at construction so stop can restore it after the Greek test changes the default;
	 * otherwise later tests in the same JVM would get Greek texts.
	 */
	final Locale locale = Locale.getDefault();
	SurveyServiceStandIn service;
	Host host;
	View overlay;

	@Before
	public void startSdk() throws Exception {
		// A fresh service for each test, so recorded requests start empty; the property must be
		// set before openSurvey calls init.
		service = new SurveyServiceStandIn();
		System.setProperty("survey.service.url", service.url());
	}

	@After
	public void stop() {
		service.stop();
		// Also undoes the unreachable address set by answerIsQueuedWhileTheServiceIsUnreachable,
		// so it cannot leak into later tests.
		System.clearProperty("survey.service.url");
		Locale.setDefault(locale);
	}

	void openSurvey() throws Exception {
		// Order matters: init needs a set-up activity, the overlay exists only once a survey is
		// received, and show must come after that lookup.
		host = Robolectric.buildActivity(Host.class).setup().get();
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		await(() -> host.received);
		// Every find call searches from this field, so it must be set before any helper that taps
		// or looks up text.
		overlay = host.getWindow().getDecorView().findViewWithTag(11532);
		PollFish.show();
		// Accepts the intro button in English or Greek so the Greek-locale test can share this
		// helper.
		await(() -> find("TAKE THE SURVEY") != null || find("ΣΥΝΕΧΕΙΑ") != null);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// At most 300 rounds; each advances the paused main looper by 20 ms of virtual time and
		// sleeps 10 ms of real time, about 6 s of looper time in all.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// The condition is checked again after the loop, so a condition first met in the last
		// round still passes; otherwise the test fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	/** The shown view with this text: a text view, or an option of a choice view. */
	View find(String text) {
		return find(overlay, text);
	}

	/**
	 * Depth-first, pre-order and first match wins; a view that is not shown ends the search in its
	 * subtree. TextViews match on their displayed text, and contentEquals also accepts styled
	 * text, while CheckableTextViews match on getName.
	 */
	static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
				|| v instanceof CheckableTextView && text.equals(((CheckableTextView) v).getName())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first shown instance in pre-order; hidden instances are skipped but their
	 * children are still visited.
	 */
	static <T extends View> T findShown(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = findShown(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits until the text is shown, taps it, then idles the looper so work posted by the click
	 * handler runs before the caller's next check.
	 */
	void click(final String text) throws Exception {
		await(() -> find(text) != null);
		find(text).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Sets the checked state directly instead of clicking; the choices are submitted only by the
	 * later DONE tap.
	 */
	void tick(final String option) throws Exception {
		await(() -> find(option) != null);
		((CheckableTextView) find(option)).setChecked(true);
	}

	/**
	 * Keeps the service's order of requests, so index 0 is the first request sent on that path.
	 */
	List<Map<String, String>> sent(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : service.requests()) {
			if (path.equals(r.get("path"))) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * Waits for at least count requests, so extra later sends on the same path do not make it wait
	 * forever.
	 */
	void awaitSent(final String path, final int count) throws Exception {
		await(() -> sent(path).size() >= count);
	}

	/** Answers the stand-in's survey: two choices, one of several, several of several. */
	void answerAll() throws Exception {
		// The intro's footer takes the survey as its button does.
		click("CONTINUE SURVEY");
		// The first answer moves on with a single tap, as does the second; the third question
		// takes several ticks and is submitted by DONE.
		click("Yes");
		click("With friends");
		tick("Spain");
		tick("Poland");
		click("DONE");
		// The draw offer on the completion screen marks the end of the questions.
		await(() -> find("Enter our prize draw") != null);
	}

	@Test
	public void surveyIsTakenQuestionByQuestionAndThePanelClosesAndReopens() throws Exception {
		openSurvey();
		assertNotNull(find("Complete our short survey"));
		assertNotNull(find("CONTINUE SURVEY"));
		// The header bar shows its logo, and the button stands 50 dp below it.
		assertNotNull(((BitmapDrawable) ((ImageView) overlay.findViewById(100)).getDrawable()).getBitmap());
		// Worked example: if the logo's parent ends at 56 px on a density-1.0 screen, 50 dp is 50
		// px, so the button's top must be 106.
		assertEquals(((View) overlay.findViewById(100).getParent()).getBottom() + (int) DeviceUtils.dpToPxFloat(50f, host),
				find("TAKE THE SURVEY").getTop());
		click("TAKE THE SURVEY");
		await(() -> find("Do you watch the European championship?") != null);

		// Closed by a tap on its header's X, the panel opens again where it was, the X no longer pressed.
		CloseButton x = findShown(overlay, CloseButton.class);
		// A real down then up at (1,1) in the button's own coordinates drives its touch handling
		// and pressed state, which performClick would bypass.
		x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(getMainLooper()).idle();
		assertNull(find("Do you watch the European championship?"));
		// The overlay's second child stays visible while the panel is closed; the accepted-draw
		// test checks that it is GONE after completion.
		assertEquals(View.VISIBLE, ((ViewGroup) overlay).getChildAt(1).getVisibility());
		PollFish.show();
		shadowOf(getMainLooper()).idle();
		assertNotNull(find("Do you watch the European championship?"));
		// After reopening, the button's background must be the plain colour, so the pressed look
		// from the touch down does not persist.
		assertEquals(Color.parseColor("#FF232323"), ((ColorDrawable) x.getBackground()).getColor());

		// The two answers stand across the panel's width, both of one size, each wide enough for its text.
		await(() -> find("Yes") != null);
		TextView yes = (TextView) find("Yes"), no = (TextView) find("No");
		assertEquals(yes.getWidth(), no.getWidth());
		assertEquals(yes.getHeight(), no.getHeight());
		int[] left = new int[2], right = new int[2];
		yes.getLocationInWindow(left);
		no.getLocationInWindow(right);
		// Mirrored margins within 1 px, where No's right margin is the overlay width minus No's
		// left and width: an overlay 320 wide with No at 170 and 140 wide gives 10, so Yes must
		// start at 10.
		assertEquals(left[0], overlay.getWidth() - right[0] - no.getWidth(), 1);
		for (TextView answer : new TextView[] { yes, no }) {
			// The width must hold the padding plus the text's single-line desired width, so
			// neither answer wraps.
			assertTrue(answer.getWidth() >= answer.getCompoundPaddingLeft() + answer.getCompoundPaddingRight()
					+ Layout.getDesiredWidth(answer.getText(), answer.getPaint()));
		}
		click("Yes");
		// The answers take the survey's colours; progress counts the three questions of this path.
		assertEquals(Color.parseColor("#DDE6F0"), ((ColorDrawable) yes.getBackground()).getColor());
		await(() -> find("Where do you watch the matches?") != null);
		// After the first answer the counter reads 2 of 3 for the path that "Yes" selects.
		assertNotNull(find("QUESTION PROGRESS 2/3"));
		// One tap takes a single choice.
		click("With friends");
		await(() -> find("Which teams do you follow?") != null);
		tick("Spain");
		tick("Poland");
		click("DONE");
		await(() -> find("Enter our prize draw") != null);

		// One answers request per question, in order; a multi-choice answer joins its ids with
		// commas, in the order the options were ticked.
		awaitSent("save/answers", 3);
		List<Map<String, String>> answers = sent("save/answers");
		assertEquals("1", answers.get(0).get("q_id"));
		assertEquals("11", answers.get(0).get("answer_ids"));
		assertEquals("22", answers.get(1).get("answer_ids"));
		assertEquals("3", answers.get(2).get("q_id"));
		assertEquals("31,33", answers.get(2).get("answer_ids"));
		assertEquals("41", answers.get(2).get("s_id"));
		// Only one viewed request, even though the panel was closed and reopened in between.
		assertEquals(1, sent("set/survey/viewed").size());
	}

	@Test
	public void answerIsQueuedWhileTheServiceIsUnreachable() throws Exception {
		openSurvey();
		click("TAKE THE SURVEY");
		// Changed after the survey opened, so only the later answer goes to port 1 on loopback,
		// where the connection fails.
		System.setProperty("survey.service.url", "http://127.0.0.1:1");
		click("Yes");
		// The failed answer is stored in the QUEUE preference, and the next await shows the survey
		// still advances.
		await(() -> String.valueOf(DeviceUtils.getPref(host, "QUEUE")).startsWith("1:41:7:11:"));
		await(() -> find("Where do you watch the matches?") != null);
	}

	@Test
	public void declinedDrawFinishesTheSurveyAfterTheAwardPictureLoads() throws Exception {
		openSurvey();
		answerAll();
		// The award's picture is downloaded into the completion screen.
		await(() -> findAwardPicture(overlay) != null);
		// Refresh builds the screen again and downloads the picture again.
		final ImageView first = findAwardPicture(overlay);
		// Identity comparison: a new ImageView proves the screen was rebuilt and the picture
		// downloaded again.
		click("REFRESH");
		await(() -> findAwardPicture(overlay) != null && findAwardPicture(overlay) != first);
		// The terms link shows the survey's terms until CLOSE.
		click("Terms & Conditions");
		assertNotNull(find("Your answers are kept anonymous."));
		click("CLOSE");
		assertNull(find("Your answers are kept anonymous."));
		// Opening and closing the terms does not finish the survey.
		assertFalse(host.completed);

		click("NO THANKS");
		awaitSent("set/survey/closed", 1);
		// The closed report carries the same survey id as the answers.
		assertEquals("41", sent("set/survey/closed").get(0).get("s_id"));
		assertTrue(host.completed);
		assertNull(find("Enter our prize draw"));
	}

	@Test
	public void pictureIsDownloadedIntoAnImageViewGivenAlone() throws Exception {
		host = Robolectric.buildActivity(Host.class).setup().get();
		final ImageView picture = new ImageView(host);
		// The task is given the target ImageView alone, without any survey screen around it.
		new ImageDownloadTask(service.url() + "/images/award.png").execute(picture);
		await(() -> picture.getDrawable() != null);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	static ImageView findAwardPicture(View v) {
		// Matches id 3 only once a drawable is set, so callers wait for the download itself;
		// unlike find, visibility is ignored.
		if (v instanceof ImageView && v.getId() == 3 && ((ImageView) v).getDrawable() != null) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = findAwardPicture(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void acceptedDrawIsReportedAndFinishesTheSurvey() throws Exception {
		openSurvey();
		answerAll();
		click("Enter our prize draw");
		awaitSent("set/competition/accepted", 1);
		// Accepting the draw finishes the survey just as declining it does.
		assertTrue(host.completed);
		// The completed survey is not offered again, nor is its indicator.
		PollFish.show();
		shadowOf(getMainLooper()).idle();
		assertNull(find("Enter our prize draw"));
		// The overlay's second child is GONE once the survey is completed.
		assertEquals(View.GONE, ((ViewGroup) overlay).getChildAt(1).getVisibility());
	}

	@Test
	public void wonAwardSendsAValidEmailOnlyAndShowsTheErrorForAnInvalidOne() throws Exception {
		host = Robolectric.buildActivity(Host.class).setup().get();
		// The service's award file names this device as a winner.
		shadowOf(((WifiManager) host.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
				.setMacAddress("award-winner-device");
		PollFish.init(host, "game-key", Position.TOP_RIGHT, 0);
		shadowOf(getMainLooper()).idle();
		overlay = host.getWindow().getDecorView().findViewWithTag(11532);
		// Waits until the overlay holds two children before showing it.
		await(() -> ((ViewGroup) overlay).getChildCount() == 2);
		PollFish.show();
		await(() -> find("You won this week's draw!") != null);
		// The award screen's header button shows a cross.
		assertTrue(findShown(overlay, CloseButton.class).isShowCross());
		EditText email = findShown(overlay, EditText.class);

		// An address without a domain suffix is refused on the screen and nothing is sent.
		email.setText("fan@example");
		click("DONE");
		assertNotNull(find("Not a valid email address"));

		// The surrounding spaces are trimmed before sending, as the later email check shows.
		email.setText(" fan@example.com ");
		click("DONE");
		awaitSent("update/email", 1);
		// Waits a little longer, then checks the count is still 1, so the earlier invalid address
		// was never sent and the valid one was sent once.
		Thread.sleep(200);
		assertEquals(1, sent("update/email").size());
		assertEquals("fan@example.com", sent("update/email").get(0).get("email"));
		assertEquals("12", sent("update/email").get(0).get("comp_id"));
		assertNull(find("You won this week's draw!"));
		// The finished award is not opened again.
		PollFish.show();
		shadowOf(getMainLooper()).idle();
		assertNull(find("You won this week's draw!"));
	}

	@Test
	public void textsAreGreekOnAGreekDevice() throws Exception {
		// Set before openSurvey so the SDK picks its texts at init; stop restores the default
		// afterwards.
		Locale.setDefault(new Locale("el", "GR"));
		openSurvey();
		assertNotNull(find("ΣΥΝΕΧΕΙΑ"));
		assertNull(find("TAKE THE SURVEY"));
		// On the intro screen the header button opens the info view, as the next test also shows.
		findShown(overlay, CloseButton.class).performClick();
		assertNotNull(find("ΠΛΗΡΟΦΟΡΙΕΣ"));
	}

	@Test
	public void infoIconReportsTheClickAndShowsTheSurveysInfoAndTermsUntilBack() throws Exception {
		openSurvey();
		findShown(overlay, CloseButton.class).performClick();
		assertNotNull(find("A short survey about football."));
		assertNotNull(find("Your answers are kept anonymous."));
		// Showing the info reports the click with the survey's id.
		awaitSent("set/info/clicked", 1);
		assertEquals("41", sent("set/info/clicked").get(0).get("s_id"));
		click("BACK");
		assertNull(find("SURVEY INFO"));
		// the questions' header has it too, and BACK returns to the question
		click("TAKE THE SURVEY");
		await(() -> find("Do you watch the European championship?") != null);
		((ViewGroup) overlay.findViewById(57)).getChildAt(2).performClick();
		assertNotNull(find("SURVEY INFO"));
		click("BACK");
		assertNotNull(find("Do you watch the European championship?"));
	}

	@Test
	public void optionTextOfManyShortWordsWrapsWithinTheOptionsWidth() {
		CheckableTextView option = new CheckableTextView(RuntimeEnvironment.getApplication());
		option.setText("one two three four five six seven eight nine ten eleven twelve");
		// The option is held to exactly 60 px wide, with up to 500 px of height.
		int width = View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
		option.measure(width, height);
		option.layout(0, 0, 60, option.getMeasuredHeight());
		// The first draw lays the text out in lines; the next measure takes their size.
		option.draw(new Canvas(Bitmap.createBitmap(60, 500, Bitmap.Config.ARGB_8888)));
		option.measure(width, height);
		// Twelve short words must wrap into lines, so the measured width never exceeds the 60 px
		// given.
		assertTrue(option.getMeasuredWidth() <= 60);
	}
}
