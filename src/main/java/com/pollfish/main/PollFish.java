package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

/** The survey SDK's entry point. */
public class PollFish {

	public static void init(Activity activity, String apiKey, Position position, int padding) {
	}

	public static void show() {
	}

	public static void hide() {
	}
}
