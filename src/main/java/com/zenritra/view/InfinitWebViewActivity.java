/*
 * Hosts the partner web portal in a WebView and ties it to store billing, surveys and the shared
 * InfinitAPI session. onCreate builds the portal URL from the partner id and web view flag; when
 * the user must log in first, a background thread waits and then reports back through numbered
 * handler messages that handleMessage turns into page loads. generateWebView sets up the page, its
 * JavaScript bridge and the store: an Amazon observer for partner 2, nothing for partner 4, and
 * Google Play billing with Pollfish for all others. Purchase callbacks store receipt data in
 * Global, register the subscription via buyProduct, and report results through the same message
 * codes.
 */
package com.zenritra.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.google.analytics.tracking.android.Transaction;
import com.zenritra.InfinitAPI;
import com.zenritra.billing.GoogleIapHelper;
import com.zenritra.billing.GoogleIapPurchase;
import com.zenritra.billing.GoogleIapResult;
import com.zenritra.controller.InfinitWebChromeClient;
import com.zenritra.controller.InfinitWebViewClient;
import com.zenritra.controller.InfinitWebViewHandler;
import com.zenritra.controller.InfinitWebViewInterface;
import com.zenritra.util.Global;
import com.torvaren.View.R;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Numbered messages go through mHandler: 1 means registration ended, 2 a payment error, 3 an
 * Amazon subscription to register, 4 the sync page to load, and 5 that the full web view can be
 * built.
 */
