package soccer.champseuroinfinit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.zenritra.InfinitAPI;

import soccer.champseuroinfinit.component.Utils;

/**
 * Main menu: a match to play or practise, the league table, the settings and the portal. It sets
 * the portal SDK going and watches the league's deadline.
 */
public class MainMenuActivity extends TrackedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		// Must run before any other SDK call: the game id and the login depend on the context set
		// here.
		InfinitAPI.getInstance().setContext(this);

		// "time" is the delay until the league's deadline in milliseconds
		Intent deadline = new Intent(this, DeadlineService.class);
		deadline.putExtra("time", Utils.getTimeleft());
		// Each onCreate sends the service a fresh delay.
		startService(deadline);

		findViewById(R.id.btn_play).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startGame("play");
			}
		});
		findViewById(R.id.btn_practice).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startGame("practice");
			}
		});
		findViewById(R.id.btn_results).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this, ChampsTableActivity.class));
			}
		});
		findViewById(R.id.btn_menu).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GameActivity.setupDialog(MainMenuActivity.this);
			}
		});
		findViewById(R.id.zenritraButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 1 opens the portal
				InfinitAPI.getInstance().openWebView(1);
			}
		});
	}

	// GameActivity reads the type at the end of a match
	private void startGame(String type) {
		// Set before the activity starts, so GameActivity finds it.
		TempSettings.getInstance().setType(type);
		startActivity(new Intent(this, GameActivity.class));
	}
}
