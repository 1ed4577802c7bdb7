/*
 * Checks that DeadlineService posts a single notification once the league's deadline passes, and
 * that the LeagueEnd activity the notification opens shows the right ending. setUp fills the app
 * and notifications fields and builds a league with one player each for pol and fra; both tests
 * use those fields. serviceAtDeadline stores a team, moves the deadline two seconds ahead and
 * starts the service, then polls the shadow NotificationManager. leagueEnd builds the activity
 * from the notification's own intent, so it sees exactly the extras the service put there.
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import soccer.champseuroinfinit.component.Utils;

/** DeadlineService's notification once the league's deadline passes, and LeagueEnd that it opens. */
@RunWith(RobolectricTestRunner.class)
public class LeagueDeadlineTest {

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The shadow lets the test read and count the notifications posted to the real
		// NotificationManager.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		DatabaseClientTest.newLeague();
		DatabaseClientTest.player("Ala", "pol", 5);
		DatabaseClientTest.player("Jean", "fra", 3);
	}

	/** Starts the service as the main menu does, with a deadline 2 s ahead; answers the notification, if any. */
	private Notification serviceAtDeadline(String team) throws Exception {
		// commit writes the team synchronously, so it is stored before the service starts.
		app.getSharedPreferences("soccerPrefs", 0).edit().putString("team", team).commit();
		DatabaseClientTest.sql("UPDATE league SET deadline = NOW() + INTERVAL 2 SECOND");
		// The "time" extra is worked out after the deadline has moved, so it is about two seconds,
		// as the main menu would pass it.
		Intent start = new Intent(app, DeadlineService.class).putExtra("time", Utils.getTimeleft());
		Robolectric.buildService(DeadlineService.class, start).create().startCommand(0, 1);
		// Polls at most 40 times at 100 ms, about 4 s or twice the deadline; if nothing is posted
		// by then the method returns null, which the second call in the first test relies on.
		for (int i = 0; i < 40 && notifications.size() == 0; i++) {
			Thread.sleep(100);
		}
		return notifications.size() == 0 ? null : notifications.getAllNotifications().get(0);
	}

	private LeagueEnd leagueEnd(Notification notification) {
		// getSavedIntent gives the Intent that the notification's PendingIntent wraps, so the
		// activity below starts with the service's extras.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LeagueEnd.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(LeagueEnd.class, opened).setup().get();
	}

	@Test
	public void oneNotificationOpensLeagueEndWithFinalPosition() throws Exception {
		LeagueEnd end = leagueEnd(serviceAtDeadline("pol"));
		// After LeagueEnd opens, "notified" is set and no notification is left.
		assertTrue(app.getSharedPreferences("soccerPrefs", 0).getBoolean("notified", false));
		assertEquals(0, notifications.size());
		ImageView back = (ImageView) end.findViewById(R.id.league_back);
		// pol's player was added with 5 against fra's 3, so pol ends first and gets the end
		// background.
		assertEquals(R.drawable.end, shadowOf(back.getDrawable()).getCreatedFromResId());
		String text = ((TextView) end.findViewById(R.id.league_text)).getText().toString();
		assertTrue(text, text.contains("position 1."));

		// Back stops DeadlineService and finishes the activity.
		end.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(DeadlineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(end.isFinishing());

		// the league has notified once: a later deadline posts nothing
		assertEquals(null, serviceAtDeadline("pol"));
		// the service ends a process of its own, not the game's
		assertEquals(app.getPackageName() + ":deadline",
				app.getPackageManager().getServiceInfo(new ComponentName(app, DeadlineService.class), 0).processName);
	}

	@Test
	public void teamWithoutRankingEndsWithoutPosition() throws Exception {
		// rus has no player, so it has no ranking, and LeagueEnd falls back to the soccer
		// background.
		LeagueEnd end = leagueEnd(serviceAtDeadline("rus"));
		ImageView back = (ImageView) end.findViewById(R.id.league_back);
		assertEquals(R.drawable.soccer, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertFalse(end.getIntent().hasExtra("position"));
		// opened with other extras but no position, it ends the same way
		end = Robolectric.buildActivity(LeagueEnd.class, new Intent(end.getIntent()).putExtra("team", "rus")).setup().get();
		back = (ImageView) end.findViewById(R.id.league_back);
		assertEquals(R.drawable.soccer, shadowOf(back.getDrawable()).getCreatedFromResId());
	}
}
