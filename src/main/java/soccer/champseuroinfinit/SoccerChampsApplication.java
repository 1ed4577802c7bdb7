/*
 * Holds process-wide static state: the current team, player and country names, the league deadline
 * and push messages, along with preference key names. The calendar and the message list stay null
 * until something assigns them.
 */
package soccer.champseuroinfinit;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;

public class SoccerChampsApplication extends Application {
	public static String mTeam = "";
	public static String mPlayer = "";
    public static Calendar mLeagueDeadline;

	// keys for accessing the SharedPreferences
	public static final String APP_SHARED_PREFERENCES = "preferences";
	public static final String APP_SHARED_PREFERENCES_TEAM = "team";
	public static final String APP_SHARED_PREFERENCES_CONTROL = "accel";
    public static ArrayList<String> mPushMsgs;
    public static String mPlayerCountry = null;

}
