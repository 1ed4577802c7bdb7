/*
 * Checks the league table screen: the countdown label, the ranked rows that arrive in the
 * background, and how a later download updates the list. The league gets a deadline one hour ahead
 * and four players in three ranked teams. secondsLeft turns the label back into seconds, so
 * readings taken about two real seconds apart can be compared.
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import soccer.champseuroinfinit.component.RankingDataDownloader;

/** The league table: ranking through RankingDataDownloader, time left counting down. */
@RunWith(RobolectricTestRunner.class)
public class LeagueTableTest {

	/**
	 * The pattern needs a trailing space. For example, "Time remaining: 0d 1h 0m 0s " gives
	 * ((0*24+1)*60+0)*60+0 = 3600.
	 */
	private static int secondsLeft(TextView label) {
		Matcher m = Pattern.compile("^Time remaining: (\\d+)d (\\d+)h (\\d+)m (\\d+)s $").matcher(label.getText());
		assertTrue(label.getText().toString(), m.matches());
		return ((Integer.parseInt(m.group(1)) * 24 + Integer.parseInt(m.group(2))) * 60 + Integer.parseInt(m.group(3))) * 60
				+ Integer.parseInt(m.group(4));
	}

	@Test
	public void tableFillsAndTimeCountsDown() throws Exception {
		DatabaseClientTest.newLeague();
		DatabaseClientTest.sql("UPDATE league SET deadline = NOW() + INTERVAL 1 HOUR");
		// Each team's points are the sum of its players' values, and the best player has the
		// largest own sum: pol has 3+2+4 = 9, with Ala at 5 ahead of Ola at 4. fra has Jean at 5+2
		// = 7, and ang has Tom at 0.
		DatabaseClientTest.player("Ala", "pol", 3, 2);
		DatabaseClientTest.player("Ola", "pol", 4);
		DatabaseClientTest.player("Jean", "fra", 5, 2);
		DatabaseClientTest.player("Tom", "ang");

		ActivityController<ChampsTableActivity> controller = Robolectric.buildActivity(ChampsTableActivity.class).setup();
		ChampsTableActivity activity = controller.get();
		TextView label = (TextView) activity.findViewById(R.id.time_remaining);
		int first = secondsLeft(label);
		// Allows up to ten seconds for the time between the SQL update and the activity's setup.
		assertTrue(first > 3590 && first <= 3600);

		ListView list = (ListView) activity.findViewById(R.id.list);
		// Waits at most 100 × 50 ms, idling the main looper so that the rows the download posts
		// there are delivered.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		// The progress dialog was shown during loading and has been dismissed by now.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().contains(progress));
		assertFalse(progress.isShowing());

		// Without a measure and layout pass the ListView creates no child rows, and getChildAt
		// would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		String[][] expected = { { "1", "9", "Ala (5 pts)" }, { "2", "7", "Jean (7 pts)" }, { "3", "0", "Tom (0 pts)" } };
		int[] badges = { R.drawable.ic_pol, R.drawable.ic_fra, R.drawable.ic_ang };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.position)).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.points)).getText().toString());
			assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.best_player)).getText().toString());
			ImageView badge = (ImageView) row.findViewById(R.id.team_picture);
			assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
		}

		// The countdown follows real time, so the test sleeps for real. The lower bound of first -
		// 4 leaves slack for the sleep and the idle.
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		int later = secondsLeft(label);
		assertTrue(later + " after " + first, later < first && later >= first - 4);
		// paused and resumed, it counts down again
		controller.pause().resume();
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(secondsLeft(label) < later);
		controller.pause();

		// a download hands the new ranking to the list's adapter on the main thread, not its own
		DatabaseClientTest.player("Ivan", "rus");
		// get() waits for the background work, but the new ranking reaches the adapter only after
		// the main looper runs, so the count stays 3 until then.
		new RankingDataDownloader(activity, (ChampsTableBaseAdapter) list.getAdapter()).execute().get();
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getAdapter().getCount());
	}
}
