package com.zenritra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Tracker;
import com.torvaren.View.R;
import com.zenritra.controller.InfinitAPIHandler;
import com.zenritra.util.Global;
import com.zenritra.view.InfinitCustomDialog;
import com.zenritra.view.InfinitWebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game-portal SDK's entry point, a singleton made on the main thread.
 * The portal answers form POSTs to {portal}/api/{call} with a JSON object holding "code" ("200" on
 * success) and "message", plus the user's fields where the call returns them.
 */
public class InfinitAPI {

	/** Setting (system property) holding the portal's address; its pages and API are under it. */
	public static final String PORTAL_URL_SETTING = "zenritra.portal.url";
	/**
	 * Used when the setting is unset; getPortalUrl adds a trailing slash to any value that lacks
	 * one.
	 */
	public static final String DEFAULT_PORTAL_URL = "http://127.0.0.1:8089/";
	/** Setting (system property) holding the partner id: 2 Amazon, 4 no billing, 3 other survey key, else Google Play. */
	public static final String PARTNER_SETTING = "zenritra.partner.id";
	/**
	 * Parsed by getPartnerId; "1" falls to the Google Play case.
	 */
	public static final String DEFAULT_PARTNER = "1";

	private static final String IGTAG = "ZenriTra";
	private static final String PREFS = "zenritra";
	/**
	 * What handleMessage expects in obj: MSG_TOAST a String, MSG_ALERT a String[] of {message,
	 * title}, MSG_OPEN_URL a URL String.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ALERT = 2;
	private static final int MSG_OPEN_URL = 3;

	public static boolean debug = false;

	private static InfinitAPI instance;

	/**
	 * Worker threads report through this handler rather than touching views themselves.
	 */
	private final InfinitAPIHandler mHandler = new InfinitAPIHandler(this);
	private final Tracker tracker = new Tracker();
	private Activity context;
	private int webViewFlag;
	private long sdkStartTime;
	/**
	 * Volatile because the login and portal threads write these fields while the main thread reads
	 * them.
	 */
	private volatile boolean userLogged;
	private volatile boolean virginFirstLogin;
	private volatile String consumerId;
	private volatile String userID;
	private volatile String userName;
	private volatile String userEmail;
	private volatile String userAge;
	private volatile String userGender;
	private volatile String userStatus = "";
	private volatile String userStartSubscription;
	private volatile String userEndSubscription;
	private volatile boolean userRenewable;
	private volatile String productSKU;
	private volatile String storeName;
	/**
	 * Start empty, not null, so getCode and getMessage never return null before the first answer.
	 */
	private volatile String code = "";
	private volatile String message = "";

	public static InfinitAPI getInstance() {
		if (instance == null)
			instance = new InfinitAPI();
		return instance;
	}

	/** The game's id on the portal: the host application's package name. */
	public static String getGameId() {
		// Null until setContext has been called.
		return getInstance().context == null ? null : getInstance().context.getPackageName();
	}

	public static String getPortalUrl() {
		String url = System.getProperty(PORTAL_URL_SETTING, DEFAULT_PORTAL_URL);
		return url.endsWith("/") ? url : url + "/";
	}

	/** Sets the SDK going for the host activity: the user is logged in to the portal quietly. */
	public void setContext(Activity context) {
		this.context = context;
		// Reset on every setContext, so it counts from the latest host activity.
		sdkStartTime = System.currentTimeMillis();
		// The consumer id survives restarts in the preferences; an id already in memory wins over
		// the saved one.
		if (consumerId == null)
			consumerId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("consumer_id", null);
		if (!userLogged)
			startUserLogin();
	}

	public Activity getContext() {
		return context;
	}

	/** Opens the portal web view: 1 the portal, 2 the account page, 3 the game's page. */
	public void openWebView(int flag) {
		// The intent carries no extra; the flag is read back through getWebViewFlag.
		webViewFlag = flag;
		context.startActivity(new Intent(context, InfinitWebViewActivity.class));
	}

	public int getWebViewFlag() {
		return webViewFlag;
	}

	public int getPartnerId() {
		// Spaces around the value are allowed; a non-numeric setting throws NumberFormatException
		// here.
		return Integer.parseInt(System.getProperty(PARTNER_SETTING, DEFAULT_PARTNER).trim());
	}

