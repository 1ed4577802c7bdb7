/*
 * Shows the league result screen. It cancels a notification by its id, reads the "position" extra
 * to choose the background, and fills in the league_info text. The Back key stops DeadlineService,
 * finishes the activity and ends the whole process.
 */
package soccer.champseuroinfinit;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class LeagueEnd extends TrackedActivity {
	private int SIMPLE_NOTFICATION_ID = 87654;
	private NotificationManager mNotificationManager;
	ImageView background;
	TextView text;
	String position = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.league_end);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SIMPLE_NOTFICATION_ID);

		background = (ImageView) findViewById(R.id.league_back);
		text = (TextView) findViewById(R.id.league_text);

		Bundle extras = getIntent().getExtras();
		// Without extras, position stays "" and that empty value is put into the message.
		if (extras != null) {
			position = extras.getString("position", "");
		}

		// Only a position of exactly "1" gets the end image.
		if (position.equals("1")) {
			background.setImageResource(R.drawable.end);
		} else {
			background.setImageResource(R.drawable.soccer);
		}

		String wrapper = String.format(getResources()
				.getString(R.string.league_info), position);
		// Html.fromHtml followed by toString keeps the text and drops the markup.
		Spanned message = Html.fromHtml(wrapper);

		text.setText(message.toString());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			terminate();
		}
		// Returning true consumes every key-up, not only Back.
		return true;
	}

	public void terminate() {
		stopService(new Intent(this, DeadlineService.class));
		super.onDestroy();
		finish();
		// Kills the app's own process right away, which also ends every other activity in it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
