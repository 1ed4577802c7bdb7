/*
 * Drives ChooseTeamActivity from the app's start, feeding touches and key events straight into the
 * ChooseTeamRender surface and drawing frames by hand with the GL object from Host. The chosen
 * team is read back from the resource id of the flag drawable, and popups from Host.shown, which
 * answers null when the view is not on screen. open() must run first in each test, since it sets
 * chooser and render and closes the instructions popup. Accepting a team writes soccerPrefs and a
 * players row, then starts the main menu.
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soccer.champseuroinfinit.graphic.ChooseTeamRender;

/** A new player chooses a team on the turning chooser that the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTeamTest {

	private ChooseTeamActivity chooser;
	private ChooseTeamRender render;
	private final GL10 gl = Host.gl();

	/** From the app's start to the loaded chooser with its instructions closed. */
	private void open() throws Exception {
		// AppStartTest.start() lands on the chooser because the fresh test preferences hold no
		// team.
		chooser = Robolectric.buildActivity(ChooseTeamActivity.class, AppStartTest.start()).setup().get();
		render = (ChooseTeamRender) chooser.findViewById(R.id.chooseteam_glsurfaceview);
		Host.load(render, gl, chooser.findViewById(R.id.chooseteam_loading));
		Host.idle(500);
		assertEquals(chooser.getString(R.string.instructions), text(R.id.info_text));
		// Closing the instructions leaves the later popups as the only ones shown.
		Host.shown(R.id.info_button1).performClick();
	}

	private static String text(int id) {
		return ((TextView) Host.shown(id)).getText().toString();
	}

	private void frames() {
		// Sixty frames let a turn animation finish before the flag is read.
		for (int i = 0; i < 60; i++)
			render.onDrawFrame(gl);
		// idle(0) runs the UI updates the frames posted, such as a new flag.
		Host.idle(0);
	}

	private void touch(int action, float x) {
		// Every touch is at half the screen height, so a gesture differs only in x.
		render.onTouchEvent(MotionEvent.obtain(0, 0, action, x, TempSettings.getInstance().getResolution(1) / 2f, 0));
	}

	private void tap(float x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
		frames();
	}

	private int flag() {
		return shadowOf(((ImageView) chooser.findViewById(R.id.chooseteam_flag)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void turnSelectAndAccept() throws Exception {
		open();
		int width = TempSettings.getInstance().getResolution(0);
		// One right key turns the chooser one team on, from the start team to cho.
		render.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		frames();
		assertEquals(R.drawable.flaga_cho, flag());
		// A tap 2 px from the right edge turns one team further, to cze.
		tap(width - 2);
		assertEquals(R.drawable.flaga_cze, flag());
		// A 23 px drag to the left turns back one team, to cho.
		touch(MotionEvent.ACTION_DOWN, width / 2f);
		touch(MotionEvent.ACTION_MOVE, width / 2f - 23);
		touch(MotionEvent.ACTION_UP, width / 2f - 23);
		frames();
		assertEquals(R.drawable.flaga_cho, flag());

		// a tap beside the centre selects nothing and turns nothing
		tap(width * 0.3f);
		Host.idle(300);
		assertNull(Host.shown(R.id.popup_text));
		assertEquals(R.drawable.flaga_cho, flag());

		// a tap in the centre asks; Back keeps the chooser
		tap(width / 2f);
		Host.idle(300);
		assertEquals(chooser.getString(R.string.team_change), text(R.id.popup_text));
		// The second popup button declines and keeps the chooser open.
		Host.shown(R.id.popup_button2).performClick();
		assertNull(Host.shown(R.id.popup_text));
		assertFalse(chooser.isFinishing());

		// The accept button asks the same question as a tap in the centre; the first popup button
		// confirms.
		chooser.findViewById(R.id.chooseteam_btn).performClick();
		Host.idle(300);
		Host.shown(R.id.popup_button1).performClick();
		SharedPreferences prefs = chooser.getSharedPreferences("soccerPrefs", 0);
		assertEquals("cho", prefs.getString("team", null));
		// team_txd holds the kick texture's resource id for the chosen team.
		assertEquals(R.drawable.kick_cho, prefs.getInt("team_txd", 0));
		// The new player row is found by the playerID stored in the preferences.
		assertEquals("cho", DatabaseClientTest.sql("SELECT team FROM players WHERE id = " + prefs.getInt("playerID", 0)));
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void infoClosedBeforeItsDelayStaysClosedAndBackLeaves() throws Exception {
		open();
		InfoWindow info = new InfoWindow(chooser);
		info.prepareDialog(R.layout.info_window_small);
		// A popup closed before its 500 ms delay runs out must not appear when the delay ends.
		info.showPopupDelayed(500);
		info.closePopup();
		Host.idle(600);
		assertNull(Host.shown(R.id.info_text));

		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void noInternetOffersWifiSettingsOrCloses() throws Exception {
		open();
		ConnectivityManager connectivity = (ConnectivityManager) chooser.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the accept button shows the no-internet question instead of
		// storing the team.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Each answer is tried in turn; both must close the popup.
		for (int answer : new int[] { R.id.popup_button1, R.id.popup_button2 }) {
			chooser.findViewById(R.id.chooseteam_btn).performClick();
			Host.idle(300);
			assertEquals(chooser.getString(R.string.no_internet), text(R.id.popup_text));
			Host.shown(answer).performClick();
			assertNull(Host.shown(R.id.popup_text));
		}
		// Between them the two answers start the Wi-Fi settings and finish the chooser, and no
		// team is stored.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(chooser).getNextStartedActivity().getAction());
		assertTrue(chooser.isFinishing());
		assertFalse(chooser.getSharedPreferences("soccerPrefs", 0).contains("team"));
	}
}
