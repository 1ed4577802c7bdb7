package com.zenritra.util;

import android.app.Activity;

/** State the SDK's activity, JavaScript interface and API share. */
public class Global {

	/** A purchase started from the portal page has not been answered yet. */
	public static volatile boolean isSubscriptionProcessActif = false;

	public static volatile boolean isWebViewShown = false;

	/** The purchase being made renews itself (a store subscription) or not (a one-off item). */
	public static volatile boolean subscriptionRenewable = false;

	/** Google Play's proof of the last purchase, sent to the portal by subscribeClient. */
	public static volatile String googlePurchaseInfos;
	/**
	 * Both are null until a Google Play purchase; callPortal sends null as an empty value.
	 */
	public static volatile String googlePurchaseSignature;

	/** Amazon's proof of the last purchase, sent to the portal by subscribeClient. */
	public static volatile String amazonPurchaseToken;
	/**
	 * Both are null until an Amazon purchase; callPortal sends null as an empty value.
	 */
	public static volatile String amazonUserId;

	/** The activity to close once the portal web view shows. */
	public static Activity appLauncher;
}