	public long getSdkStartTime() {
		return sdkStartTime;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public boolean isUserLogged() {
		return userLogged;
	}

	/** The portal met this consumer for the first time at the last login. */
	public boolean isVirginFirstLogin() {
		return virginFirstLogin;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	/** Logs the consumer in to the portal on a worker thread; a consumer the portal does not know is created. */
	public void startUserLogin() {
		// Cleared first, so isUserLogged stays false while the login runs and after it fails.
		userLogged = false;
		// Captured so the worker uses the activity current when the login started.
		final Activity activity = context;
		new Thread() {
			public void run() {
				// On the very first launch consumerId is null and goes out empty; the portal then
				// creates a consumer.
				JSONObject answer = callPortal("login", "consumer_id", consumerId, "game_id", getGameId(),
						"partner_id", String.valueOf(getPartnerId()));
				// A null answer means the portal could not be reached or did not answer JSON.
				if (answer == null || !answer.optString("code").startsWith("200")) {
					if (debug)
						Log.e(IGTAG, "Login failed: " + answer);
					mHandler.obtainMessage(MSG_TOAST, activity.getString(R.string.zenritra_errorserverconnexion)).sendToTarget();
					return;
				}
				// The portal's id replaces the local one and is saved, so the next launch logs in
				// as the same consumer.
				consumerId = answer.optString("consumer_id");
				activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("consumer_id", consumerId).commit();
				readUser(answer);
				// Written before userLogged, so a reader that sees the user logged in also sees
				// this flag and the user's fields.
				virginFirstLogin = answer.optBoolean("first_login");
				userLogged = true;
			}
		}.start();
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserStartSubscription() {
		return userStartSubscription;
	}

	public void setUserStartSubscription(String userStartSubscription) {
		this.userStartSubscription = userStartSubscription;
	}

	public String getUserEndSubscription() {
		return userEndSubscription;
	}

	public void setUserEndSubscription(String userEndSubscription) {
		this.userEndSubscription = userEndSubscription;
	}

	public boolean isUserRenewable() {
		return userRenewable;
	}

	public void setUserRenewable(boolean userRenewable) {
		this.userRenewable = userRenewable;
	}

	public String getProductSKU() {
		return productSKU;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/** The code of the last subscribe/unsubscribe answer: "200..." on success. */
	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** Registers the purchase just made with the portal. Runs on a worker thread. */
	public void subscribeClient() {
		// Blocks the calling thread; null fields, such as the other store's proof, go out as empty
		// values.
		readAnswer(callPortal("subscribe", "user_id", userID, "game_id", getGameId(), "store", storeName,
				"renewable", Global.subscriptionRenewable ? "1" : "0",
				"purchase_data", Global.googlePurchaseInfos, "signature", Global.googlePurchaseSignature,
				"purchase_token", Global.amazonPurchaseToken, "store_user_id", Global.amazonUserId));
	}

	/** Ends the user's subscription at the portal; getMessage() then holds the portal's answer. */
	public boolean unsubscribeIPX() {
		readAnswer(callPortal("unsubscribe", "user_id", userID, "game_id", getGameId()));
		// Only a successful answer turns renewal off.
		if (code.startsWith("200"))
			userRenewable = false;
		return code.startsWith("200");
	}

	/**
	 * Asks the portal whether the user may play the given number of games for the league: a
	 * subscriber may, else the games are taken from the free games. A user who may not is told so
	 * and offered the portal; either of the dialog's buttons closes the activity.
	 */
	public boolean checkUserEligibility(final Activity activity, int games) {
		// Without a login no call is made, and the user is told the server could not be reached.
		JSONObject answer = null;
		if (userLogged)
			answer = callPortal("eligibility", "user_id", userID, "game_id", getGameId(), "games", String.valueOf(games));
		// The user may play only on a 200 code together with "eligible": true.
		boolean eligible = answer != null && answer.optString("code").startsWith("200") && answer.optBoolean("eligible");
		if (!eligible) {
			String text = activity.getString(answer == null ? R.string.zenritra_errorserverconnexion : R.string.zenritra_not_eligible);
			InfinitCustomDialog.Builder builder = new InfinitCustomDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.zenritra_subscription))
				.setMessage(text)
				.setPositiveButton(activity.getString(R.string.zenritra_go), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Lets the web view close this activity once it shows.
						Global.appLauncher = activity;
						openWebView(1);
					}
				})
				.setNegativeButton(activity.getString(R.string.zenritra_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				});
			Dialog alert = builder.create();
			// Not cancelable, so back cannot skip the choice; one of the two buttons must be
			// pressed.
			alert.setCancelable(false);
			alert.show();
		} else {
			// The answer refreshes the user's fields, such as the subscription.
			readUser(answer);
		}
		return eligible;
	}

	/** Sends the user's score for this game to the portal on a worker thread. */
	public void sendScore(final int score) {
		final Activity activity = context;
		new Thread() {
			public void run() {
				JSONObject answer = callPortal("score", "user_id", userID, "game_id", getGameId(), "score", String.valueOf(score));
				String text;
				if (answer == null)
					text = activity.getString(R.string.zenritra_errorserverconnexion);
				else if (answer.optString("code").startsWith("200"))
					text = activity.getString(R.string.zenritra_newscorepushed);
				else
					text = answer.optString("message");
				// Any answer that is neither unreachable nor 200 shows the portal's own message.
				mHandler.obtainMessage(MSG_TOAST, text).sendToTarget();
			}
		}.start();
	}

