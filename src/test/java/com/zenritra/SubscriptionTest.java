/*
 * Subscription through the page's JavaScript interface, with the store picked by the partner
 * property that is set before the portal opens. Purchases fail by default; the allow-next test
 * hooks let one purchase succeed at the store and, separately, on the portal. The tests check the
 * dialog or toast shown, that Global.isSubscriptionProcessActif ends false, the user status and
 * the tracker hits, then check unsubscribing succeeds once and fails on the second call.
 */
package com.zenritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.webkit.WebView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.torvaren.View.R;
import com.zenritra.billing.GoogleIapHelper;
import com.zenritra.controller.InfinitWebViewInterface;
import com.zenritra.util.Global;
import com.zenritra.view.InfinitCustomDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Subscribing with a store from the portal page, and unsubscribing. */
public class SubscriptionTest extends PortalTestBase {

	private InfinitWebViewInterface page(int partner) {
		// Must be set before the web view opens, because that is when the portal page is created
		// for this partner.
		System.setProperty(InfinitAPI.PARTNER_SETTING, String.valueOf(partner));
		WebView webView = openWebView(1).findViewById(R.id.zenritra_webview);
		return (InfinitWebViewInterface) shadowOf(webView).getJavascriptInterface("InfinitAPI");
	}

	@Test
	public void storesAnswerNotPaid() throws Exception {
		InfinitWebViewInterface page = page(1);
		// The boolean asks for a status string; without it, and while a purchase is running, the
		// call returns null.
		assertNull(page.subscribeUserWithStoreAndProduct("GooglePlay", false));
		assertNull("no status while the purchase runs", page.subscribeUserWithStoreAndProduct("GooglePlay", true));
		// The failed purchase ends in an error dialog whose title is the purchase error, and the
		// user stays inactive.
		await(() -> string(R.string.zenritra_errorpurchase).equals(dialogText(R.id.zenritra_custom_popup_title)));
		assertTrue(dialogMessage().startsWith("Payment not received"));
		assertFalse(Global.isSubscriptionProcessActif);
		assertEquals("I", api.getUserStatus());

		page = page(2);
		page.subscribeUserWithStoreAndProduct("AmazonAppStore", false);
		// This store reports its failure in a toast rather than a dialog, and logs a tracker event
		// with the game's package name.
		await(() -> string(R.string.zenritra_errorpurchase).equals(toastText()));
		assertFalse(Global.isSubscriptionProcessActif);
		assertTrue(api.getTracker().getHits().contains("event Amazon AppStore IAP / Purchase failed / GameId: "
				+ host.getPackageName() + " / null"));
	}

	@Test
	public void paidPurchaseIsRegisteredWithThePortalThenUnsubscribed() throws Exception {
		InfinitWebViewInterface page = page(1);
		// Both hooks are needed: the store accepts the next purchase and the portal registers the
		// next subscription.
		GoogleIapHelper.allowNextPurchaseForTest();
		portal.allowNextSubscriptionForTest();
		page.subscribeUserWithStoreAndProduct("GooglePlay", false);
		await(() -> !Global.isSubscriptionProcessActif);
		assertTrue(ShadowDialog.getLatestDialog() instanceof InfinitCustomDialog);
		// a dialog needs an activity's window: on an application context, show() fails on a device
		assertSame(host, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertTrue(dialogMessage(), dialogMessage().startsWith("Your subscription is active until "));
		assertEquals("A", api.getUserStatus());
		// Once active, asking for a status returns the user JSON with status A.
		assertTrue(page.subscribeUserWithStoreAndProduct("GooglePlay", true).contains("\"user_status\":\"A\""));

		assertTrue(page.unsubscribeFromIPX());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dialogMessage(), dialogMessage().startsWith("Your subscription will not be renewed"));
		// The second unsubscribe fails and shows the error message.
		assertFalse(page.unsubscribeFromIPX());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Error during the unsubscription. Please try again later.", dialogMessage());
	}

	@Test
	public void paidPurchaseThePortalCannotVerifyIsNotRegistered() throws Exception {
		InfinitWebViewInterface page = page(2);
		// Only the store accepts the purchase; the portal cannot verify it, so the user stays
		// inactive and the dialog says so.
		PurchasingManager.allowNextPurchaseForTest();
		page.subscribeUserWithStoreAndProduct("AmazonAppStore", false);
		await(() -> !Global.isSubscriptionProcessActif);
		assertEquals("The purchase could not be verified: no subscription was registered.", dialogMessage());
		assertEquals("I", api.getUserStatus());
	}
}
