package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import soccer.champseuroinfinit.audio.AudioLoader;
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
	GameActivity game;
	GameRender render;

	@Before
	public void setUp() throws Exception {
		DatabaseClientTest.newLeague();
		DatabaseClientTest.player("rival", "pol", 5);
		playerID = DatabaseClientTest.player("unknown", "fra", 3);
		app.getSharedPreferences("soccerPrefs", 0).edit().putString("team", "fra").putInt("playerID", playerID)
				.putInt("team_txd", R.drawable.kick_fra).commit();
		AudioLoader.getInstance().clearAll();
		Host.sounds(app);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** From the main menu's button to the loaded scene of a running match. */
	void start(int button) throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, AppStartTest.start()).setup().get();
		menu.findViewById(button).performClick();
		game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		render = (GameRender) game.findViewById(R.id.game_glsurfaceview);
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, TempSettings.getInstance().getResolution(0), TempSettings.getInstance().getResolution(1));
		render.onDrawFrame(gl);
		render.onDrawFrame(gl);
		final View loading = game.findViewById(R.id.game_loading);
		Host.waitFor(() -> loading.getVisibility() == View.GONE);
	}

	/** Frames 50 ms apart for the given time, as the GL thread draws them. */
	void play(long ms) {
		for (long t = 0; t < ms; t += 50) {
			Host.idle(50);
			render.onDrawFrame(gl);
		}
		Host.idle(0);
	}

	/** Frames until the condition holds, at most for the given time. */
	void playUntil(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
		for (long t = 0; t < ms && !condition.call(); t += 50)
			play(50);
		assertTrue(condition.call());
	}

	/** The device held still with these readings long enough for the smoothing to settle. */
	void tilt(float x, float y) {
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
		return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	static boolean played(int sound) throws Exception {
		java.lang.reflect.Field pool = soccer.champseuroinfinit.audio.Sound.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((android.media.SoundPool) pool.get(AudioLoader.getInstance().getSound(null, sound)));
		return shadow.wasResourcePlayed(sound);
	}

	@Test
	public void playMatchOfFiveShots() throws Exception {
		start(R.id.btn_play);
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
		game.onClickShoot(null);
		tilt(2, 2); // aim up and to the right
		play(200);
		tilt(6, 0);
		play(2000); // kicking allowed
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

		playUntil(() -> mark(4) == R.drawable.fail, 3 * 12500); // three rounds without a kick: missed at 1
		assertEquals(R.drawable.fail, mark(2));
		assertEquals("1", text(R.id.game_score));

		// the end: the portal finds no eligible user, so no score dialog
		playUntil(() -> mark(0) == 0, 3500);
		assertEquals("0", text(R.id.game_score));
		assertNull(Host.shown(R.id.popup_text));
		assertEquals(3, soccer.champseuroinfinit.component.DatabaseClient.getPlayerScore(playerID));
		assertFalse(game.isFinishing());
	}

	@Test
	public void practiceMatchClosesAfterFiveRounds() throws Exception {
		start(R.id.btn_practice);
		tilt(6, 0);
		play(5 * 13500 + 1000);
		assertTrue(game.isFinishing());
	}
}
