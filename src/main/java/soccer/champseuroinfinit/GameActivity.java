/*
 * Runs one game screen of timed penalty shots, with the GL view, score text, shot icons, countdown
 * image, joystick and sounds all held in static fields. Tilt or the on-screen joystick (chosen by
 * the control_type preference in setup) writes the shared movement array, and getMovement returns
 * it. updateCounter turns elapsed milliseconds into a one-second countdown that opens a kick
 * window, and setRounds ends the game after five shots. UI changes from worker threads and static
 * methods are posted through mHandler. The loading overlay stays up, and the render stays paused,
 * until endLoading is called.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.zenritra.InfinitAPI;

import soccer.champseuroinfinit.audio.AudioLoader;
import soccer.champseuroinfinit.audio.Music;
import soccer.champseuroinfinit.audio.Sound;
import soccer.champseuroinfinit.component.DatabaseClient;
import soccer.champseuroinfinit.graphic.GameRender;
import soccer.champseuroinfinit.util.TeamDetail;

public class GameActivity extends TrackedActivity implements
		AccelerometerListener {
	private static String v_control_type = "accel";
	View gameLoadingContainer;
	/**
	 * Written by endLoading and polled by the thread from loadGame; volatile so that thread sees
	 * the change.
	 */
	private volatile boolean endLoading = false;
	private static GameRender render;
	static AccelerometerListener accelerometerListener;
	static Context context;
	private static Music backgroundMusic;
	private static TextView score, tPosition, tScore;
	private static ImageView counterImage, joystick;
	private static ImageView[] scoreImage;
	private static Sound start, shoot, goal, boo;
	private int joyDefX, joyDefY, halfX;
	private int ofHeight;
	private View joyOut;
	SharedPreferences soccerPrefs;
	// raw and smoothed accelerometer values
	private static float[] accelValues = new float[2];
	private static float[] smoothAccelValues = new float[2];

	/**
	 * Shared by both control paths: getMovement fills it from tilt, onTouchEvent from the
	 * joystick.
	 */
	private static float[] movement = new float[2];
	private static int MAX_MOVE = 8;
	/**
	 * A calibrated tilt 8 units from the calibration point gives full movement 1.0.
	 */
	private static float move_factor = 1.0f / MAX_MOVE;
	private static float calibrationX = 0.0f;
	private static float calibrationY = -6.0f;
	private static float joy_sensitivity = 0.004f;
	private static int accel_sensitivity = 1;
	private static float accel_dead_zone = 0.1f;
	/**
	 * Countdown in seconds for the current shot, stepped down by updateCounter, set back to 10 by
	 * resetCounter and set to 0 by a shot.
	 */
	private static int counter = 10;
	private static boolean kick = false;
	private static int counterTime;
	/**
	 * Index of the current shot in scoreImage, 0 to 4; starts at -1 so the first countdown tick
	 * raises it to 0.
	 */
	private static int rounds;
	private final String CONTROL_TYPE = "control_type";
	private final String CALIBRATION_X = "calibration_x";
	private float v_calibration_x = 0.0f;
	private final String CALIBRATION_Y = "calibration_y";
	private float v_calibration_y = -6.0f;
	private final String SOUND = "sound";
	private int v_sound = 1;
	private final String TEAM = "team";
	private String v_team = null;
	/**
	 * Created with no Looper during class initialisation, so it posts to the looper of the thread
	 * that initialised the class.
	 */
	private static Handler mHandler = new Handler();

	Matrix matrix = new Matrix();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// load the layout
		setContentView(R.layout.game);

		// These statics outlive any one activity instance, so each new game resets them here.
		GameActivity.rounds = -1;
		GameActivity.counter = 10;
		GameActivity.kick = false;
		movement[0] = movement[1] = 0.0f;
		// Touches left of halfX drive the joystick, and touches right of it shoot (see
		// onTouchEvent).
		halfX = (TempSettings.getInstance().getResolution(0) / 2);
		// Load the preferences file
		soccerPrefs = this.getSharedPreferences("soccerPrefs",
				MODE_PRIVATE);

		// get the GLSurfaceView
		render = (GameRender) findViewById(R.id.game_glsurfaceview);
		// get the accelerometer listener
		accelerometerListener = this;
		// get score TextView
		score = (TextView) findViewById(R.id.game_score);
		tPosition = (TextView) findViewById(R.id.game_team_rank);
		tScore = (TextView) findViewById(R.id.game_team_score);
		counterImage = (ImageView) findViewById(R.id.game_counter);

		// The ranking lookup runs off the main thread, and setRankAndScore posts the result back;
		// a null result leaves the text unchanged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String team = soccerPrefs.getString(TEAM, "");
				// fetch the team ranking
				TeamDetail teamDetail = DatabaseClient.getPlayerTeamRanking(team);
				if (teamDetail != null) {
					setRankAndScore(Integer
							.toString(teamDetail.getPosition()), Integer
							.toString(teamDetail.getScore()));
				}
			}
		}).start();

		// get joystick ImageView
		ofHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				120f, getResources().getDisplayMetrics());
		joystick = (ImageView) findViewById(R.id.game_joy);
		joyOut = (ImageView) findViewById(R.id.game_joy_out);

		joyDefX = 0;
		// The joystick rests at the left edge, ofHeight (120dp in pixels) above the bottom of the
		// stored screen height.
		joyDefY = TempSettings.getInstance().getResolution(1) - ofHeight;
		matrix.reset();
		matrix.postTranslate(joyDefX, joyDefY);
		joystick.setScaleType(ImageView.ScaleType.MATRIX);
		joystick.setImageMatrix(matrix);

		scoreImage = new ImageView[5];
		scoreImage[0] = (ImageView) findViewById(R.id.game_shoot_1);
		scoreImage[1] = (ImageView) findViewById(R.id.game_shoot_2);
		scoreImage[2] = (ImageView) findViewById(R.id.game_shoot_3);
		scoreImage[3] = (ImageView) findViewById(R.id.game_shoot_4);
		scoreImage[4] = (ImageView) findViewById(R.id.game_shoot_5);

		loadMusicAndSounds();
		loadGame();
	}

	private void loadMusicAndSounds() {
		// get the background music
		backgroundMusic = AudioLoader.getInstance()
				.getMusic(context, "noise");
		backgroundMusic.setLooping(true);
		backgroundMusic.play();
		// Music starts at once, but the sounds load on this thread, so start, shoot, goal and boo
		// stay null until it finishes.
		new Thread(new Runnable() {
			public void run() {
				// load the sounds to memory
				start = AudioLoader.getInstance().getSound(context, R.raw.start);
				shoot = AudioLoader.getInstance().getSound(context, R.raw.shoot);
				goal = AudioLoader.getInstance().getSound(context, R.raw.gol);
				boo = AudioLoader.getInstance().getSound(context, R.raw.boo);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setup runs first so that v_sound holds the stored preference before the volumes are set.
		setup();
		// set the master volume
		AudioLoader.getInstance().setMusicMasterVolume(v_sound, false);
		AudioLoader.getInstance().setSoundMasterVolume(v_sound);
		// start listening to accelerometer
		AccelerometerManager.startListening(this, context);
		backgroundMusic.play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop listening to accelerometer
		AccelerometerManager.stopListening();
		backgroundMusic.pause();
		render.setPause(true);
		// Leaving through finish() skips the dialog; any other pause brings the player back to a
		// paused game with the pause dialog open.
		if (!isFinishing()) {
			pauseDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setup() {
		v_control_type = soccerPrefs.getString(CONTROL_TYPE, "accel");
		v_calibration_x = soccerPrefs.getFloat(CALIBRATION_X, 0.0f);
		v_calibration_y = soccerPrefs.getFloat(CALIBRATION_Y, -6.0f);
		calibrationX = v_calibration_x;
		calibrationY = v_calibration_y;
		v_sound = soccerPrefs.getInt(SOUND, 1);
		v_team = soccerPrefs.getString(TEAM, "");

		// The joystick and its outer ring show only when the control type is not "accel".
		if (v_control_type.equals("accel")) {
			joystick.setVisibility(View.GONE);
			joyOut.setVisibility(View.GONE);
		} else {
			joystick.setVisibility(View.VISIBLE);
			joyOut.setVisibility(View.VISIBLE);
		}
	}

	public void endLoading() {
		this.endLoading = true;
	}

	public void loadGame() {
		gameLoadingContainer = this.findViewById(R.id.game_loading);

		new Thread(new Runnable() {
			public void run() {
				// Polls every 100 ms; until endLoading is called, the overlay stays up and the
				// render stays paused.
				while (!endLoading) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				// post the end of loading
				mHandler.post(new Runnable() {
					public void run() {
						gameLoadingContainer.setVisibility(View.GONE);
						render.setPause(false);
					}
				});
			}
		}).start();

	}

	public int getTeamTxd() {
		// Looks up the drawable kick_<team> by name; getIdentifier returns 0 when no such resource
		// exists.
		return context.getResources().getIdentifier(
				"soccer.champseuroinfinit:drawable/kick_" + v_team, null, null);
	}

	public static float getSense(int index) {
		return (index < 2 ? accelValues[index] : 0.0f);
	}

	public static float getSmoothSense(int index) {
		return (index < 2 ? smoothAccelValues[index] : 0.0f);
	}

	public float[] getMovement() {
		if (v_control_type.equals("accel")) {
			// Example: smoothed x 4, calibration 0, sensitivity 1 gives 4, then 4/8 = 0.5 after
			// scaling; a smoothed y equal to calibrationY gives 0.
			movement[0] = ((smoothAccelValues[0] - calibrationX) * accel_sensitivity);
			movement[1] = ((smoothAccelValues[1] - calibrationY) * accel_sensitivity);
			// The dead zone is checked before scaling, so it is in raw sensor units.
			if (Math.abs(movement[0]) < accel_dead_zone) {
				movement[0] = 0.0f;
			}
			if (Math.abs(movement[1]) < accel_dead_zone) {
				movement[1] = 0.0f;
			}
			movement[0] *= move_factor;
			movement[1] *= move_factor;

			// Example: a raw value of 12 scales to 1.5 and is clamped to 1.
			if (Math.abs(movement[0]) > 1.0f)
				movement[0] = (movement[0] >= 0) ? 1 : -1;
			if (Math.abs(movement[1]) > 1.0f)
				movement[1] = (movement[1] >= 0) ? 1 : -1;
		}
		return movement;
	}

	public void onAccelerationChanged(float x, float y, float z) {

		// Swaps the device axes (game x from device y, game y from negated device x), then
		// low-pass filters them: each sample closes a quarter of the gap, so a jump from 0 to 8
		// gives 2, then 3.5, then 4.625.
		accelValues[0] = y;
		accelValues[1] = -x;
		smoothAccelValues[0] += (accelValues[0] - smoothAccelValues[0]) / 4;
		smoothAccelValues[1] += (accelValues[1] - smoothAccelValues[1]) / 4;

	}

	public void onClickShoot(View v) {
		// kick is true only from countdown value 8 until a shot or a miss; setShoot gets the
		// seconds left, and setting counter to 0 stops the remaining countdown branches.
		if (kick) {
			render.setShoot(true, counter);
			counter = 0;
			kick = false;
		}
	}

	public void onClickPause(View v) {
		GameActivity.render.setPause(true);
		pauseDialog();
	}

	public void updateCounter(long timeSinceLastFrame) {
		counterTime += timeSinceLastFrame;
		// Handles at most one second per call and keeps the remainder: a 2500 ms frame fires one
		// tick and leaves 1500 for the next call.
		if (counterTime >= 1000) {
			// Trace from 10: at 10 the round advances, 9 does nothing, at 8 the start sound plays
			// and kicking opens, 7 to 2 step the countdown image down, and at 1 the shot counts as
			// missed.
			if (counter == 10) {
				changeCounter(R.drawable.counter_7);
				setRounds();
			}
			// allow kick
			if (counter == 8) {
				changeCounter(R.drawable.counter_7);
				start.play();
				kick = true;				
			}
			if (counter == 7) {
				changeCounter(R.drawable.counter_6);
			} else if (counter == 6) {
				changeCounter(R.drawable.counter_5);
			} else if (counter == 5) {
				changeCounter(R.drawable.counter_4);
			} else if (counter == 4) {
				changeCounter(R.drawable.counter_3);
			} else if (counter == 3) {
				changeCounter(R.drawable.counter_2);
			} else if (counter == 2) {
				changeCounter(R.drawable.counter_1);
			} else if (counter == 1) {
				render.setMissed();
				boo.play();
				kick = false;
			}
			// Keeps going below 0 until resetCounter, and no branch matches those values.
			counter--;
			counterTime -= 1000;
		}
	}	

	private void setRounds() {
		// count rounds, after the fifth one end the game
		if (GameActivity.rounds < 4) {
			GameActivity.rounds++;
		} else {			
			mHandler.post(new Runnable() {
				public void run() {
					// Only the "play" type posts the score, with the game paused; any other type
					// closes the activity.
					if (TempSettings.getInstance().getType().equals("play")) {
						GameActivity.render.setPause(true);
						postLeaderboard(Integer.parseInt(score.getText()
								.toString()));
					} else {
						finish();
					}
					score.setText("0");
					GameActivity.rounds = 0;
					for (int i = 0; i < 5; i++) {
						GameActivity.scoreImage[i].setImageDrawable(null);
					}
				}
			});
		}
	}

	/**
	 * Safe to call from any thread because the text change is posted through mHandler.
	 */
	private void setRankAndScore(final String teamRank,
			final String teamScore) {

		mHandler.post(new Runnable() {
			public void run() {
				tPosition.setText(teamRank);
				tScore.setText(teamScore);
			}
		});
	}

	private void postLeaderboard(int score) {
		if (InfinitAPI.getInstance().checkUserEligibility(this, 1)) {

			scoreDialog();
			// send the stored player score
			int playerID = soccerPrefs.getInt("playerID", 0);
			// The argument is replaced by the value DatabaseClient.getPlayerScore returns for the
			// stored playerID, and that value is what gets sent.
			score = DatabaseClient.getPlayerScore(playerID);
			InfinitAPI.getInstance().sendScore(score);
		}
	}

	private static void changeCounter(final int image) {
		mHandler.post(new Runnable() {
			public void run() {
				counterImage.setImageResource(image);
			}
		});
	}

	public static void resetCounter() {
		counter = 10;
		counterTime = 0;
	}

	public static void playShoot() {
		shoot.play();
	}

	public static void playGoal() {
		goal.play();

		mHandler.post(new Runnable() {
			public void run() {
				int goals = Integer.parseInt(score.getText().toString());
				goals++;
				score.setText(Integer.toString(goals));

				setScoreImage(R.drawable.ok);
			}
		});
	}

	public static void playBoo() {
		boo.play();
		mHandler.post(new Runnable() {
			public void run() {
				setScoreImage(R.drawable.fail);
			}
		});
	}

	private static void setScoreImage(int image) {
		// rounds must be 0 to 4 here; it is -1 until the first countdown tick.
		scoreImage[rounds].setImageResource(image);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameActivity.render.setPause(true);
			pauseDialog();
		}
		// Returning true consumes every key-up, not only Back.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; ++i) {
			int x = (int) event.getX(i) - 64;
			int y = (int) event.getY(i) - 64;
			// Masked so pointer-down events from a second finger match ACTION_POINTER_DOWN.
			int action = (event.getAction() & MotionEvent.ACTION_MASK);
			
			// The knob is held in a box of ±32 px on x and ±32 px around joyDefY on y. Example: x
			// 50 is clamped to 32, giving movement 32 × 0.004 = 0.128.
			if (x < halfX && action == MotionEvent.ACTION_MOVE) {				
				if (x > 32)
					x = 32;
				if (x < -32)
					x = -32;
				if (y < joyDefY - 32)
					y = joyDefY - 32;
				if (y > joyDefY + 32)
					y = joyDefY + 32;
				matrix.reset();
				matrix.postTranslate(x, y);
				joystick.setImageMatrix(matrix);				
				
				movement[0] = x * joy_sensitivity;
				// Negated so that dragging above the rest point gives positive movement.
				movement[1] = -(y - joyDefY) * joy_sensitivity;
				
			} else if (x > halfX) {
				if (action == MotionEvent.ACTION_POINTER_DOWN
						|| action == MotionEvent.ACTION_DOWN) {
					onClickShoot(findViewById(R.id.game_shoot));
				}
			}
		}
		
		// The unmasked action equals ACTION_UP only when the last finger lifts; then the knob is
		// recentred and movement is cleared.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			matrix.reset();
			matrix.postTranslate(joyDefX, joyDefY);
			joystick.setImageMatrix(matrix);

			movement[0] = movement[1] = 0.0f;
		}

		return true;
	}


	public void scoreDialog() {
		int playerID = soccerPrefs.getInt("playerID", 0);
		// A playerID of 0 (the default) means no player is stored, so nothing is written.
		if (playerID > 0) {
			// Save on DB
			String score = (String) GameActivity.score.getText();
			DatabaseClient.updatePlayerScore(playerID, Integer.parseInt(score));
		}
		// "??" is shown in the popup when the ranking lookup returns null.
		String teamScore = "??";
		String teamRank = "??";
		String team = soccerPrefs.getString(TEAM, "");
		// fetch the team ranking
		TeamDetail teamDetail = DatabaseClient.getPlayerTeamRanking(team);
		if (teamDetail != null) {
			teamRank = Integer.toString(teamDetail.getPosition());
			teamScore = Integer.toString(teamDetail.getScore());
			setRankAndScore(teamRank, teamScore);
		}

		final PopupWindow popup = new PopupWindow(this);
		popup.prepareDialog();
		String wrapper = String.format(getResources().getString(
				R.string.score_info), teamScore, teamRank);	
		Spanned text = Html.fromHtml(wrapper);
		popup.setText(text.toString());
		popup.setButton1(R.string.ok);
		popup.getButton1().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.closePopup();
				GameActivity.render.setPause(false);
			}
		});
		popup.showPopupDelayed(200);
	}

	public void pauseDialog() {
		final PauseWindow pause = new PauseWindow(this);
		pause.prepareDialog();
		pause.setText(R.string.pause);
		pause.setButton1(R.string.resume);
		pause.setButton2(R.string.settings);
		pause.setButton3(R.string.exit);
		pause.getButton1().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads preferences so that changes made in the settings dialog, such as
				// joystick visibility, take effect on resume.
				setup();
				// start listening to accelerometer
				AccelerometerManager.startListening(accelerometerListener,
						context);
				pause.closePopup();
				backgroundMusic.play();
				GameActivity.render.setPause(false);
			}
		});
		pause.getButton2().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setupDialog(context);
			}
		});
		pause.getButton3().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveGameTime();
				pause.closePopup();
				finish();
			}
		});
		pause.showPopupDelayed(200);
	}

	public static void setupDialog(final Context con) {
		final SetupWindow setup = new SetupWindow(con);
		setup.prepareDialog();
		setup.showPopupDelayed(200);
		setup.getMbutton1().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Compares the shown label with the literal "ON" while setting labels from string
				// resources.
				if (setup.getMbutton1().getText().equals("ON")) {
					setup.getMbutton1().setText(R.string.off);
					setup.setPrefSound(0);
				} else {
					setup.getMbutton1().setText(R.string.on);
					setup.setPrefSound(1);
				}
			}
		});
		setup.getCbutton5().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final InfoWindow popup = new InfoWindow(con);
				popup.prepareDialog(R.layout.info_window);

				Resources res = con.getResources();
				String text = String.format(
						res.getString(R.string.credits_text), res
								.getString(R.string.version), res
								.getString(R.string.build));
				popup.setText(text);
				popup.setButton1(R.string.ok);
				popup.getButton1().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								popup.closePopup();
							}
						});
				popup.showPopupDelayed(200);
			}
		});
		setup.getJbutton3().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An "OFF" label means tilt control is active, so this switches to the joystick
				// and clears movement, because getMovement does not overwrite it in joystick mode.
				if (setup.getJbutton3().getText().equals("OFF")) {
					setup.getJbutton3().setText(R.string.on);
					v_control_type = "joy";
					movement[0] = movement[1] = 0.0f;
				} else {
					setup.getJbutton3().setText(R.string.off);
					v_control_type = "accel";
				}
				setup.setPrefJoy(v_control_type);

			}
		});
		setup.getAbutton2().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(con, SetupActivity.class);
				con.startActivity(intent);
				setup.closePopup();
			}
		});

		// Saving and leaving the settings are handled by SetupWindow.onExitPressed.
		setup.getEbutton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setup.onExitPressed();
				setup.closePopup();
			}
		});
	}

	private void saveGameTime() {
		// Save on DB
		int playerID = soccerPrefs.getInt("playerID", 0);
		// A playerID of 0 means no player is stored, so nothing is written.
		if (playerID > 0) {			
			DatabaseClient.updatePlayerTime(playerID, render.getTotalGameTime());
		}
	}
}
