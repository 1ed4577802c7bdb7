/*
 * Shared base for the portal tests: before each test it starts a local portal server, points
 * InfinitAPI at it through a system property, resets the API singleton and the Global flags, and
 * waits until the user is logged in with a plain host activity. Helpers run the main looper while
 * waiting, open the portal web view the way the SDK does, and read the text of the SDK's latest
 * dialog and toast. After each test the server is stopped and both settings properties are
 * cleared.
 */
package com.zenritra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvaren.View.R;
import com.zenritra.portal.PortalServer;
import com.zenritra.util.Global;
import com.zenritra.view.InfinitWebViewActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the portal stand-in, points the SDK at it and sets the SDK going for a host activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
	/**
	 * A new server for each test; the tests seed it with free games, ads and scores, and read
	 * results back from it.
	 */
	protected PortalServer portal;
	protected Activity host;
	protected InfinitAPI api;

	@Before
	public void startSdk() throws Exception {
		portal = new PortalServer();
		System.setProperty(InfinitAPI.PORTAL_URL_SETTING, portal.getUrl());
		// The singleton is cleared by reflection so that getInstance builds a new API that reads
		// this test's portal URL; otherwise the instance from an earlier test would still point at
		// a stopped server.
		Field instance = InfinitAPI.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Static flags survive between tests in one JVM, so they are reset here.
		Global.isSubscriptionProcessActif = false;
		Global.appLauncher = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		api = InfinitAPI.getInstance();
		api.setContext(host);
		// Login runs against the server on another thread, and tests assume a user id is
		// available.
		await(() -> api.isUserLogged());
	}

	@After
	public void stopPortal() {
		portal.stop();
		System.clearProperty(InfinitAPI.PORTAL_URL_SETTING);
		// The partner setting is only set by SubscriptionTest, but it is cleared here so it cannot
		// leak into other tests.
		System.clearProperty(InfinitAPI.PARTNER_SETTING);
	}

	/** Runs the main looper until the condition holds (worker threads run for real). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Up to 250 rounds of idling the looper and sleeping 20 ms, about 5 s; a last idle and a
		// last check follow, so work posted late still counts.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.call());
	}

	/** Opens the web view as the SDK does and builds the activity that it started. */
	protected InfinitWebViewActivity openWebView(int flag) {
		api.openWebView(flag);
		// Robolectric records started activities instead of launching them, so the activity is
		// built from the recorded intent.
		Intent started = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(InfinitWebViewActivity.class, started).setup().get();
	}

	protected static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown or the latest one is dismissed, so waits on a message
		// keep polling.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String dialogMessage() {
		return dialogText(R.id.zenritra_custom_popup_message);
	}

	protected static String toastText() {
		// Reads the SDK's own toast layout by its text id; null when no toast has been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zenritra_toast_text)).getText().toString();
	}

	protected String string(int id) {
		return host.getString(id);
	}
}
