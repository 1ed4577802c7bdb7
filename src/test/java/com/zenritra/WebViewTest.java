/*
 * Opens InfinitWebViewActivity through openWebView from PortalTestBase and checks what its WebView
 * loaded, read through Robolectric shadows. The tests use the base class's shared portal, api and
 * host. The quiet login is decoded from the address as URL-safe Base64 JSON and compared with the
 * logged-in user and the host package. Page loading is driven by calling the chrome client's
 * onProgressChanged directly. The account test reads the private hidden WebView by reflection and
 * calls its "InfinitAPI" JavaScript object as the sync page would, which ends the wait and logs
 * the same user in again.
 */
package com.zenritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvaren.View.R;
import com.zenritra.controller.InfinitWebViewInterface;
import com.zenritra.view.InfinitWebViewActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

/** The portal web view with the flag the SDK sets, quiet login, progress bars, wait-for-login. */
public class WebViewTest extends PortalTestBase {

	@Test
	public void portalButtonOpensThePortalLoggedInQuietly() throws Exception {
		InfinitWebViewActivity activity = openWebView(1);
		WebView webView = activity.findViewById(R.id.zenritra_webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The prefix is portal URL, partner path, then the webview flag and quietLogin as the last
		// query parameter, so everything after it is the encoded login.
		String prefix = portal.getUrl() + "partner1/?webview=1&quietLogin=";
		assertTrue(url, url.startsWith(prefix));
		// Android's Base64 in its default mode breaks long output with newlines, and such a break
		// would cut the address; this catches a login encoded that way.
		assertFalse("the login breaks the address: " + url, url.contains("\n"));
		// Decodes with URL_SAFE, so the encoding must avoid '+' and '/'; the payload must parse as
		// JSON holding user_id and game_id.
		JSONObject login = new JSONObject(new String(Base64.decode(url.substring(prefix.length()), Base64.URL_SAFE)));
		assertEquals(api.getUserID(), login.getString("user_id"));
		assertEquals(host.getPackageName(), login.getString("game_id"));

		View progress = activity.findViewById(R.id.infinit_webview_progressbar);
		// The web view stays hidden behind the progress bar until the page reports it is fully
		// loaded.
		assertEquals(View.GONE, webView.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		// Reaching 100 % records a launch timing as the tracker's first hit.
		assertTrue(api.getTracker().getHits().get(0).startsWith("timing Launch times"));
		// Progress below 100 after the first full load shows the second, smaller progress bar
		// instead of hiding the page again.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.zenritra_webview_progressbar2).getVisibility());

		// Argument 3 opens the host game's detail page; the login parameter still comes before the
		// leaderboard fragment at the end.
		WebView gamePage = openWebView(3).findViewById(R.id.zenritra_webview);
		url = shadowOf(gamePage).getLastLoadedUrl();
		assertTrue(url, url.startsWith(portal.getUrl() + "partner1/games/" + host.getPackageName() + "-detail.html?webview=1&quietLogin="));
		assertTrue(url, url.endsWith("#leaderboardGAME"));
	}

	@Test
	public void accountPageWaitsForLoginAndSyncsAFirstLogin() throws Exception {
		InfinitWebViewActivity activity = openWebView(2);
		// The waiting screen's WebView is taken from the private field infinitWebView rather than
		// through the layout.
		Field field = InfinitWebViewActivity.class.getDeclaredField("infinitWebView");
		field.setAccessible(true);
		WebView hidden = (WebView) field.get(activity);
		// The sync page is loaded asynchronously, so the test waits for a loaded URL before
		// checking it.
		await(() -> shadowOf(hidden).getLastLoadedUrl() != null);
		assertEquals(portal.getUrl() + "sync.html?webview=1", shadowOf(hidden).getLastLoadedUrl());
		assertEquals("Sychronisation", ((TextView) activity.findViewById(R.id.zenritra_wait_title)).getText().toString());

		// the sync page hands back the consumer: a quiet login again, and the wait screen closes
		String userId = api.getUserID();
		// The consumer id stored in the "zenritra" preferences is what the sync page would hand
		// back.
		String consumerId = host.getSharedPreferences("zenritra", 0).getString("consumer_id", null);
		InfinitWebViewInterface page = (InfinitWebViewInterface) shadowOf(hidden).getJavascriptInterface("InfinitAPI");
		// Returning an empty string to the page also finishes the waiting activity.
		assertEquals("", page.getUserInformations(consumerId));
		assertTrue(activity.isFinishing());
		// The renewed login runs in the background; it must end with the user id read before the
		// sync.
		await(() -> api.isUserLogged());
		assertEquals(userId, api.getUserID());

		// With the user logged in, argument 2 now loads the account page directly with a quiet
		// login instead of the wait screen.
		WebView account = openWebView(2).findViewById(R.id.zenritra_webview);
		await(() -> shadowOf(account).getLastLoadedUrl() != null);
		assertTrue(shadowOf(account).getLastLoadedUrl().startsWith(portal.getUrl() + "partner1/account.html?webview=1&quietLogin="));
	}

	@Test
	public void accountPageWithoutBillingCloses() throws Exception {
		// Logs in first so the account page does not wait for login and the partner setting alone
		// decides the outcome.
		api.startUserLogin();
		await(() -> api.isUserLogged());
		// Set before the activity is opened so it reads the value on start; with this partner the
		// account page finishes itself.
		System.setProperty(InfinitAPI.PARTNER_SETTING, "4");
		InfinitWebViewActivity activity = openWebView(2);
		await(() -> activity.isFinishing());
	}
}
