/*
 * Builds SplashActivity with Robolectric and advances the main looper's clock to see which
 * activity the splash starts. A first start, with no "team" in soccerPrefs, goes to
 * ChooseTeamActivity; a saved team goes to MainMenuActivity. start() is the route other tests use
 * to open the chooser or the main menu, handing back the started intent so they can build that
 * activity from it.
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soccer.champseuroinfinit.test.SplashActivity;

/** The app's start: the splash, then the team chooser on a first start or the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts the launcher activity as the device would and returns where it arrived. */
	static Intent start() {
		// setup() runs the activity through create, start and resume, so its delayed launch is
		// already posted.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash records the screen resolution with index 0 at least as large as index 1 and
		// both positive.
		assertTrue(TempSettings.getInstance().getResolution(0) >= TempSettings.getInstance().getResolution(1));
		assertTrue(TempSettings.getInstance().getResolution(1) > 0);
		// Nothing starts after 1900 ms and something does after 2100 ms, so the splash's delay
		// lies between those two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("the splash waits 2 s", shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		// The splash finishes itself once it has started the next screen.
		assertTrue(splash.get().isFinishing());
		System.out.println("Arrived at: " + next.getComponent().getClassName());
		return next;
	}

	@Test
	public void firstStartChoosesTeam() {
		assertEquals(ChooseTeamActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void splashLeftAndResumedOpensOneScreen() {
		// Pausing and resuming at 1000 ms checks that coming back to the splash does not post a
		// second launch.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Host.idle(1000);
		splash.pause().resume();
		Host.idle(2100);
		assertEquals(ChooseTeamActivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// After 3100 ms in all exactly one activity has started; a second start would show here.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void savedTeamOpensMainMenu() throws Exception {
		// Dropping the tables lets the check below prove the app start itself sets the league up.
		DatabaseClientTest.sql("DROP TABLE IF EXISTS players", "DROP TABLE IF EXISTS league");
		// A saved team makes the splash go to the main menu; commit() writes it before the splash
		// is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("soccerPrefs", 0).edit()
				.putString("team", "fra").commit();
		assertEquals(MainMenuActivity.class.getName(), start().getComponent().getClassName());
		// the league's initial update has set the league up
		assertEquals("1", DatabaseClientTest.sql("SELECT COUNT(*) FROM league"));
	}
}
