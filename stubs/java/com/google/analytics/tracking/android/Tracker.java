/*
 * Stand-in for Google Analytics v2's Tracker, which no registry serves. It sends nothing: each hit is
 * written to the log and kept in the order it came, so that what the SDK tracked can be read back.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	private static final String TAG = "Tracker";
	private final List<String> hits = new ArrayList<String>();

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		hit("timing " + category + " / " + intervalInMilliseconds + " / " + name + " / " + label);
	}

	public void sendTransaction(Transaction transaction) {
		hit("transaction " + transaction);
	}

	public synchronized List<String> getHits() {
		return new ArrayList<String>(hits);
	}

	private synchronized void hit(String text) {
		hits.add(text);
		Log.d(TAG, text);
	}
}
