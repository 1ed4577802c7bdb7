package com.zenritra;

import android.app.Activity;

/** The game-portal SDK's entry point, a singleton made on the main thread. */
public class InfinitAPI {

	private static InfinitAPI instance;

	public static InfinitAPI getInstance() {
		if (instance == null)
			instance = new InfinitAPI();
		return instance;
	}

	/** Sets the SDK going for the host activity. */
	public void setContext(Activity context) {
	}

	/** Opens the portal web view: 1 the portal, 2 the account page, 3 the game's page. */
	public void openWebView(int flag) {
	}

	public boolean checkUserEligibility(Activity activity, int games) {
		return false;
	}

	public void sendScore(int score) {
	}
}
