/*
 * Checks checkUserEligibility after a match, with PortalTestBase supplying a started portal and a
 * logged-in API. A user with no paid status and no free game gets a dialog whose positive button
 * opens the portal web view, which finishes the match. A free game lets one score be posted and is
 * then spent. An unreachable portal makes the check fail with a connection error dialog whose
 * negative button finishes the match.
 */
package com.zenritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torvaren.View.R;
import com.zenritra.util.Global;
import com.zenritra.view.InfinitWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** After a "play" match the portal decides whether the score is sent. */
public class EligibilityTest extends PortalTestBase {

	@Test
	public void unpaidUserIsToldSoAndOfferedThePortalWhichClosesTheMatch() {
		// A separate activity plays the match, so the test can check that the match finishes
		// without the host being affected.
		Activity match = Robolectric.buildActivity(Activity.class).setup().get();

		assertFalse(api.checkUserEligibility(match, 1));
		assertEquals(string(R.string.zenritra_not_eligible), dialogMessage());

		ShadowDialog.getLatestDialog().findViewById(R.id.zenritra_custom_popup_positiveButton).performClick();
		// The web view is started from the SDK's host context, not from the match.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(InfinitWebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, api.getWebViewFlag());
		// The match is kept in Global.appLauncher, and the portal activity finishes it when it
		// starts.
		assertSame(match, Global.appLauncher);
		Robolectric.buildActivity(InfinitWebViewActivity.class, started).setup();
		assertTrue(match.isFinishing());
	}

	@Test
	public void freeGameLetsOneScoreReachThePortal() throws Exception {
		// One free game is credited on the portal before the check, so exactly one check succeeds.
		portal.giveFreeGames(api.getUserID(), 1);
		Activity match = Robolectric.buildActivity(Activity.class).setup().get();

		assertTrue(api.checkUserEligibility(match, 1));
		assertNull(ShadowDialog.getLatestDialog());
		api.sendScore(42);
		// The score is sent on another thread; the portal records it under the user and the host's
		// package name.
		await(() -> portal.getBestScore(api.getUserID(), host.getPackageName()) != null);
		assertEquals(42, (int) portal.getBestScore(api.getUserID(), host.getPackageName()));
		// The success toast appears after the portal has answered.
		await(() -> string(R.string.zenritra_newscorepushed).equals(toastText()));

		// the free game is spent
		assertFalse(api.checkUserEligibility(match, 1));
	}

	@Test
	public void unreachablePortalMakesNoOneEligible() {
		// Stopped after login, so only the eligibility request fails.
		portal.stop();
		Activity match = Robolectric.buildActivity(Activity.class).setup().get();

		assertFalse(api.checkUserEligibility(match, 1));
		assertEquals(string(R.string.zenritra_errorserverconnexion), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.zenritra_custom_popup_negativeButton).performClick();
		assertTrue(match.isFinishing());
	}
}
