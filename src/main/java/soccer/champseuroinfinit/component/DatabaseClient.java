package soccer.champseuroinfinit.component;

import java.util.ArrayList;

import soccer.champseuroinfinit.util.TeamDetail;

/** Client of the league database, shared by every player. */
public class DatabaseClient {

	public static void doInitialUpdate() {
	}

	public static void addPlayer(String name, String team) {
	}

	public static int getLastPlayerID() {
		return 0;
	}

	public static TeamDetail getPlayerTeamRanking(String team) {
		return null;
	}

	public static int getPlayerScore(int playerID) {
		return 0;
	}

	public static void updatePlayerScore(int playerID, int score) {
	}

	public static void updatePlayerTime(int playerID, long ms) {
	}

	public static void updatePlayerJoystickSetting(int playerID, boolean joystick) {
	}

	public static ArrayList<TeamDetail> getRanking() {
		return new ArrayList<TeamDetail>();
	}

	/** The league's deadline as yyyy-MM-dd HH:mm:ss. */
	public static String getDeadline() {
		return null;
	}
}