	/** Asks the ad service for an ad and opens it; with none to give, says so. */
	public void displayAd() {
		final Activity activity = context;
		new Thread() {
			public void run() {
				JSONObject answer = callPortal("ad", "user_id", userID, "game_id", getGameId());
				// A missing or empty "ad_url" counts as no ad to give.
				if (answer != null && answer.optString("ad_url").length() > 0) {
					mHandler.obtainMessage(MSG_OPEN_URL, answer.optString("ad_url")).sendToTarget();
				} else {
					String text = activity.getString(answer == null ? R.string.zenritra_errorserverconnexion : R.string.zenritra_error_no_more_ads_msg);
					// Order {message, title} matches handleMessage's call to
					// showCustomAlertMessage.
					mHandler.obtainMessage(MSG_ALERT, new String[] { text, activity.getString(R.string.zenritra_error) }).sendToTarget();
				}
			}
		}.start();
	}

	/** Reads the user's free games again after a survey, which the survey service credits at the portal. */
	public void updateFreeGamesLeft() {
		final Activity activity = context;
		new Thread() {
			public void run() {
				JSONObject answer = callPortal("user", "user_id", userID, "game_id", getGameId());
				// A failed refresh is silent.
				if (answer != null && answer.optString("code").startsWith("200")) {
					readUser(answer);
					mHandler.obtainMessage(MSG_ALERT, new String[] {
							activity.getString(R.string.zenritra_free_credits_won, answer.optInt("free_games")),
							activity.getString(R.string.zenritra_congratz) }).sendToTarget();
				}
			}
		}.start();
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
			showCustomToastMessage((String) msg.obj);
			break;
		case MSG_ALERT:
			String[] texts = (String[]) msg.obj;
			showCustomAlertMessage(texts[0], texts[1]);
			break;
		case MSG_OPEN_URL:
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj)));
			break;
		}
	}

	public void showCustomAlertMessage(String message, String title) {
		InfinitCustomDialog.Builder customBuilder = new InfinitCustomDialog.Builder(context);
		customBuilder.setTitle(title)
			.setMessage(message)
			.setPositiveButton(context.getString(R.string.zenritra_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		Dialog alert = customBuilder.create();
		alert.setCancelable(false);
		alert.show();
	}

	public void showCustomToastMessage(String message) {
		View layout = context.getLayoutInflater().inflate(R.layout.zenritra_custom_toast,
				(ViewGroup) context.findViewById(R.id.zenritra_toast));
		((TextView) layout.findViewById(R.id.zenritra_toast_text)).setText(message);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private void readAnswer(JSONObject answer) {
		if (answer == null) {
			// A made-up code so callers' startsWith("200") checks fail when the portal is
			// unreachable.
			code = "503";
			message = context.getString(R.string.zenritra_errorserverconnexion);
			return;
		}
		code = answer.optString("code");
		message = answer.optString("message");
		if (code.startsWith("200"))
			readUser(answer);
	}

	private void readUser(JSONObject user) {
		// An answer without "user_id" leaves the user untouched; otherwise every field is
		// overwritten, and a missing one becomes "" or false.
		if (!user.has("user_id"))
			return;
		userID = user.optString("user_id");
		userName = user.optString("user_name");
		userEmail = user.optString("user_email");
		userAge = user.optString("user_age");
		userGender = user.optString("user_gender");
		userStatus = user.optString("user_status");
		userStartSubscription = user.optString("user_start_sub");
		userEndSubscription = user.optString("user_end_sub");
		userRenewable = user.optBoolean("user_renewable");
		productSKU = user.optString("product_sku");
	}

	/** A form POST to {portal}/api/{call}; the JSON answer, or null when the portal cannot be reached. */
	private JSONObject callPortal(String call, String... params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Params alternate name and value, so their count must be even.
			for (int i = 0; i < params.length; i += 2) {
				if (form.length() > 0)
					form.append('&');
				// Only values are URL-encoded, so names must already be form-safe; "a b" goes out
				// as "a+b".
				form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(getPortalUrl() + "api/" + call).openConnection();
			// A timeout raises an IOException, so the call returns null after 10 s at most for
			// each step.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Error statuses still have their body read, so the portal's JSON code and message
			// reach the caller.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			// A body that is not JSON also gives null, just as an unreachable portal does.
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			if (debug)
				Log.e(IGTAG, "Portal call " + call + " failed: " + e);
			return null;
		} catch (JSONException e) {
			if (debug)
				Log.e(IGTAG, "Portal call " + call + " answered no JSON: " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
