package soccer.champseuroinfinit.component;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import soccer.champseuroinfinit.util.TeamDetail;

/**
 * Client of the league database, shared by every player.
 *
 * The database's address and account are the system properties soccer.db.url, soccer.db.user
 * and soccer.db.password (default: the database soccer on this machine, account soccer/soccer).
 * The schema and the league's deadline (league.sql beside this class) are applied to an empty
 * database. A failure is printed and answered with 0, null or an empty list.
 */
public class DatabaseClient {

	private static boolean schemaApplied = false;
	/**
	 * Holds the id from the latest addPlayer call, for every caller in the process; addPlayer
	 * resets it to 0 first, so a failed insert never leaves an earlier player's id here.
	 */
	private static int lastPlayerID = 0;

	static {
		// registers the MariaDB driver with DriverManager in this class's class loader
		try {
			Class.forName("org.mariadb.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static Connection open() throws SQLException {
		return DriverManager.getConnection(
				System.getProperty("soccer.db.url", "jdbc:mariadb://localhost:3306/soccer"),
				System.getProperty("soccer.db.user", "soccer"),
				System.getProperty("soccer.db.password", "soccer"));
	}

	/** A connection to a database that holds the league, set up once in a process. */
	private static Connection connect() throws SQLException {
		Connection con = open();
		// The schema runs once per process: after applySchema sets schemaApplied, later
		// connections skip it.
		if (!schemaApplied) {
			try {
				applySchema(con);
			} catch (SQLException e) {
				// A failed setup closes its connection before rethrowing, and schemaApplied stays
				// false, so the next connect tries the script again.
				con.close();
				throw e;
			}
		}
		return con;
	}

	/** Runs league.sql, whose statements leave a league that exists as it is. */
	private static void applySchema(Connection con) throws SQLException {
		String script;
		try {
			InputStream in = DatabaseClient.class.getResourceAsStream("league.sql");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream; with a 4096-byte buffer it never returns 0, so the
			// loop ends only at the end.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			script = out.toString("UTF-8");
		} catch (Exception e) {
			throw new SQLException("league.sql cannot be read", e);
		}
		Statement st = con.createStatement();
		try {
			// Every semicolon ends a statement here, so league.sql can hold semicolons only as
			// statement ends; blank pieces, such as the one after the last semicolon, are skipped.
			for (String sql : script.split(";")) {
				if (sql.trim().length() > 0) {
					st.execute(sql);
				}
			}
		} finally {
			st.close();
		}
		// Set only after every statement ran; a failure part-way leaves it false.
		schemaApplied = true;
	}

	/** Sets up the league database if it is empty. */
	public static void doInitialUpdate() {
		try {
			Connection con = open();
			try {
				// Runs the script even when connect has already run it, so every statement in
				// league.sql must be safe to run again.
				applySchema(con);
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Adds a player to a team; getLastPlayerID then gives the player's id (0 if it failed). */
	public static void addPlayer(String name, String team) {
		// Reset first, so a failure anywhere below leaves 0 for getLastPlayerID.
		lastPlayerID = 0;
		try {
			Connection con = connect();
			try {
				PreparedStatement ps = con.prepareStatement(
						"INSERT INTO players (name, team) VALUES (?, ?)",
						Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, name);
				ps.setString(2, team);
				ps.executeUpdate();
				ResultSet rs = ps.getGeneratedKeys();
				if (rs.next()) {
					lastPlayerID = rs.getInt(1);
				}
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static int getLastPlayerID() {
		return lastPlayerID;
	}

	/** The team's line of the table, or null if the team has no player yet. */
	public static TeamDetail getPlayerTeamRanking(String team) {
		// Taken from the full table, so the returned line carries the same position as in
		// getRanking.
		for (TeamDetail detail : getRanking()) {
			if (detail.getName().equals(team)) {
				return detail;
			}
		}
		return null;
	}

	/** The player's points from all matches. */
	public static int getPlayerScore(int playerID) {
		try {
			Connection con = connect();
			try {
				PreparedStatement ps = con.prepareStatement("SELECT score FROM players WHERE id = ?");
				ps.setInt(1, playerID);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return rs.getInt(1);
				}
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Adds a match's goals to the player's points. */
	public static void updatePlayerScore(int playerID, int score) {
		// The value is added to the stored points, not put in their place.
		update("UPDATE players SET score = score + ? WHERE id = ?", score, playerID);
	}

	/** Adds a session's playing time (ms) to the player's time. */
	public static void updatePlayerTime(int playerID, long ms) {
		update("UPDATE players SET time_played = time_played + ? WHERE id = ?", ms, playerID);
	}

	public static void updatePlayerJoystickSetting(int playerID, boolean joystick) {
		update("UPDATE players SET joystick = ? WHERE id = ?", joystick, playerID);
	}

	private static void update(String sql, Object value, int playerID) {
		try {
			Connection con = connect();
			try {
				PreparedStatement ps = con.prepareStatement(sql);
				// setObject lets this one helper take an int, a long or a boolean; the driver maps
				// the Java type to the column.
				ps.setObject(1, value);
				ps.setInt(2, playerID);
				ps.executeUpdate();
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The table of the teams that have players: a team's points are the sum of its players'
	 * points, its best player the one with most points (the first to join on a tie); positions
	 * run from 1 in order of points.
	 */
	public static ArrayList<TeamDetail> getRanking() {
		ArrayList<TeamDetail> teams = new ArrayList<TeamDetail>();
		try {
			Connection con = connect();
			try {
				// The window functions sum each team over all its rows before WHERE keeps the row
				// ranked 1. Example: players with 3 and 5 points give one row, total 8, best
				// player the one with 5. Equal scores go to the lower id; equal totals sort by
				// team name.
				ResultSet rs = con.createStatement().executeQuery(
						"SELECT team, total, name, score FROM ("
						+ " SELECT team, name, score, SUM(score) OVER (PARTITION BY team) AS total,"
						+ " ROW_NUMBER() OVER (PARTITION BY team ORDER BY score DESC, id) AS nr"
						+ " FROM players) AS p WHERE nr = 1 ORDER BY total DESC, team");
				while (rs.next()) {
					// The position is the row's place in the sorted result, so teams level on
					// points still get different positions.
					teams.add(new TeamDetail(rs.getString(1), rs.getInt(2), rs.getString(3),
							rs.getInt(4), teams.size() + 1));
				}
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return teams;
	}

	/** The league's deadline as yyyy-MM-dd HH:mm:ss in this device's time zone, or null. */
	public static String getDeadline() {
		try {
			Connection con = connect();
			try {
				ResultSet rs = con.createStatement().executeQuery(
						"SELECT UNIX_TIMESTAMP(deadline) FROM league");
				if (rs.next()) {
					// UNIX_TIMESTAMP gives seconds and Date takes milliseconds, hence the factor
					// 1000. A NULL deadline reads as 0 and formats as the epoch.
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
							new Date(rs.getLong(1) * 1000));
				}
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
