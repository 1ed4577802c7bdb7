/*
 * Bridges the web content and the app: it reads and writes user and subscription data on the
 * InfinitAPI singleton and hands UI, purchase, ad and navigation work to the hosting
 * InfinitWebViewActivity. Results go back as strings, mostly JSON, or as null when data isn't
 * ready or the input can't be parsed. getUserInformations can block its calling thread for about
 * thirty seconds while it waits for login. A subscription purchase takes two steps: one call
 * starts the buy flow and sets a shared global flag, and later calls return the new status once
 * that flag is cleared.
 */
package com.zenritra.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.zenritra.InfinitAPI;
import com.zenritra.util.Global;
import com.zenritra.view.InfinitWebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfinitWebViewInterface {

	private static final String IGTAG = "PlayHub";
	InfinitWebViewActivity mContext;


	public InfinitWebViewInterface(InfinitWebViewActivity context){
		mContext = context;
	}
	
	public void showToast(final String message){
		// Posted to the UI thread of InfinitAPI's context, where the toast has to be shown.
		InfinitAPI.getInstance().getContext().runOnUiThread(new Runnable() {  
			@Override 
			public void run() {
				InfinitAPI.getInstance().showCustomToastMessage(message);
			}
		});
	}
	
	public void showDialog(final String message, final String title){
		InfinitAPI.getInstance().getContext().runOnUiThread(new Runnable() {  
			@Override 
			public void run() {
				InfinitAPI.getInstance().showCustomAlertMessage(message, title);
			}
		});
	}
	

	public String getUserInformations(String consumerId){

		if (InfinitAPI.debug) Log.d(IGTAG ,"Try to retrive user informations from JS start.");

		if (InfinitAPI.debug) Log.d(IGTAG ,"ConsumerId: "+consumerId);

		// A null consumerId means wait for login to finish and then return the user data; a
		// non-null one restarts login with that id instead.
		if(consumerId == null){

			// Polls once a second. After 30 sleeps, time reaches 30 and the next failed check
			// returns null, so the wait lasts about 30 seconds with 31 checks. An interrupt only
			// cuts one sleep short.
			int time = 0;
			while(!InfinitAPI.getInstance().isUserLogged()){

				if(time >=30){

					if (InfinitAPI.debug) Log.e(IGTAG ,"Unable to retrive user informations for javascript after 30sec");
					return null;
				}

				time++;
				try {
					Thread.sleep(1*1000);
				} catch (InterruptedException e) {}
			}

			Map<String, String> userInfos = new HashMap<String, String>();
			userInfos.put("user_name", InfinitAPI.getInstance().getUserName());
			userInfos.put("user_email", InfinitAPI.getInstance().getUserEmail());
			userInfos.put("user_age", InfinitAPI.getInstance().getUserAge());
			// Gender, id and the subscription dates fall back to empty strings when null; name,
			// email, age and status are put in as returned.
			userInfos.put("user_gender", InfinitAPI.getInstance().getUserGender() == null ? "" : InfinitAPI.getInstance().getUserGender());
			userInfos.put("user_id", InfinitAPI.getInstance().getUserID() == null ? "" : InfinitAPI.getInstance().getUserID());
			userInfos.put("user_locale", Locale.getDefault().toString());
			userInfos.put("user_start_sub", InfinitAPI.getInstance().getUserStartSubscription() == null ? "" : InfinitAPI.getInstance().getUserStartSubscription());
			userInfos.put("user_end_sub", InfinitAPI.getInstance().getUserEndSubscription() == null ? "" : InfinitAPI.getInstance().getUserEndSubscription());
			userInfos.put("user_status", InfinitAPI.getInstance().getUserStatus());
			// The renewal flag is sent as the string 1 or 0.
			userInfos.put("user_renewable", InfinitAPI.getInstance().isUserRenewable() ? "1" : "0");
			userInfos.put("game_id", InfinitAPI.getGameId());


			JSONObject json = new JSONObject(userInfos);

			if (InfinitAPI.debug) Log.d(IGTAG ,"User informations for javascript retrived successfully; json returned:\n"+json.toString());

			return json.toString();
		}else{
			
			if (InfinitAPI.debug) Log.d(IGTAG ,"Retry quiet login and close webview");

			InfinitAPI.getInstance().setConsumerId(consumerId);
			InfinitAPI.getInstance().startUserLogin();
			// Status C is set after login is started, and the activity is then closed, so the
			// caller gets an empty string rather than user data.
			InfinitAPI.getInstance().setUserStatus("C");
			mContext.finish();

			return "";
		}
	}

	public void updateCustomerInformations(String name, String email, String age, String gender){

		InfinitAPI.getInstance().setUserName(name);
		InfinitAPI.getInstance().setUserEmail(email);
		InfinitAPI.getInstance().setUserAge(age);
		InfinitAPI.getInstance().setUserGender(gender);
	}

	public void updateAccountInformations(String status, String startDate, String endDate){

		InfinitAPI.getInstance().setUserStartSubscription(startDate);
		InfinitAPI.getInstance().setUserEndSubscription(endDate);
		InfinitAPI.getInstance().setUserStatus(status);
	}

	public boolean isGameInstalled(String packageName){
		boolean gameInstalled = false;
		// Linear scan over every installed package; flags 0 asks only for basic package info.
		List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
		for (int i=0; i < packages.size(); i++) { 
			PackageInfo p = packages.get(i);
			if(p.packageName.equals(packageName)){
				gameInstalled = true;
				break;
			}
		}

		return gameInstalled;
	}

	public String getInstalledGames(String jsonPackageNames){

		if (InfinitAPI.debug) Log.d(IGTAG ,"call to getInstalledGames with json: "+jsonPackageNames);

		try {

			// The input is a JSON object whose keys are package names, and only the entries for
			// installed packages are overwritten. Example: {"a.b":"false","c.d":"false"} with a.b
			// installed returns {"a.b":"true","c.d":"false"}.
			JSONObject packageNamesObj = new JSONObject(jsonPackageNames);

			JSONArray packageNames = packageNamesObj.names();
			// names() gives null for an empty object, so an empty object comes back unchanged.
			if (packageNames == null)
				packageNames = new JSONArray();

			List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0); 
			for (int i=0; i < packages.size(); i++) {
				for(int j=0;j<packageNames.length();j++){

					String packageName = packageNames.getString(j);

					PackageInfo p = packages.get(i);
					if(p.packageName.equals(packageName)){
						if (InfinitAPI.debug) Log.d(IGTAG ,"package found: "+packageName);
						packageNamesObj.put(packageName, "true");
					}
				}

			}

			if (InfinitAPI.debug) Log.d(IGTAG ,"successfully retrived installed games list. Returned Json: "+packageNamesObj.toString());

			return packageNamesObj.toString();

		} catch (JSONException e) {

			if (InfinitAPI.debug) Log.e(IGTAG ,"JSON error during getInstalledGames; error: "+e.toString());

			// Unparseable input yields null instead of an exception.
			return null;
		}

	}

	public void launchGame(String packageName, String mainActivity){

		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Starts an explicit component, so both the package name and the activity class name must
		// match exactly. REORDER_TO_FRONT brings an already running instance forward instead of
		// stacking a new one.
		intent.setComponent(new ComponentName(packageName, mainActivity));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		mContext.startActivity(intent);

	}

	public String subscribeUserWithStoreAndProduct(String store, boolean checkNewStatus){

		String result = null;

		// With checkNewStatus false, the buy flow starts and null is returned. With true, null is
		// returned while the global flag is still set, and the current subscription fields are
		// returned once it is cleared, so a caller can poll.
		if(!checkNewStatus){
			if (InfinitAPI.debug) Log.d(IGTAG ,"Try to subscribe user with store: "+store);

			// Set before the buy flow is launched, so that status checks made during the purchase
			// keep returning null.
			Global.isSubscriptionProcessActif = true;
			
			mContext.setStore(store);
			mContext.launchBuyProcess();
		}else{
			if(!Global.isSubscriptionProcessActif){

				Map<String, String> userInfos = new HashMap<String, String>();
				userInfos.put("user_start_sub", InfinitAPI.getInstance().getUserStartSubscription() == null ? "" : InfinitAPI.getInstance().getUserStartSubscription());
				userInfos.put("user_end_sub", InfinitAPI.getInstance().getUserEndSubscription() == null ? "" : InfinitAPI.getInstance().getUserEndSubscription());
				userInfos.put("user_status", InfinitAPI.getInstance().getUserStatus());


				JSONObject json = new JSONObject(userInfos);

				if (InfinitAPI.debug) Log.d(IGTAG ,"User subscription end with data:\n"+json.toString());

				result = json.toString();
			}
		}

		return result;
	}
	
	public void launchAd(){
		
		mContext.launchAd();
	}
	
	/**
	 * Returns the activity's result unchanged.
	 */
	public boolean unsubscribeFromIPX(){
		
		return mContext.unsubscribeFromIPX();
	}
	
	public void closeWebView(){
		
		mContext.finish();
		
	}

}
