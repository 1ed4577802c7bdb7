/*
 * Opens the main menu as the app's start would, then checks that it starts DeadlineService with
 * the time left and that each button opens its screen. The play and practice buttons both open
 * GameActivity and differ only in the type they set in TempSettings. The menu button shows a popup
 * whose sound button reads "on".
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenritra.InfinitAPI;
import com.zenritra.view.InfinitWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soccer.champseuroinfinit.component.Utils;

/** Every player reaches the main menu; from it the matches, the table, the settings and the portal. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void menuStartsDeadlineWatchAndOpensEachPart() throws Exception {
		DatabaseClientTest.newLeague();
		RuntimeEnvironment.getApplication().getSharedPreferences("soccerPrefs", 0).edit()
				.putString("team", "pol").commit();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, AppStartTest.start()).setup().get();
		// The menu makes itself the context of the InfinitAPI singleton.
		assertSame(menu, InfinitAPI.getInstance().getContext());

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DeadlineService.class.getName(), service.getComponent().getClassName());
		long time = service.getLongExtra("time", 0);
		// The extra must be over 29 days in milliseconds and no more than a fresh
		// Utils.getTimeleft() plus one second.
		assertTrue(time > 29L * 24 * 3600 * 1000 && time <= Utils.getTimeleft() + 1000);

		String[] types = { "play", "practice" };
		int[] buttons = { R.id.btn_play, R.id.btn_practice };
		for (int i = 0; i < 2; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			assertEquals(types[i], TempSettings.getInstance().getType());
		}
		menu.findViewById(R.id.btn_results).performClick();
		assertEquals(ChampsTableActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.zenritraButton).performClick();
		assertEquals(InfinitWebViewActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, InfinitAPI.getInstance().getWebViewFlag());

		menu.findViewById(R.id.btn_menu).performClick();
		// Runs the main looper for 300 ms of shadow time so the popup appears. Host.shown then
		// finds the button in the newest window.
		Host.idle(300);
		assertEquals(menu.getString(R.string.on), ((android.widget.Button) Host.shown(R.id.setup_mbutton1)).getText().toString());
	}
}
