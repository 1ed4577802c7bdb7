/*
 * Builds the ranking screen. An empty adapter is attached to the list view, then a
 * RankingDataDownloader is started with this activity and that adapter, so the downloader fills
 * the table. The remaining-time label is set once in onCreate and is then refreshed by a Timer
 * task that switches to the main thread through a shared Handler.
 */
package soccer.champseuroinfinit;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.Timer;
import java.util.TimerTask;

import soccer.champseuroinfinit.component.RankingDataDownloader;
import soccer.champseuroinfinit.component.Utils;

/**
 * Shows the ranking table and refreshes the remaining-time label once per second while the
 * activity is resumed.
 */
public class ChampsTableActivity extends TrackedActivity {

	private ListView mListview;
	private ChampsTableBaseAdapter mAdapter;
	private RankingDataDownloader mDataDownloader;
	/**
	 * The Handler is static and is created when the class loads, so it is bound to the looper of
	 * the thread that loads the class. DeadlineTimer posts label updates through it.
	 */
	private static Handler mHandler = new Handler();
	
	private TextView mTimeRemainingTV;
	
	Resources res;
	Timer timer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.champs_table);
		
		res = getResources();
		
		mTimeRemainingTV = (TextView) findViewById(R.id.time_remaining);
		Utils.setTimeRemaining(mTimeRemainingTV);
		
		
		mListview = (ListView) findViewById(R.id.list);
		mAdapter = new ChampsTableBaseAdapter(this);
		mListview.setAdapter(mAdapter);
	
		mDataDownloader = new RankingDataDownloader(this, mAdapter);
		mDataDownloader.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot be rescheduled, so each resume starts a new one.
		timer = new Timer();
		DeadlineTimer updateTimer = new DeadlineTimer();
		timer.schedule(updateTimer, 1000, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the per-second updates while the activity is paused; onResume creates a new Timer.
		timer.cancel();
	}
	
	
	class DeadlineTimer extends TimerTask {
		@Override
		public void run() {
			// The TimerTask runs on the Timer's own thread, so the text change is posted through
			// mHandler to run on the thread where views may be changed.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTimeRemainingTV.setText(res.getString(R.string.time_remaining) +" "+Utils.updateTimeRemaining());
				}
			});
		}
	}	
	
	
	

}
