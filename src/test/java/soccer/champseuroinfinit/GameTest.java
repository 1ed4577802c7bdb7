/*
 * Plays matches as the main menu starts them, drawing GameRender frames by hand while advancing
 * the Robolectric looper, so the renderer's time moves 50 ms per frame. setUp builds a league with
 * a rival and the player, stores the player's preferences so the app start lands on the main menu,
 * loads the sounds and registers a shadow accelerometer. Aim comes from accelerometer events sent
 * through tilt, or from touches when the joystick is chosen, and is read back with getMovement.
 * Sounds are checked on the shadow of the SoundPool inside Sound, reached by reflection. The match
 * test starts a PortalServer and clears the InfinitAPI singleton so the SDK talks to it; the
 * @After method stops it and clears the URL setting.
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritra.InfinitAPI;
import com.zenritra.portal.PortalServer;
import com.zenritra.view.InfinitCustomDialog;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import soccer.champseuroinfinit.audio.AudioLoader;
import soccer.champseuroinfinit.audio.Sound;
import soccer.champseuroinfinit.graphic.GameRender;

/**
 * A match as the main menu starts it: the shoot-out, aim, pause and its settings. The renderer's
 * clock (System.currentTimeMillis) is the looper's, which the frames below advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "soccer.champseuroinfinit.graphic")
public class GameTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final GL10 gl = Host.gl();
	private SensorManager sensors;
	private Sensor accelerometer;
	private int playerID;
	/**
	 * The controller is kept so tests can drive the match's lifecycle, such as pause().
	 */
	ActivityController<GameActivity> match;
	GameActivity game;
	GameRender render;
	PortalServer portal;

	@Before
	public void setUp() throws Exception {
		DatabaseClientTest.newLeague();
		// The rival's 5 in pol against the player's 3 in fra puts fra second with 3 points, as the
		// match test checks first.
		DatabaseClientTest.player("rival", "pol", 5);
		playerID = DatabaseClientTest.player("unknown", "fra", 3);
		// With a team, player id and kick texture saved, the app start goes to the main menu.
		app.getSharedPreferences("soccerPrefs", 0).edit().putString("team", "fra").putInt("playerID", playerID)
				.putInt("team_txd", R.drawable.kick_fra).commit();
		// Clears sounds cached by an earlier test before Host loads them for this application.
		AudioLoader.getInstance().clearAll();
		Host.sounds(app);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The activity can only listen to tilt if an accelerometer is registered with the shadow
		// sensor manager.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void stopPortal() {
		if (portal != null) {
			portal.stop();
			System.clearProperty(InfinitAPI.PORTAL_URL_SETTING);
		}
	}

	/** The portal stand-in, started as PortalTestBase does, for the SDK that the main menu sets going. */
	void startPortal() throws Exception {
		portal = new PortalServer();
		// The URL setting must be in place before InfinitAPI is built again.
		System.setProperty(InfinitAPI.PORTAL_URL_SETTING, portal.getUrl());
		// Setting the static instance field to null makes the next getInstance build a new client
		// that reads the new portal URL.
		java.lang.reflect.Field instance = InfinitAPI.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** From the main menu's button to the loaded scene of a running match. */
	void start(int button) throws Exception {
		// Built from the splash's intent; the saved team makes it the main menu.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, AppStartTest.start()).setup().get();
		menu.findViewById(button).performClick();
		// The GameActivity is built from the intent the menu button started, so the chosen mode
		// reaches the match.
		match = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		game = match.get();
		render = (GameRender) game.findViewById(R.id.game_glsurfaceview);
		Host.load(render, gl, game.findViewById(R.id.game_loading));
	}

	/** Frames 50 ms apart for the given time, as the GL thread draws them. */
	void play(long ms) {
		// Each step idles the looper 50 ms and then draws, so play(200) draws four frames at 50,
		// 100, 150 and 200 ms.
		for (long t = 0; t < ms; t += 50) {
			Host.idle(50);
			render.onDrawFrame(gl);
		}
		Host.idle(0);
	}

	/** Frames until the condition holds, at most for the given time. */
	void playUntil(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
		// The condition is checked before each 50 ms step; the closing assertion fails the test
		// when time runs out first.
		for (long t = 0; t < ms && !condition.call(); t += 50)
			play(50);
		assertTrue(condition.call());
	}

	/** The device held still with these readings long enough for the smoothing to settle. */
	void tilt(float x, float y) {
		// Sixty equal readings: the aim test shows each reading moves the aim a quarter of the
		// way, so the rest left is (3/4)^60 of the gap.
		for (int i = 0; i < 60; i++)
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, 9.8f }).build());
	}

	String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	int mark(int shot) {
		int[] ids = { R.id.game_shoot_1, R.id.game_shoot_2, R.id.game_shoot_3, R.id.game_shoot_4, R.id.game_shoot_5 };
		ImageView mark = (ImageView) game.findViewById(ids[shot]);
		// Answers 0 for a mark with no drawable, as at the start of a match.
		return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	static boolean played(int sound) throws Exception {
		// The Sound's private soundPool is read by reflection to reach its shadow, which records
		// what was played.
		java.lang.reflect.Field pool = Sound.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((android.media.SoundPool) pool.get(AudioLoader.getInstance().getSound(null, sound)));
		return shadow.wasResourcePlayed(sound);
	}

	@Test
	public void playMatchOfFiveShots() throws Exception {
		startPortal();
		start(R.id.btn_play);
		final InfinitAPI api = InfinitAPI.getInstance();
		Host.waitFor(() -> api.isUserLogged());
		// One free game lets the next match count in the league and reach the portal.
		portal.giveFreeGames(api.getUserID(), 1);
		Host.waitFor(() -> text(R.id.game_team_rank).equals("2"));
		assertEquals("3", text(R.id.game_team_score));
		// the keeper guesses as badly as he can
		java.lang.reflect.Field rand = GameRender.class.getDeclaredField("rand");
		rand.setAccessible(true);
		rand.set(render, new Random() {
			public int nextInt(int bound) {
				return bound - 1;
			}
		});
		tilt(6, 0); // held as calibrated: the crosshair stays

		play(1000); // the first round opens; too early to kick
		// A shot pressed at 1 s comes before kicking is allowed and must not count.
		game.onClickShoot(null);
		// The aim moves for 200 ms and then the device is held at the calibration again, so the
		// crosshair stays where it moved.
		tilt(2, 2); // aim up and to the right
		play(200);
		tilt(6, 0);
		play(2000); // kicking allowed
		// The start sound has played by 3.2 s, when kicking is allowed.
		assertTrue(played(R.raw.start));
		game.findViewById(R.id.game_shoot).performClick();
		assertTrue(played(R.raw.shoot));
		play(5000);
		assertEquals("1", text(R.id.game_score));
		assertEquals(R.drawable.ok, mark(0));
		assertTrue(played(R.raw.gol));

		play(3000); // second round: a kick at the resting crosshair, below the goal
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, TempSettings.getInstance().getResolution(0) - 10, 100, 0));
		play(5000);
		assertEquals("1", text(R.id.game_score));
		assertEquals(R.drawable.fail, mark(1));
		assertTrue(played(R.raw.boo));

		// A round lasts about 12.5 s here, so three rounds end at the fifth mark.
		playUntil(() -> mark(4) == R.drawable.fail, 3 * 12500); // three rounds without a kick: missed at 1
		assertEquals(R.drawable.fail, mark(2));
		assertEquals("1", text(R.id.game_score));

		// the end: the free game lets the score count in the league and reach the portal
		playUntil(() -> mark(0) == 0, 3500);
		assertEquals("0", text(R.id.game_score));
		Host.idle(300);
		// The score popup shows the player's new score 4, that is 3 + 1, and the team's rank 2.
		assertEquals(Html.fromHtml(game.getString(R.string.score_info, "4", "2")).toString(), label(R.id.popup_text));
		assertEquals("4", text(R.id.game_team_score));
		assertEquals(4, soccer.champseuroinfinit.component.DatabaseClient.getPlayerScore(playerID));
		// The score reaches the portal in the background, so the test waits for it.
		Host.waitFor(() -> Integer.valueOf(4).equals(portal.getBestScore(api.getUserID(), game.getPackageName())));
		Host.shown(R.id.popup_button1).performClick();

		// the next match: the free game is spent, so the portal's own dialog offers the portal instead
		playUntil(() -> mark(4) == R.drawable.fail, 5 * 12500);
		playUntil(() -> mark(0) == 0, 3500);
		// Instead of the score popup, the portal's own dialog offers the portal; the league score
		// stays at 4.
		assertNull(Host.shown(R.id.popup_text));
		android.app.Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof InfinitCustomDialog && offer.isShowing());
		assertEquals(game.getString(R.string.zenritra_not_eligible),
				((TextView) offer.findViewById(R.id.zenritra_custom_popup_message)).getText().toString());
		assertEquals(game.getString(R.string.zenritra_go),
				((TextView) offer.findViewById(R.id.zenritra_custom_popup_positiveButton)).getText().toString());
		assertEquals(4, soccer.champseuroinfinit.component.DatabaseClient.getPlayerScore(playerID));
		assertFalse(game.isFinishing());
	}

	@Test
	public void practiceMatchClosesAfterFiveRounds() throws Exception {
		start(R.id.btn_practice);
		tilt(6, 0);
		// Five rounds of 13.5 s plus 1 s give the practice match time to end.
		play(5 * 13500 + 1000);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aimByTiltIsCalibratedSmoothedDeadZonedAndClamped() throws Exception {
		start(R.id.btn_practice);
		tilt(6.05f, 0.05f); // within 0.1 of the calibration (0, -6)
		assertArrayEquals(new float[] { 0, 0 }, game.getMovement(), 0);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { -10, 4.05f, 9.8f }).build());
		// A single reading after rest moves the aim only part of the way.
		assertEquals(1.05f / 8, game.getMovement()[0], 1e-4f); // a quarter of the way per reading
		tilt(-10, 4);
		assertArrayEquals(new float[] { 0.5f, 1 }, game.getMovement(), 1e-3f); // 16 / 8 held at 1
		// With tilt control the joystick is hidden.
		assertEquals(View.GONE, game.findViewById(R.id.game_joy).getVisibility());

		// the joystick chosen mid-match starts at rest, and so does the next match
		game.findViewById(R.id.game_pause).performClick();
		Host.idle(300);
		Host.shown(R.id.pause_button2).performClick();
		Host.idle(300);
		Host.shown(R.id.setup_jbutton1).performClick();
		assertArrayEquals(new float[] { 0, 0 }, game.getMovement(), 0);
		// A touch moves the joystick in this match only; the next match starts at rest again.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 84, 100, 0));
		start(R.id.btn_practice);
		assertArrayEquals(new float[] { 0, 0 }, game.getMovement(), 0);
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void aimByJoystick() throws Exception {
		// Joystick control is chosen in the preferences before the match starts.
		app.getSharedPreferences("soccerPrefs", 0).edit().putString("control_type", "joy").commit();
		start(R.id.btn_practice);
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_joy).getVisibility());
		tilt(-10, 4); // the tilt is not read
		// a finger on the ring's centre aims nowhere; right and up from it aims right and up
		ImageView ring = (ImageView) game.findViewById(R.id.game_joy_out);
		int[] at = new int[2];
		ring.getLocationInWindow(at);
		// The ring's centre is its window position plus half its drawable's intrinsic size.
		int joyX = at[0] + ring.getDrawable().getIntrinsicWidth() / 2, joyY = at[1] + ring.getDrawable().getIntrinsicHeight() / 2;
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, joyX, joyY, 0));
		assertArrayEquals(new float[] { 0, 0 }, game.getMovement(), 0);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, joyX + 20, joyY - 10, 0));
		// Each pixel from the centre aims 0.004, so 20 px right and 10 px up give 0.08 and 0.04,
		// with up positive.
		assertArrayEquals(new float[] { 0.08f, 0.04f }, game.getMovement(), 1e-4f);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, joyX + 200, joyY - 10, 0));
		// Dragging 200 px right moves the knob only 32 px, so 32 × 0.004 = 0.128.
		assertEquals(0.128f, game.getMovement()[0], 1e-4f); // the knob stops at 32 px
		// Lifting the finger returns the aim to rest.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, joyX + 200, joyY - 10, 0));
		assertArrayEquals(new float[] { 0, 0 }, game.getMovement(), 0);
	}

	@Test
	public void pauseResumeSettingsAndExit() throws Exception {
		start(R.id.btn_practice);
		tilt(6, 0);
		play(1500);
		// The Back key pauses the match and shows the pause window.
		game.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		Host.idle(300);
		assertEquals(game.getString(R.string.pause), ((TextView) Host.shown(R.id.pause_text)).getText().toString());
		// The counter image is kept to show that time stands still during the pause.
		Object counter = counterImage();
		play(3000);
		assertEquals("the match waits", counter, counterImage());

		// The control type is changed while paused; Resume reads it again and shows the joystick.
		app.getSharedPreferences("soccerPrefs", 0).edit().putString("control_type", "joy").commit();
		Host.shown(R.id.pause_button1).performClick(); // Resume
		assertNull(Host.shown(R.id.pause_text));
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_joy).getVisibility());
		play(3000);
		assertFalse(counter.equals(counterImage()));

		// leaving the screen pauses too and stops the accelerometer
		match.pause();
		Host.idle(300);
		// Pausing the activity unregisters the accelerometer listener, and Resume registers it
		// again.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		Host.shown(R.id.pause_button1).performClick();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());

		game.findViewById(R.id.game_pause).performClick();
		Host.idle(300);
		Host.shown(R.id.pause_button2).performClick(); // Settings
		Host.idle(300);
		assertTrue(Host.shown(R.id.setup_ebutton).isShown());
		// The settings window's ebutton closes it back to the pause window.
		Host.shown(R.id.setup_ebutton).performClick();
		Host.shown(R.id.pause_button1).performClick(); // Resume: the crowd is heard again
		// The private mediaPlayer of the "noise" music is read by reflection to check it plays
		// again.
		java.lang.reflect.Field player = soccer.champseuroinfinit.audio.Music.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(((android.media.MediaPlayer) player.get(AudioLoader.getInstance().getMusic(app, "noise"))).isPlaying());
		game.findViewById(R.id.game_pause).performClick();
		Host.idle(300);
		Host.shown(R.id.pause_button3).performClick(); // Exit
		assertTrue(game.isFinishing());
		// Pausing a match that is already finishing must not open a pause window.
		match.pause();
		Host.idle(300);
		assertNull("no pause window outlives the match", Host.shown(R.id.pause_text));
		// Leaving the match stores its play time, at least 7500 ms here, in the player's row.
		assertTrue(Long.parseLong(DatabaseClientTest.sql("SELECT time_played FROM players WHERE id = " + playerID)) >= 7500);

		// the next match takes no kick before its countdown allows one, though this one left off allowing it
		start(R.id.btn_practice);
		play(1000);
		// A shot pressed at 1 s into the new match is ignored, and the countdown image at 4 s is
		// counter_6.
		game.onClickShoot(null);
		play(3000);
		assertEquals(R.drawable.counter_6, counterImage());
	}

	private Object counterImage() {
		ImageView counter = (ImageView) game.findViewById(R.id.game_counter);
		return counter.getDrawable() == null ? null : shadowOf(counter.getDrawable()).getCreatedFromResId();
	}

	/** The settings window that the main menu's button opens. */
	private MainMenuActivity settings(MainMenuActivity menu) throws Exception {
		// With null a main menu is built from the app start; passing a menu opens its settings
		// again.
		if (menu == null)
			menu = Robolectric.buildActivity(MainMenuActivity.class, AppStartTest.start()).setup().get();
		menu.findViewById(R.id.btn_menu).performClick();
		Host.idle(300);
		return menu;
	}

	private static String label(int id) {
		return ((TextView) Host.shown(id)).getText().toString();
	}

	@Test
	public void settingsWindowStoresSoundAndJoystick() throws Exception {
		// The sound is fetched before the settings change, and later plays show whether sound is
		// off.
		Sound goal = AudioLoader.getInstance().getSound(app, R.raw.gol);
		MainMenuActivity menu = settings(null);
		assertEquals("ON", label(R.id.setup_mbutton1));
		assertEquals("OFF", label(R.id.setup_jbutton1));
		Host.shown(R.id.setup_mbutton1).performClick();
		Host.shown(R.id.setup_jbutton1).performClick();
		assertEquals("OFF", label(R.id.setup_mbutton1));
		assertEquals("ON", label(R.id.setup_jbutton1));
		SharedPreferences prefs = app.getSharedPreferences("soccerPrefs", 0);
		// Turning sound off stores 0 under "sound"; the default 1 is given only when the key is
		// missing.
		assertEquals(0, prefs.getInt("sound", 1));
		assertEquals("joy", prefs.getString("control_type", null));

		Host.shown(R.id.setup_cbutton).performClick();
		Host.idle(300);
		assertTrue(label(R.id.info_text).contains(app.getString(R.string.version)));
		Host.shown(R.id.info_button1).performClick();

		// Closing the window writes the joystick choice to the player's database row.
		Host.shown(R.id.setup_ebutton).performClick();
		assertNull(Host.shown(R.id.setup_ebutton));
		assertEquals("1", DatabaseClientTest.sql("SELECT joystick FROM players WHERE id = " + playerID));
		goal.play();
		assertFalse(played(R.raw.gol));

		// opened again with the sound off, and left as it is: the sound stays off
		settings(menu);
		assertEquals("OFF", label(R.id.setup_mbutton1));
		Host.shown(R.id.setup_ebutton).performClick();
		goal.play();
		assertFalse(played(R.raw.gol));
	}

	@Test
	public void calibrationIsStoredClampedAndReadByTheNextMatch() throws Exception {
		MainMenuActivity menu = settings(null);
		// The calibration button opens SetupActivity and closes the settings window.
		Host.shown(R.id.setup_abutton2).performClick();
		assertNull(Host.shown(R.id.setup_ebutton));
		SetupActivity calibration = Robolectric.buildActivity(SetupActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		tilt(6, 2); // 2 to the side of the calibration (0, -6)
		float[] ball = new float[9];
		((ImageView) calibration.findViewById(R.id.setup_ball)).getImageMatrix().getValues(ball);
		// The ball sits 50 px per unit of tilt from its rest position: 2 units to the side move it
		// 100 px.
		assertEquals(TempSettings.getInstance().getResolution(0) / 2 - 64 + 2 * 50, ball[Matrix.MTRANS_X], 0.5f);

		// Readings of 10 and 12 are stored as 8 and -8, so each axis of the calibration is held
		// within 8.
		tilt(10, 12);
		calibration.findViewById(R.id.setup_button).performClick();
		assertTrue(calibration.isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("soccerPrefs", 0);
		assertEquals(8, prefs.getFloat("calibration_x", 0), 0);
		assertEquals(-8, prefs.getFloat("calibration_y", 0), 0);

		start(R.id.btn_practice);
		// A match started afterwards takes the stored calibration as rest, so holding the device
		// there aims nowhere.
		tilt(8, 8);
		assertArrayEquals(new float[] { 0, 0 }, game.getMovement(), 0);
	}
}