public class InfinitWebViewActivity extends Activity implements
		PollfishSurveyReceivedListener, PollfishSurveyCompletedListener, PollfishOpenedListener {
	
	/**
	 * Replaced by the layout's WebView in generateWebView; the instance made in onCreate is kept
	 * only when the sync page loads through message 4.
	 */
	private WebView infinitWebView;
	/**
	 * Set by generateUrl, either on the calling thread or later on its waiting thread, and read by
	 * generateWebView and message 4.
	 */
	private String url;
	/**
	 * Must be set through setStore before launchBuyProcess, which compares it to "GooglePlay" and
	 * "AmazonAppStore".
	 */
	private String store;
	/**
	 * Non-null only for partners other than 2 and 4; released in onDestroy.
	 */
	private GoogleIapHelper googleIapHelper;
	private AmazonPurchaseObserver amazonPurchaseObserver;
	private InfinitWebViewHandler mHandler;
	private ProgressBar progressBar;
	private ProgressBar centralProgressBar;
	private static final String IGTAG = "ZenriTra";
	private static final String GPTAG = "Google Play IAP";
	private static final String AMZTAG = "Amazon AppStore IAP";
	/**
	 * Set when Pollfish has a survey ready, and cleared once launchAd has shown it.
	 */
	private boolean isSurveyAvailable = false; 
	/**
	 * Becomes true when the first page load reaches full progress; after that, updateProgressBar
	 * drives the central spinner instead of the top bar.
	 */
	private boolean isInitCompleted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Returning true from onCheckIsTextEditor lets the soft keyboard attach to this view on
        // the sync page.
        infinitWebView = new WebView(this) {
        	@Override
        	public boolean onCheckIsTextEditor() {
        		return true;
        	} 
        };
        // Created before generateUrl, because generateUrl's waiting thread posts messages through
        // it.
        mHandler = new InfinitWebViewHandler(this);

        // Must run first, since generateWebView loads whatever url it sets.
        generateUrl();
        // This is the same test generateUrl uses: for partner 4 or flag 2, generateUrl has already
        // shown the wait layout, and its thread triggers generateWebView later through message 5.
        if (InfinitAPI.getInstance().getPartnerId() != 4 && InfinitAPI.getInstance().getWebViewFlag() != 2 ) {
        	generateWebView();
        }
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The helper exists only on the Google Play path, so other partners skip disposal.
	    if (googleIapHelper != null) {
	    	if (InfinitAPI.debug)
	    		Log.d(GPTAG, "Destroying GoogleIapHelper.");
	    	googleIapHelper.dispose();
	    }
	    googleIapHelper = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Global.isWebViewShown is true only between onStart and onStop.
		Global.isWebViewShown = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Global.isWebViewShown = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEventConsumed;
	    // Back goes through web history only on a page whose URL ends with "detail.html" or
	    // contains "paypal"; any other case falls through to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) 
	    		&& infinitWebView.canGoBack()
	    		&& (infinitWebView.getUrl().endsWith("detail.html") || infinitWebView.getUrl().contains("paypal")) ) {
	    	infinitWebView.goBack();
	    	isEventConsumed = true;
	    } else {
	    	isEventConsumed = super.onKeyDown(keyCode, event);
	    }
	    return isEventConsumed;
	}
	
	/**
	 * Receives the result of both purchase flows started in launchBuyProcess; each branch that
	 * ends the purchase clears Global.isSubscriptionProcessActif.
	 */
	GoogleIapHelper.OnIabPurchaseFinishedListener mGooglePurchaseFinishedListener = 
			new GoogleIapHelper.OnIabPurchaseFinishedListener() {
		// Purchase finished callback
		public void onIabPurchaseFinished(GoogleIapResult result, GoogleIapPurchase purchase) 
		{
			if (InfinitAPI.debug)
				Log.d(GPTAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				if (InfinitAPI.debug)
					Log.d(GPTAG, "Error purchasing: " + result);
				Global.isSubscriptionProcessActif = false;
				// A response code of 1 gets no alert, but the failure is still sent to the tracker
				// just below.
				if (result.getResponse() != 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							InfinitAPI.getInstance().showCustomAlertMessage(
								result.getMessage(), 
								getApplicationContext().getString(R.string.zenritra_errorpurchase)
							);
						}
					});
				} 
            	InfinitAPI.getInstance().getTracker().sendEvent(
    					"Google Play IAPv3", 
    					result.getMessage(), 
    					"GameId: " + InfinitAPI.getGameId(), 
    					null
    			);
			}
			else if (!purchase.getDeveloperPayload().equals(InfinitAPI.getInstance().getUserID())) {
				if (InfinitAPI.debug)
					Log.d(GPTAG, "Error purchasing. Authenticity verification failed.");
				Global.isSubscriptionProcessActif = false;
				// In this branch the tracker event is sent only when the response code is not 1,
				// unlike the failure branch above.
				if (result.getResponse() != 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							InfinitAPI.getInstance().showCustomAlertMessage(
								"Authenticity verification failed.", 
								getApplicationContext().getString(R.string.zenritra_errorpurchase)
							);
						}
					});
	            	InfinitAPI.getInstance().getTracker().sendEvent(
	    					"Google Play IAPv3", 
	    					"Authenticity verification failed.", 
	    					"GameId: " + InfinitAPI.getGameId(), 
	    					null
	    			);
				}
			}
			else {
				if (InfinitAPI.debug)
					Log.d(GPTAG, "Purchase successful.");

				// "inapp" items are consumed first and provisioned in
				// mGoogleConsumeFinishedListener; subscriptions skip consumption and are
				// registered at once.
				if (purchase.getItemType().equals("inapp")) {
					if (InfinitAPI.debug)
						Log.d(GPTAG, "Purchase is not subscription. Starting gas consumption.");
					googleIapHelper.consumeAsync(purchase, mGoogleConsumeFinishedListener);
				} else {
					// The receipt JSON and its signature are stored in Global before buyProduct
					// starts the registration.
					Global.googlePurchaseInfos = purchase.getOriginalJson();
					Global.googlePurchaseSignature = purchase.getSignature();
	            	InfinitAPI.getInstance().getTracker().sendEvent(
	    					"Google Play IAPv3", 
	    					"Subscription successfully purchased.", 
	    					"GameId: " + InfinitAPI.getGameId(), 
	    					null
	    			);
					buyProduct();
				}
			}
		}  
	};
	
	GoogleIapHelper.OnConsumeFinishedListener mGoogleConsumeFinishedListener =
	            new GoogleIapHelper.OnConsumeFinishedListener() {
	    // Reached only for "inapp" purchases. On success it stores the receipt the same way as the
	    // subscription branch and registers the purchase; on failure it alerts, tracks the error,
	    // and clears the purchase-in-progress flag.
	    public void onConsumeFinished(GoogleIapPurchase purchase, GoogleIapResult result) {
	        if (InfinitAPI.debug)
	        	Log.d(GPTAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	        if (result.isSuccess()) {
		    	if (InfinitAPI.debug)
		    		Log.d(GPTAG, "Consumption successful. Provisioning.");
		    	Global.googlePurchaseInfos = purchase.getOriginalJson();
				Global.googlePurchaseSignature = purchase.getSignature();
				
            	InfinitAPI.getInstance().getTracker().sendEvent(
    					"Google Play IAPv3", 
    					"Item successfully purchased.", 
    					"GameId: " + InfinitAPI.getGameId(), 
    					null
    			);
		    	buyProduct();
			} else {
				if (InfinitAPI.debug)
					Log.d(GPTAG, "Error while consuming: " + result);
				runOnUiThread(new Runnable() {
					public void run() {
						InfinitAPI.getInstance().showCustomAlertMessage(
							result.getMessage(),
							getApplicationContext().getString(R.string.zenritra_errorpurchase)
						);
					}
				});
            	InfinitAPI.getInstance().getTracker().sendEvent(
    					"Google Play IAPv3", 
    					result.getMessage(), 
    					"GameId: " + InfinitAPI.getGameId(), 
    					null
    			);
		    	Global.isSubscriptionProcessActif = false;
			}
	        // This log line is not gated by InfinitAPI.debug, so it is written in every build.
	        Log.d(GPTAG, "End consumption flow.");
	    }
	};
	
	/**
	 * Registered with PurchasingManager for partner 2 only; each purchase response is handled on a
	 * new thread and reported back through mHandler.
	 */
	private class AmazonPurchaseObserver extends BasePurchasingObserver {
		
		public AmazonPurchaseObserver(Activity activity) {
			super(activity);
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			if (InfinitAPI.debug) {
				Log.d(AMZTAG, "onPurchaseResponse recieved");
				Log.d(AMZTAG, "PurchaseRequestStatus: " + purchaseResponse.getPurchaseRequestStatus());
			}
			asyncPurchase(purchaseResponse);
		}
	
		/**
		 * Only the first vararg is read, and onPurchaseResponse always passes exactly one.
		 */
		private void asyncPurchase(final PurchaseResponse... params) {
			new Thread() {
			    public void run() {
			    	PurchaseResponse purchaseResponse = params[0];
			    	switch (purchaseResponse.getPurchaseRequestStatus()) {
		    	        case SUCCESSFUL:
		    	        	
		    	        	Receipt receipt = purchaseResponse.getReceipt();
		    	        	
		    	        	if (InfinitAPI.debug)
		    	        		Log.d(AMZTAG, "itemType: " + receipt.getItemType());
		    	        	
		    	        	// Only SUBSCRIPTION receipts are registered; ENTITLED and CONSUMABLE
		    	        	// items are tracked as non-subscriptions and reported as payment
		    	        	// errors with message 2.
		    	        	switch (receipt.getItemType()) {
		    	        		case ENTITLED:
		    	    	        	InfinitAPI.getInstance().getTracker().sendEvent(
		    	    					"Amazon AppStore IAP", 
		    	    					"Item type not Subscription",
		    	    					"GameId: " + InfinitAPI.getGameId(),
		    	    					null
		    	    			);
		    	            	mHandler.sendEmptyMessage(2);
		    	        		break;
		    	        		
		    	        	case CONSUMABLE:
		    	        		InfinitAPI.getInstance().getTracker().sendEvent(
		    	    					"Amazon AppStore IAP", 
		    	    					"Item type not Subscription",
		    	    					"GameId: " + InfinitAPI.getGameId(),
		    	    					null
		    	    			);
		    	            	mHandler.sendEmptyMessage(2);
		    	        		break;

		    	        	case SUBSCRIPTION:
		    	        		InfinitAPI.getInstance().getTracker().sendEvent(
		    	    					"Amazon AppStore IAP", 
		    	    					"Item purchased",
		    	    					"GameId: " + InfinitAPI.getGameId(),
		    	    					null
		    	    			);
		    		        	if (InfinitAPI.debug) {
		    		        		Log.d(AMZTAG, "Token: " + receipt.getPurchaseToken());
		    		        		Log.d(AMZTAG, "ProductId: " + receipt.getSku());
		    		        		Log.d(AMZTAG, "userId: " + purchaseResponse.getUserId());
		    		        	}
		    		        	
		    		        	// Sends the subscription to the analytics tracker as an ecommerce
		    		        	// transaction, keyed by the Amazon request id, with one item for
		    		        	// the purchased SKU.
		    		        	Transaction myTrans = new Transaction.Builder(
		    		        			purchaseResponse.getRequestId(),
		    		        			3000000)
		    		        			.setAffiliation("Amazon AppStore")
		    		        			.setShippingCostInMicros(0)
		    		        			.build();
		    		        	
		    		        	myTrans.addItem(new Transaction.Item.Builder(
		    		        			receipt.getSku(),
		    		        			"Infinit subscription",
		    		        			3000000,
		    		        			1)
		    		        			.setProductCategory("Subscription")
		    		        			.build());
		    		        	InfinitAPI.getInstance().getTracker().sendTransaction(myTrans);
		    		        	
		    		        	// The token and Amazon user id are kept in Global before message 3
		    		        	// leads handleMessage to call buyProduct.
		    		        	Global.amazonPurchaseToken = receipt.getPurchaseToken();
		    		        	Global.amazonUserId = purchaseResponse.getUserId();
		    		        	
		    		    		mHandler.sendEmptyMessage(3);
		    	        		break;
		    	        	}
		    	        	// Ends the outer SUCCESSFUL case; without it, control would fall into
		    	        	// FAILED and also send message 2.
		    	        	break;
		    	        	
		    	        case FAILED:
		    	        	InfinitAPI.getInstance().getTracker().sendEvent(
	    	    					"Amazon AppStore IAP", 
	    	    					"Purchase failed",
	    	    					"GameId: " + InfinitAPI.getGameId(),
	    	    					null
	    	    			);
			            	mHandler.sendEmptyMessage(2);
		    	        	break;
		    	        	
		    	        case INVALID_SKU:
		    	        	InfinitAPI.getInstance().getTracker().sendEvent(
	    	    					"Amazon AppStore IAP", 
	    	    					"Item unavailable",
	    	    					"GameId: " + InfinitAPI.getGameId(),
	    	    					null
	    	    			);
			            	mHandler.sendEmptyMessage(2);
			            	break;
		    	        	
		    	        case ALREADY_ENTITLED:
		    	        	InfinitAPI.getInstance().getTracker().sendEvent(
	    	    					"Amazon AppStore IAP", 
	    	    					"Already Entitled",
	    	    					"GameId: " + InfinitAPI.getGameId(),
	    	    					null
	    	    			);
			            	mHandler.sendEmptyMessage(2);
		    	        	break;
		    	        	
		    	        default:
		    	        	InfinitAPI.getInstance().getTracker().sendEvent(
	    	    					"Amazon AppStore IAP", 
	    	    					"Default error",
	    	    					"GameId: " + InfinitAPI.getGameId(),
	    	    					null
	    	    			);
			            	mHandler.sendEmptyMessage(2);
		    	        	break;
			    	}
			    }
			}.start();
		}
	}
	
	/**
	 * Called before launchBuyProcess, which reads the store name; buyProduct also passes it to
	 * InfinitAPI.setStoreName.
	 */
	public void setStore(String store) {
		this.store = store;
	}
	
	private void generateUrl() {
		// Direct path, used when the user does not need to wait for login: flag 1 opens the
		// partner home page and flag 3 the game's detail page.
		if (InfinitAPI.getInstance().getPartnerId() != 4 && InfinitAPI.getInstance().getWebViewFlag() != 2 ) {
	        switch (InfinitAPI.getInstance().getWebViewFlag()) {
			case 1:
				url = InfinitAPI.getPortalUrl() + "partner" + InfinitAPI.getInstance().getPartnerId() + "/?webview=1";
				break;
			case 3:
				url = InfinitAPI.getPortalUrl() + "partner" + InfinitAPI.getInstance().getPartnerId() + "/games/" + InfinitAPI.getGameId() + "-detail.html?webview=1";
				break;
			default:
				break;
			}
	        // Login data is added only when a session already exists. For example, with flag 3,
	        // partner 1 and game "g7", the URL is portal +
	        // "partner1/games/g7-detail.html?webview=1&quietLogin=<data>#leaderboardGAME".
	        if (InfinitAPI.getInstance().isUserLogged())
	        	url += "&quietLogin=" + generateEncodedLoginDatas();
	        
	        // The fragment is appended last so it stays after every query parameter.
	        if (InfinitAPI.getInstance().getWebViewFlag() == 3)
	        	url += "#leaderboardGAME";
		} else {
        	setContentView(R.layout.zenritra_wait_login);
			// Polls every 100 ms until the user is logged in, or stops early if the activity is
			// finishing, so it never builds a URL for a closed screen.
			new Thread() {
			    public void run() {
			    	while (!InfinitAPI.getInstance().isUserLogged() && !isFinishing()) {
			    		try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							if (InfinitAPI.debug)
								Log.e(IGTAG, "TreadSleep error while launching webview: " + e.getMessage());
						}
			    	}
			    	if (isFinishing())
			    		return;
			    	
			    	// A first login loads the sync page into the WebView made in onCreate, through
			    	// message 4.
			    	if (InfinitAPI.getInstance().isVirginFirstLogin()) {
			    		url = InfinitAPI.getPortalUrl() + "sync.html?webview=1";
			    		mHandler.sendEmptyMessage(4);
			    	} else {
						// Flag 2 closes the activity when the partner is 4 or the user status is
						// "C"; in every other case the URL is built and message 5 sends the build
						// to the handler.
						if (InfinitAPI.getInstance().getWebViewFlag() == 2 && InfinitAPI.getInstance().getPartnerId() == 4
								|| InfinitAPI.getInstance().getWebViewFlag() == 2 && InfinitAPI.getInstance().getUserStatus().equals("C")) {
							finish();
						} else {
							switch (InfinitAPI.getInstance().getWebViewFlag()) {
							case 1:
								url = InfinitAPI.getPortalUrl() + "partner" + InfinitAPI.getInstance().getPartnerId() + "/?webview=1";
								break;
							case 2:
								url = InfinitAPI.getPortalUrl() + "partner" + InfinitAPI.getInstance().getPartnerId() + "/account.html?webview=1";
								break;
							case 3:
								url = InfinitAPI.getPortalUrl() + "partner" + InfinitAPI.getInstance().getPartnerId() + "/games/" + InfinitAPI.getGameId() + "-detail.html?webview=1";
								break;
							default:
								break;
							}
							
							// Login data is always added here, because the loop above only exits
							// this way once the user is logged in.
							url += "&quietLogin=" + generateEncodedLoginDatas();
							if (InfinitAPI.getInstance().getWebViewFlag() == 3)
								url += "#leaderboardGAME";
							
			    			mHandler.sendEmptyMessage(5);
			    		}
			    	}
			    }
			}.start();
		}
	}
    
    /**
     * Collects the user's session fields into JSON and returns them Base64 encoded, using the
     * URL-safe alphabet with no line wraps so the text can sit in the quietLogin query parameter;
     * getBytes uses the platform's default charset.
     */
    private String generateEncodedLoginDatas() {
    	Map<String, String> userInfos = new HashMap<String, String>();
    	
    	userInfos.put(
    			"user_name", 
    			InfinitAPI.getInstance().getUserName()
    	);
    	userInfos.put(
    			"user_email", 
    			InfinitAPI.getInstance().getUserEmail()
    	);
    	userInfos.put(
    			"user_age", 
    			InfinitAPI.getInstance().getUserAge()
    	);
    	// Gender, ID and subscription dates are replaced by "" when null; name, email, age, status
    	// and game id are put as they are.
    	userInfos.put(
    			"user_gender", 
    			(InfinitAPI.getInstance().getUserGender() == null ? "" : InfinitAPI.getInstance().getUserGender())
    	);
    	userInfos.put(
    			"user_id", 
    			(InfinitAPI.getInstance().getUserID() == null ? "" : InfinitAPI.getInstance().getUserID())
    	);
    	userInfos.put(
    			"user_locale", 
    			Locale.getDefault().toString()
    	);
    	userInfos.put(
    			"user_start_sub", 
    			(InfinitAPI.getInstance().getUserStartSubscription() == null ? "" : InfinitAPI.getInstance().getUserStartSubscription())
    	);
    	userInfos.put(
    			"user_end_sub", 
    			(InfinitAPI.getInstance().getUserEndSubscription() == null ? "" : InfinitAPI.getInstance().getUserEndSubscription())
    	);
    	userInfos.put(
    			"user_status", 
    			InfinitAPI.getInstance().getUserStatus()
    	);
    	userInfos.put(
    			"user_renewable", 
    			(InfinitAPI.getInstance().isUserRenewable() ? "1" : "0")
    	);
    	userInfos.put(
    			"game_id", 
    			InfinitAPI.getGameId()
    	);
    	
    	JSONObject json = new JSONObject(userInfos);  
    	return Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void generateWebView() {
	    // Swaps the content to the web view layout, whose views are looked up below; this is why
	    // it runs on the UI thread even when triggered from the waiting thread.
	    setContentView(R.layout.zenritra_web_view);

        infinitWebView = (WebView)findViewById(R.id.zenritra_webview);
        infinitWebView.getSettings().setJavaScriptEnabled(true);
        infinitWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Kept hidden until updateProgressBar sees the first load reach full progress.
        infinitWebView.setVisibility(View.GONE);

        progressBar = (ProgressBar)findViewById(R.id.infinit_webview_progressbar);
        progressBar.setIndeterminate(false);
        // updateProgressBar compares progress against this maximum of 100 to detect that the first
        // load is complete.
        progressBar.setMax(100);
        
        centralProgressBar = (ProgressBar)findViewById(R.id.zenritra_webview_progressbar2);
        
        // Partner 2 uses Amazon purchasing, partner 4 sets up no store, and every other partner
        // uses Google Play billing plus Pollfish.
        switch(InfinitAPI.getInstance().getPartnerId()) {
			case 2:
				amazonPurchaseObserver = new AmazonPurchaseObserver(this);
				PurchasingManager.registerObserver(amazonPurchaseObserver);
			    // Requested right after the observer is registered, so Amazon's user id response
			    // has a listener to reach.
			    PurchasingManager.initiateGetUserIdRequest();
				break;
			case 4:
				break;
			default:
		        googleIapHelper = new GoogleIapHelper(this);
		        googleIapHelper.enableDebugLogging(true);
		        
		        googleIapHelper.startSetup(new GoogleIapHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(GoogleIapResult result) {
						if (InfinitAPI.debug)
							Log.d(GPTAG, "Setup finished.");
	
						// A failed setup is only logged; the helper is kept, and later purchase
						// calls still go through it.
						if (!result.isSuccess()) {
							if (InfinitAPI.debug)
								Log.d(GPTAG, "problem setting up in-app billing: " + result);
							return;
						}
						
						if (InfinitAPI.debug) {
							Log.d(GPTAG, "Setup successful.");
						}
					}
    	        });
		        
		        // Partner 3 initialises Pollfish with its own key; all other Google Play partners
		        // share the default key.
		        if (InfinitAPI.getInstance().getPartnerId() == 3)
		        	PollFish.init(this, "POLLFISH_API_KEY_PARTNER_3", Position.TOP_RIGHT, 0);
		        else
		        	PollFish.init(this, "POLLFISH_API_KEY", Position.TOP_RIGHT, 0);
				break;
		}
        
        infinitWebView.setWebViewClient(new InfinitWebViewClient(this));
        infinitWebView.setWebChromeClient(new InfinitWebChromeClient(this));
        // Page JavaScript reaches this activity through the object named "InfinitAPI".
        infinitWebView.addJavascriptInterface(new InfinitWebViewInterface(this), "InfinitAPI");

        if (InfinitAPI.debug)
        	Log.d(IGTAG, "Launching webview with url: " + url);
        infinitWebView.loadUrl(url);

        // Any launcher activity stored in Global is closed once the portal starts loading, and the
        // reference is cleared.
        if (Global.appLauncher != null) {
        	Global.appLauncher.finish();
        	Global.appLauncher = null;
        }
        
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On the first load it fills the top bar and, at 100, records the launch time since SDK start,
     * then shows the page. Later loads only show the central spinner until it reaches its own
     * maximum.
     */
    public void updateProgressBar(int progress) {
    	if (!isInitCompleted) {
	    	progressBar.setProgress(progress);
	    	if (progress == progressBar.getMax()) {
	    		Long launchTime = System.currentTimeMillis() - InfinitAPI.getInstance().getSdkStartTime();
	    		InfinitAPI.getInstance().getTracker().sendTiming("Launch times", launchTime, "WebView launch time", null);
	    		
	    		infinitWebView.setVisibility(View.VISIBLE);
	    		progressBar.setVisibility(View.GONE);
	    		isInitCompleted = true;
	    	}
    	} else {
    		centralProgressBar.setVisibility(View.VISIBLE);
    		if (progress ==  centralProgressBar.getMax())
			centralProgressBar.setVisibility(View.GONE);
    	}
    }
	
	
	/**
	 * Registers the subscription with InfinitAPI off the UI thread, then posts message 1 so
	 * handleMessage can show the result read from getCode and getMessage.
	 */
	private void buyProduct() {
		new Thread() {
		    public void run() {
		    	InfinitAPI.getInstance().setStoreName(store);
		    	InfinitAPI.getInstance().subscribeClient();
		    	mHandler.sendEmptyMessage(1);
		    }
		}.start();
	}
    
    /**
     * Tracks the buy button, then starts the purchase with the chosen store; any other store value
     * only sends the tracker event.
     */
    @SuppressWarnings("deprecation")
	public void launchBuyProcess() {
    	InfinitAPI.getInstance().getTracker().sendEvent(
				"BuyButton", 
				"Buy with " + store, 
				"GameId: " + InfinitAPI.getGameId(), 
				null
		);
		// In debug builds with subscription support, a fixed test item is bought as "inapp" and
		// marked non-renewable; otherwise the product SKU is bought as a renewable subscription.
		if (store.equals("GooglePlay")) {
			if (googleIapHelper.subscriptionsSupported()) {
				if (InfinitAPI.debug) {
					Global.subscriptionRenewable = false;
					googleIapHelper.launchPurchaseFlow(this, "android.test.purchased", "inapp", 12345, mGooglePurchaseFinishedListener, InfinitAPI.getInstance().getUserID());
				} else {
					Global.subscriptionRenewable = true;
					googleIapHelper.launchSubscriptionPurchaseFlow(this, InfinitAPI.getInstance().getProductSKU(), 12345, mGooglePurchaseFinishedListener, InfinitAPI.getInstance().getUserID());
				}
			} else {
				Global.subscriptionRenewable = false;
				// Without subscription support, a one-off purchase of a fixed SKU is made and
				// marked non-renewable.
				googleIapHelper.launchPurchaseFlow(this, "zenritra1month", 12345, mGooglePurchaseFinishedListener, InfinitAPI.getInstance().getUserID());
			}
		}
		else if (store.equals("AmazonAppStore")) {
			Global.subscriptionRenewable = true;
			// Debug builds request a fixed Amazon SKU instead of the configured product SKU.
			if (InfinitAPI.debug)
				PurchasingManager.initiatePurchaseRequest("infinitsub_1week_0.99");
			else
				PurchasingManager.initiatePurchaseRequest(InfinitAPI.getInstance().getProductSKU());
		}
	}
	
    /**
     * A waiting survey is shown once and the flag is cleared; otherwise an ad is shown.
     */
    public void launchAd() {
    	if (isSurveyAvailable) {
    		PollFish.show();
    		isSurveyAvailable = false;
    	} else
    		InfinitAPI.getInstance().displayAd();
    }
    
    /**
     * The result is returned as soon as unsubscribeIPX finishes, while the alert is posted to the
     * UI thread to show later.
     */
    public boolean unsubscribeFromIPX() {
    	boolean result;
    	if (InfinitAPI.getInstance().unsubscribeIPX()) {
    		runOnUiThread(new Runnable() {
				public void run() {
					InfinitAPI.getInstance().showCustomAlertMessage(
						InfinitAPI.getInstance().getMessage(),
						getApplicationContext().getString(R.string.zenritra_subscription)
					);
				}
			});
    		result = true;
	    } else {
			runOnUiThread(new Runnable() {
				public void run() {
					InfinitAPI.getInstance().showCustomAlertMessage(
						"Error during the unsubscription. Please try again later.",
						getApplicationContext().getString(R.string.zenritra_subscription)
					);
				}
			});
			result = false;
	    }
    	return result;
    }

	/**
	 * Runs the numbered messages sent through mHandler from the purchase and login threads.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case 1:
			// Subscription request ended
			if (InfinitAPI.getInstance().getCode().startsWith("200")) {
				InfinitAPI.getInstance().setUserRenewable(true);
				InfinitAPI.getInstance().getContext().runOnUiThread(new Runnable() {
					public void run() {
						InfinitCustomDialog.Builder customBuilder = new InfinitCustomDialog.Builder(InfinitAPI.getInstance().getContext());
						customBuilder.setTitle(getApplicationContext().getString(R.string.zenritra_subscription))
							.setMessage(InfinitAPI.getInstance().getMessage())
							.setPositiveButton(getApplicationContext().getString(R.string.zenritra_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				        Dialog alert = customBuilder.create();
				        alert.setCancelable(false);
				        alert.show();
					}
				});
			} else {
				InfinitAPI.getInstance().getContext().runOnUiThread(new Runnable() {
					public void run() {
						InfinitAPI.getInstance().showCustomAlertMessage(
								InfinitAPI.getInstance().getMessage(),
								getApplicationContext().getString(R.string.zenritra_subscription)
							);
					}
				});
			}
			// Clearing this flag at the end of both outcomes lets a new purchase start.
			Global.isSubscriptionProcessActif = false;
			break;
			
		case 2:
			// Error in payment (Google/Amazon)
			InfinitAPI.getInstance().getContext().runOnUiThread(new Runnable() {
				public void run() {
					InfinitAPI.getInstance().showCustomToastMessage(getString(R.string.zenritra_errorpurchase));
				}
			});
	    	Global.isSubscriptionProcessActif = false;
			break;
			
		case 3:
			// Payment succeeded (Amazon), register the subscription
			buyProduct();
			break;
			
		// The sync page loads into the WebView built in onCreate, under the wait layout, with the
		// same JavaScript bridge but no chrome client.
		case 4:
	        ((TextView)findViewById(R.id.zenritra_wait_title)).setText("Sychronisation");
	        ((TextView)findViewById(R.id.zenritra_wait_message)).setText("Sychronisation en cours...");
	
	        infinitWebView.getSettings().setJavaScriptEnabled(true);
	        infinitWebView.addJavascriptInterface(new InfinitWebViewInterface(this), "InfinitAPI");
	        infinitWebView.setWebViewClient(new InfinitWebViewClient(this));
	
	        if (InfinitAPI.debug)
	        	Log.d(IGTAG, "Launching webview with url: " + url);
	        infinitWebView.loadUrl(url);
			break;
			
		// Builds the full web view once the waiting thread has set url; as the last case, it needs
		// no break.
		case 5:
			generateWebView();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (InfinitAPI.debug)
			Log.d(GPTAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    // Results from the Google purchase screen go to the helper first; anything it does not
	    // handle is passed to the default handling.
	    if (!googleIapHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        if (InfinitAPI.debug)
	            Log.d(GPTAG, "onActivityResult handled by googleIapHelper.");
	    }
	}

	@Override
	public void onPollfishOpened() {
		// Pollfish is hidden whenever it opens; surveys are shown through launchAd instead.
		PollFish.hide();
	}

	@Override
	public void onPollfishSurveyCompleted() {
		// A finished survey tells InfinitAPI to update the count of free games left.
		InfinitAPI.getInstance().updateFreeGamesLeft();
	}

	@Override
	public void onPollfishSurveyReceived() {
		// A received survey is hidden and marked available, so the next launchAd call shows it
		// instead of an ad.
		PollFish.hide();
		isSurveyAvailable = true;
	}

}
