/*
 * Background service that shows one notification when the league deadline passes. onStart reads
 * the milliseconds left from the "time" extra. If that value is positive and no notification has
 * been shown yet, it schedules a task that first runs one second after the deadline and then every
 * two minutes. The task checks Utils.getTimeleft(), posts a notification that opens LeagueEnd with
 * the player's team position, and records "notified" in soccerPrefs, so later starts stop at once.
 */
package soccer.champseuroinfinit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Process;

import java.util.Timer;
import java.util.TimerTask;

import soccer.champseuroinfinit.component.DatabaseClient;
import soccer.champseuroinfinit.component.Utils;
import soccer.champseuroinfinit.util.TeamDetail;

public class DeadlineService extends Service {

	private Timer updatingTimer;
	private NotificationManager mNotificationManager;
	private int SIMPLE_NOTFICATION_ID=87654;
	SharedPreferences soccerPrefs;
	private SharedPreferences.Editor prefsEditor;
	
	private final String NOTIFIED = "notified";
	/**
	 * Loaded from the prefs in onCreate and saved once the notification is shown, so a restarted
	 * service does not notify again.
	 */
	private boolean v_notified = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		//SharedPreferences
		soccerPrefs = getSharedPreferences("soccerPrefs", MODE_PRIVATE);
		prefsEditor = soccerPrefs.edit();
		v_notified = soccerPrefs.getBoolean(NOTIFIED, false);
		
		updatingTimer = new Timer();
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		
		super.onStart(intent, startid);
		try {
		
			// If the intent or its extras are null, the exception is caught below and nothing is
			// scheduled.
			long timeLeft = intent.getExtras().getLong("time");
			if(timeLeft>0 && !v_notified){
			// The first run comes at timeLeft plus 1000 ms, then every 2*60*1000 = 120000 ms. For
			// example, a timeLeft of 60000 gives a first check after 61 s.
			updatingTimer.scheduleAtFixedRate(notify, 1000+timeLeft, 2*60*1000);
			}
			else{
				terminate();
			}
				
		} catch (Exception ex) {
			
		}
		
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	private TimerTask notify = new TimerTask() {
		
		@Override
		public void run() {
			// The deadline is checked again through Utils instead of relying on the delay alone.
			// While time remains, the task waits for its next run.
			if(Utils.getTimeleft()<=0 && !v_notified){
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	     	     
				showNotification();
				v_notified = true;
				prefsEditor.putBoolean(NOTIFIED, v_notified);
				prefsEditor.commit();
				terminate();
			}
		}
	};
	
	private void showNotification() {
		Notification notification = new Notification(R.drawable.game_ball, getText(R.string.league_deadline_loose_part_1), System.currentTimeMillis());
		Context context = getApplicationContext();
		CharSequence contentTitle = getText(R.string.league_deadline_loose_part_1);
		CharSequence contentText = getText(R.string.league_deadline_loose_part_0);
		String team_name = soccerPrefs.getString("team", "");
		// The lookup can return null, in which case the intent carries no "position" extra.
		TeamDetail team = DatabaseClient.getPlayerTeamRanking(team_name);
		Intent notificationIntent = new Intent(this, LeagueEnd.class);
		if(team!=null)
			notificationIntent.putExtra("position", Integer.toString(team.getPosition()));
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Uses request code 0 and no flags; tapping the notification opens LeagueEnd in a new
		// task.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,  0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Adds the default sound on top of the icon and ticker text.
		notification.defaults |= Notification.DEFAULT_SOUND;

		mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notification);
	}
	
	//close service
	public void terminate(){
		super.onDestroy();
		// Stops the service, then kills this app's whole process, including any activities running
		// in it.
		stopService(new Intent(DeadlineService.this, DeadlineService.class));
		Process.killProcess(Process.myPid());
	}

}
