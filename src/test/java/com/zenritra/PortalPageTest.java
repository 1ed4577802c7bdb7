/*
 * Exercises the JavaScript interface that the portal web view exposes as "InfinitAPI", together
 * with the web view client that decides where links open. Each test opens the portal activity with
 * flag 1 and takes the interface object from the WebView's shadow. Page calls then read and update
 * the user, check installed games, start ads or surveys, run store downloads through
 * DownloadManager up to the install intent, and show the SDK's own dialog and toast.
 */
package com.zenritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvaren.View.R;
import com.zenritra.controller.InfinitWebViewClient;
import com.zenritra.controller.InfinitWebViewInterface;
import com.zenritra.view.InfinitWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** What the portal page calls through the JavaScript interface, and where its links open. */
public class PortalPageTest extends PortalTestBase {
	/**
	 * Set up before every test by openPortal; the tests drive the page through these fields.
	 */
	private InfinitWebViewActivity activity;
	private WebView webView;
	private InfinitWebViewInterface page;

	@Before
	public void openPortal() {
		activity = openWebView(1);
		webView = activity.findViewById(R.id.zenritra_webview);
		// The object the page calls under the name "InfinitAPI"; tests call its methods directly,
		// as page script would.
		page = (InfinitWebViewInterface) shadowOf(webView).getJavascriptInterface("InfinitAPI");
	}

	@Test
	public void pageReadsAndUpdatesTheUser() throws Exception {
		page.updateCustomerInformations("Ann", "ann@example.org", "30", "F");
		page.updateAccountInformations("A", "2026-12-01", "2027-01-01");
		// The argument is null; the JSON read back holds the values just stored, along with the
		// user id and the host's package name as game id.
		JSONObject user = new JSONObject(page.getUserInformations(null));
		assertEquals(api.getUserID(), user.getString("user_id"));
		assertEquals("Ann", user.getString("user_name"));
		assertEquals("ann@example.org", user.getString("user_email"));
		assertEquals("A", user.getString("user_status"));
		assertEquals("2027-01-01", user.getString("user_end_sub"));
		assertEquals(host.getPackageName(), user.getString("game_id"));

		page.closeWebView();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installedGamesAndLaunchingOne() throws Exception {
		// Input is a JSON object of package names; the host's own package is installed so it comes
		// back "true", and the unknown one stays "false".
		JSONObject games = new JSONObject(page.getInstalledGames(
				"{\"" + host.getPackageName() + "\":\"false\",\"other.game\":\"false\"}"));
		assertEquals("true", games.getString(host.getPackageName()));
		assertEquals("false", games.getString("other.game"));
		// Input that is not a JSON object gives null.
		assertNull("not a JSON object", page.getInstalledGames("other.game"));

		page.launchGame("other.game", "other.game.MainActivity");
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals("other.game.MainActivity", launch.getComponent().getClassName());
		// The launch intent uses the main action with the component given by the page.
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
	}

	@Test
	public void adOrSurvey() throws Exception {
		page.launchAd();
		// With no ad on the portal the page gets the no-more-ads dialog.
		await(() -> string(R.string.zenritra_error_no_more_ads_msg).equals(dialogMessage()));

		portal.addAd("http://127.0.0.1/ad.html");
		page.launchAd();
		await(() -> shadowOf(host).peekNextStartedActivity() != null);
		// Once an ad is added, its URL is opened through the host as the intent's data.
		assertEquals("http://127.0.0.1/ad.html", shadowOf(host).getNextStartedActivity().getDataString());

		// a survey received is shown instead of an ad; once completed (the survey service credits
		// the portal) the free games are read again
		activity.onPollfishSurveyReceived();
		page.launchAd();
		// Credits are added before the completion callback, so the free games read after it find
		// 2.
		portal.giveFreeGames(api.getUserID(), 2);
		activity.onPollfishSurveyCompleted();
		await(() -> host.getString(R.string.zenritra_free_credits_won, 2).equals(dialogMessage()));
	}

	@Test
	public void portalLinksStayOthersOpenOutsideFilesDownload() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Links under the portal's own URL, and the payment checkout link, load inside the web
		// view: false means not overridden.
		assertFalse(client.shouldOverrideUrlLoading(webView, portal.getUrl() + "partner1/detail.html"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.paypal.com/checkout"));

		// a site whose name merely holds a listed word, and a mail link, open outside too
		for (String outside : new String[] {"http://news.example.org/story", "http://amazonas-tours.example.org/", "mailto:help@example.org"}) {
			// Each of these is overridden and started as an outside intent carrying the same URL.
			assertTrue(outside, client.shouldOverrideUrlLoading(webView, outside));
			assertEquals(outside, shadowOf(host).getNextStartedActivity().getDataString());
		}

		assertTrue(client.shouldOverrideUrlLoading(webView, "http://files.playhub.example/game.apk"));
		// An .apk link is overridden yet still loaded in the web view, which hands it to the
		// client as the download listener.
		assertEquals("http://files.playhub.example/game.apk", shadowOf(webView).getLastLoadedUrl());
		assertSame(client, shadowOf(webView).getDownloadListener());

		((InfinitWebViewClient) client).onDownloadStart("http://files.playhub.example/game.apk", "", "", "application/vnd.android.package-archive", 10);
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		// The request saves into the download directory under the file's own name.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/download/game.apk"));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The completion broadcast only leads to an install intent once the request is marked
		// successful and the looper has run.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(request).getDestination(), install.getData());

		// a second download prompts its own install once
		((InfinitWebViewClient) client).onDownloadStart("http://files.playhub.example/other.apk", "", "", "application/vnd.android.package-archive", 10);
		request = shadowOf(downloads).getRequest(1);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(shadowOf(request).getDestination(), shadowOf(activity).getNextStartedActivity().getData());
		// The second download prompts exactly one install: no intent is left after it.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The page's messages in the SDK's own dialog and toast. */
	@Test
	public void sdkDialogAndToast() {
		page.showDialog("Welcome back", "Account");
		page.showToast("Score saved");
		// Idling runs the dialog and toast work that the page calls post to the main thread.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Account", dialogText(R.id.zenritra_custom_popup_title));
		assertEquals("Welcome back", dialogMessage());
		assertEquals("Score saved", toastText());

		Dialog dialog = ShadowDialog.getLatestDialog();
		// A plain message dialog shows no negative button, and its positive button reads OK and
		// dismisses it.
		assertEquals(View.GONE, dialog.findViewById(R.id.zenritra_custom_popup_negativeButton).getVisibility());
		Button ok = dialog.findViewById(R.id.zenritra_custom_popup_positiveButton);
		assertEquals(string(R.string.zenritra_ok), ok.getText().toString());
		ok.performClick();
		assertFalse(dialog.isShowing());
	}
}
