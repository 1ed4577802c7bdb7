/*
 * Stand-in for Google Analytics v1's EasyTracker activity, which no registry serves: a plain Activity
 * that the game's screens extend. It tracks nothing.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
