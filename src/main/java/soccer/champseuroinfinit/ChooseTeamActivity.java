/*
 * Lets the player pick a team from a rotating GL chooser view, then registers the player and
 * stores the choice before opening the main menu. On each resume, a background thread polls the
 * endLoading flag every 100 ms. Once endLoading() sets the flag, the loading overlay is hidden and
 * the instructions popup appears on the main thread. The select button turns the chooser's
 * rotation into a team index, checks connectivity and asks for confirmation in a popup. Accepting
 * maps the index to a team code and a kick texture, adds the player through DatabaseClient, saves
 * the player ID, team and texture in soccerPrefs, and moves on to MainMenuActivity.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import soccer.champseuroinfinit.component.DatabaseClient;
import soccer.champseuroinfinit.graphic.ChooseTeamRender;

public class ChooseTeamActivity extends TrackedActivity {

	ImageView imageFlag;
	Context context;

	/**
	 * Volatile because endLoading() writes it and the polling thread in loadChooser reads it. It
	 * is never reset, so once it is true, later resumes go straight to hiding the overlay and
	 * showing the popup.
	 */
	private volatile boolean endLoading = false;

	View gameLoadingContainer;
	private SharedPreferences soccerPrefs;
	private SharedPreferences.Editor prefsEditor;

	private ChooseTeamRender render;

	private final String TEAM = "team";
	private String v_team = null;
	private final String TEAM_TXD = "team_txd";
	private int v_team_txd = 0;
	private final String PLAYER_ID = "playerID";
	private int mPlayerID;
	
	/**
	 * -1 means no flag has been shown yet, so the first showFlag call with any real index posts an
	 * image change.
	 */
	private int flag_selected = -1;

	private Handler mHandler = new Handler();
	
	/**
	 * Kept in a field so the accept listener reads the index passed to the latest teamDialog call.
	 */
	private int team_selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseteam);

		context = this;
		// The same "soccerPrefs" file is read by DeadlineService.
		soccerPrefs = getSharedPreferences("soccerPrefs", MODE_PRIVATE);
		prefsEditor = soccerPrefs.edit();

		render = (ChooseTeamRender) findViewById(R.id.chooseteam_glsurfaceview);
		imageFlag = (ImageView) findViewById(R.id.chooseteam_flag);

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadChooser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	public void showInstructions() {
		final InfoWindow popup = new InfoWindow(this);
		popup.prepareDialog(R.layout.info_window_small);
		popup.setText(R.string.instructions);
		popup.setButton1(R.string.ok);

		popup.getButton1().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.closePopup();
			}
		});
		popup.showPopupDelayed(500);
	}

	public void endLoading() {
		endLoading = true;
	}

	public void loadChooser() {
		gameLoadingContainer = findViewById(R.id.chooseteam_loading);

		// The polling thread sleeps in 100 ms steps until endLoading is set; an interrupt is only
		// printed and the loop continues. Each resume starts another such thread.
		new Thread(new Runnable() {
			public void run() {
				while (!endLoading) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Views may only change on the main thread, so hiding the overlay and showing the
				// instructions are posted through mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						gameLoadingContainer.setVisibility(View.GONE);
						showInstructions();
					}
				});
			}
		}).start();
	}

	// Select of the team
	public void onClickSelectTeam(View v) {
		// Divides the chooser's move into 22.5-unit steps. For example, 50 / 22.5 = 2.22 rounds to
		// team 2, and 360 / 22.5 = 16, which the switches below treat as the same team as 0.
		int move = Math.round(render.getMove() / 22.5f);

		chooseTeam(move);
	}

	public void chooseTeam(int team) {

		// Without a connection only the no-connection dialog shows.
		if (isInternetConnected()) {
			teamDialog(team);
		}
	}
	
	// Team change dialog
			public void teamDialog(int team) {
				final PopupWindow popup = new PopupWindow(this);
				popup.prepareDialog();
				popup.setText(R.string.team_change);
				popup.setButton1(R.string.accept);
				popup.setButton2(R.string.back);
				team_selected = team;
				
				popup.getButton1().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent mainIntent = null;

						// Maps the index to a team code and a kick texture; 16 shares case 0, so a
						// full turn picks the same team. An index outside 0..16 leaves v_team and
						// v_team_txd at their previous values, which are null and 0 on the first
						// choice.
						switch (team_selected) {
						case 0:
						case 16:
							v_team = "ang";
							v_team_txd = R.drawable.kick_ang;
							break;
						case 1:
							v_team = "cho";
							v_team_txd = R.drawable.kick_cho;
							break;
						case 2:
							v_team = "cze";
							v_team_txd = R.drawable.kick_cze;
							break;
						case 3:
							v_team = "dan";
							v_team_txd = R.drawable.kick_dan;
							break;
						case 4:
							v_team = "fra";
							v_team_txd = R.drawable.kick_fra;
							break;
						case 5:
							v_team = "gre";
							v_team_txd = R.drawable.kick_gre;
							break;
						case 6:
							v_team = "his";
							v_team_txd = R.drawable.kick_his;
							break;
						case 7:
							v_team = "hol";
							v_team_txd = R.drawable.kick_hol;
							break;
						case 8:
							v_team = "irl";
							v_team_txd = R.drawable.kick_irl;
							break;
						case 9:
							v_team = "nie";
							v_team_txd = R.drawable.kick_nie;
							break;
						case 10:
							v_team = "pol";
							v_team_txd = R.drawable.kick_pol;
							break;
						case 11:
							v_team = "por";
							v_team_txd = R.drawable.kick_por;
							break;
						case 12:
							v_team = "rus";
							v_team_txd = R.drawable.kick_rus;
							break;
						case 13:
							v_team = "szw";
							v_team_txd = R.drawable.kick_szw;
							break;
						case 14:
							v_team = "ukr";
							v_team_txd = R.drawable.kick_ukr;
							break;
						case 15:
							v_team = "wlo";
							v_team_txd = R.drawable.kick_wlo;
							break;
						}
						String mPlayerName = "unknown";
						// The player is always added under the name "unknown". The new ID is read
						// back with getLastPlayerID afterwards, so these two calls must stay in
						// this order.
						DatabaseClient.addPlayer(mPlayerName, v_team);
		
						
						mPlayerID = 0;
						mPlayerID = DatabaseClient.getLastPlayerID();
						
						prefsEditor.putInt(PLAYER_ID, mPlayerID);
						prefsEditor.putString(TEAM, v_team);
						prefsEditor.putInt(TEAM_TXD, v_team_txd);
						// commit writes the player ID, team and texture synchronously before the
						// menu is started.
						prefsEditor.commit();

						mainIntent = new Intent();
						mainIntent.setClass(context, MainMenuActivity.class);

						popup.closePopup();
						// The chooser is finished before the menu starts, so Back from the menu
						// does not return here.
						finish();
						startActivity(mainIntent);

					}
				});
				popup.getButton2().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						popup.closePopup();
					}
				});
				popup.showPopupDelayed(200);
				
			}

	// Draws the flag of choosen team
	public void showFlag(int team) {
		// Repeated calls with the current index post nothing, so the image changes only when the
		// index changes.
		if (team != flag_selected) {
			flag_selected = team;
			// The change is posted to the main thread. The runnable reads flag_selected when it
			// runs, not when it is posted.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Uses the same index mapping as teamDialog, with 16 again sharing case 0.
					switch (flag_selected) {
					case 0:
					case 16:
						imageFlag.setImageResource(R.drawable.flaga_ang);
						break;
					case 1:
						imageFlag.setImageResource(R.drawable.flaga_cho);
						break;
					case 2:
						imageFlag.setImageResource(R.drawable.flaga_cze);
						break;
					case 3:
						imageFlag.setImageResource(R.drawable.flaga_dan);
						break;
					case 4:
						imageFlag.setImageResource(R.drawable.flaga_fra);
						break;
					case 5:
						imageFlag.setImageResource(R.drawable.flaga_gre);
						break;
					case 6:
						imageFlag.setImageResource(R.drawable.flaga_his);
						break;
					case 7:
						imageFlag.setImageResource(R.drawable.flaga_hol);
						break;
					case 8:
						imageFlag.setImageResource(R.drawable.flaga_irl);
						break;
					case 9:
						imageFlag.setImageResource(R.drawable.flaga_nie);
						break;
					case 10:
						imageFlag.setImageResource(R.drawable.flaga_pol);
						break;
					case 11:
						imageFlag.setImageResource(R.drawable.flaga_por);
						break;
					case 12:
						imageFlag.setImageResource(R.drawable.flaga_rus);
						break;
					case 13:
						imageFlag.setImageResource(R.drawable.flaga_szw);
						break;
					case 14:
						imageFlag.setImageResource(R.drawable.flaga_ukr);
						break;
					case 15:
						imageFlag.setImageResource(R.drawable.flaga_wlo);
						break;
					}
				}
			});
		}
	}

	// If no Internet connection
		public void enableConnectionDialog() {
			final PopupWindow popup = new PopupWindow(this);
			popup.prepareDialog();
			popup.setText(R.string.no_internet);
			popup.setButton1(R.string.yes);
			popup.setButton2(R.string.no);

			popup.getButton1().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.closePopup();
					// Yes opens the Wi-Fi settings and leaves the chooser open, so the player can
					// try again.
					startActivity(new Intent(
							Settings.ACTION_WIFI_SETTINGS));
				}
			});
			popup.getButton2().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// No closes the popup and then the chooser.
					popup.closePopup();
					finish();
				}
			});
			popup.showPopupDelayed(200);
		}

	// Check for Internet connection
	private boolean isInternetConnected() {
		boolean internet = true;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		// Otherwise the network must be both available and connected. Being offline also opens
		// enableConnectionDialog as a side effect.
		if (conMgr.getActiveNetworkInfo() == null
				|| !conMgr.getActiveNetworkInfo().isAvailable()
				|| !conMgr.getActiveNetworkInfo().isConnected()) {
			internet = false;

			enableConnectionDialog();
		}

		return internet;
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent event) {
		// Back finishes the chooser; other keys take the default handling.
		if (key == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(key, event);
	}

}
