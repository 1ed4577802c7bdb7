/*
 * Runs against a MariaDB league database over JDBC, reached through the system properties
 * soccer.db.url, soccer.db.user and soccer.db.password, which default to a local "soccer"
 * database. sql() is the helper the other test classes also use to reset and inspect tables.
 * Before each test newLeague drops both tables and lets DatabaseClient.doInitialUpdate build the
 * league again. The last test points the URL at an unreachable port and checks what each
 * DatabaseClient call answers then, restoring the property afterwards.
 */
package soccer.champseuroinfinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.mariadb.jdbc.Driver;

import soccer.champseuroinfinit.component.DatabaseClient;
import soccer.champseuroinfinit.component.Utils;
import soccer.champseuroinfinit.util.TeamDetail;

/** The league database (MariaDB of .ci/run) as DatabaseClient's callers use it. */
public class DatabaseClientTest {

	/** Runs SQL on the league database of DatabaseClient's settings; answers the first column of the last query's first row. */
	static String sql(String... statements) throws Exception {
		Properties account = new Properties();
		account.setProperty("user", System.getProperty("soccer.db.user", "soccer"));
		account.setProperty("password", System.getProperty("soccer.db.password", "soccer"));
		// A new connection per call, closed with its statement by try-with-resources, so each call
		// stands alone.
		try (Connection con = new Driver().connect(System.getProperty("soccer.db.url", "jdbc:mariadb://localhost:3306/soccer"), account);
				Statement st = con.createStatement()) {
			String answer = null;
			for (String s : statements) {
				// execute answers true only for statements that return rows, so DROP or UPDATE
				// leave the answer as it was.
				if (st.execute(s)) {
					ResultSet rs = st.getResultSet();
					// A query with no rows answers null. For example sql("DROP ...", "SELECT
					// COUNT(*) FROM league") answers the count from the SELECT.
					answer = rs.next() ? rs.getString(1) : null;
				}
			}
			return answer;
		}
	}

	/** An empty database, then the league as the game sets it up. */
	static void newLeague() throws Exception {
		sql("DROP TABLE IF EXISTS players", "DROP TABLE IF EXISTS league");
		DatabaseClient.doInitialUpdate();
	}

	/** Adds a player who has scored the given matches; answers the player's id. */
	static int player(String name, String team, int... matches) {
		// Each number in matches is one call to updatePlayerScore; the test below shows they add
		// up, so 3 and 2 make 5.
		DatabaseClient.addPlayer(name, team);
		// The id is read straight after the insert, so it is the new player's.
		int id = DatabaseClient.getLastPlayerID();
		for (int goals : matches) {
			DatabaseClient.updatePlayerScore(id, goals);
		}
		return id;
	}

	@Before
	public void setUp() throws Exception {
		newLeague();
	}

	@Test
	public void teamsRankedByTheirPlayersPoints() throws Exception {
		int ala = player("Ala", "pol", 3, 2);
		int ola = player("Ola", "pol", 4);
		int jean = player("Jean", "fra", 5, 2);
		int tom = player("Tom", "ang");
		// Ids grow in the order the players were added.
		assertTrue(ala > 0 && ola > ala && jean > ola && tom > jean);
		assertEquals(5, DatabaseClient.getPlayerScore(ala));
		assertEquals(7, DatabaseClient.getPlayerScore(jean));

		ArrayList<TeamDetail> table = DatabaseClient.getRanking();
		assertEquals(3, table.size());
		// Team score sums its players: pol is 5 + 4 = 9 with Ala best at 5; fra is 7; ang has Tom
		// at 0. Positions count from 1.
		String[][] expected = { { "pol", "9", "Ala", "5", "1" }, { "fra", "7", "Jean", "7", "2" }, { "ang", "0", "Tom", "0", "3" } };
		for (int i = 0; i < 3; i++) {
			TeamDetail t = table.get(i);
			assertEquals(String.join(",", expected[i]), t.getName() + "," + t.getScore() + "," + t.getBestPlayer() + ","
					+ t.getBestPlayerScore() + "," + t.getPosition());
		}
		assertEquals(2, DatabaseClient.getPlayerTeamRanking("fra").getPosition());
		// a team nobody plays for has no ranking yet
		assertNull(DatabaseClient.getPlayerTeamRanking("rus"));

		// Play times add up, 60000 + 1500 = 61500 ms, and the joystick flag true is stored as 1.
		DatabaseClient.updatePlayerTime(ola, 60000);
		DatabaseClient.updatePlayerTime(ola, 1500);
		DatabaseClient.updatePlayerJoystickSetting(ola, true);
		assertEquals("61500 1", sql("SELECT CONCAT(time_played, ' ', joystick) FROM players WHERE id = " + ola));
	}

	@Test
	public void newLeagueRunsAndKeepsItsDeadline() throws Exception {
		// One day is 86 400 000 ms.
		long day = 24 * 3600 * 1000L;
		long left = Utils.getTimeleft();
		// A new league ends 30 days after it is made, less the time already gone.
		assertTrue(left > 29 * day && left <= 30 * day);
		// Moving the deadline 2 days back and updating again shows the update keeps the running
		// league: still one row, and less than 28 days left.
		sql("UPDATE league SET deadline = deadline - INTERVAL 2 DAY");
		DatabaseClient.doInitialUpdate();
		assertTrue(Utils.getTimeleft() < 28 * day);
		assertEquals("1", sql("SELECT COUNT(*) FROM league"));
	}

	@Test
	public void unreachableDatabase() {
		// setProperty answers the earlier value, which the finally block puts back, or clears when
		// there was none.
		String url = System.setProperty("soccer.db.url", "jdbc:mariadb://127.0.0.1:1/soccer");
		try {
			assertNull(DatabaseClient.getDeadline());
			// a deadline that cannot be read is taken as not passed
			assertEquals(1, Utils.getTimeleft());
			assertTrue(DatabaseClient.getRanking().isEmpty());
			assertNull(DatabaseClient.getPlayerTeamRanking("pol"));
			DatabaseClient.addPlayer("Ala", "pol");
			// A player that could not be added leaves the last id at 0.
			assertEquals(0, DatabaseClient.getLastPlayerID());
		} finally {
			if (url == null)
				System.clearProperty("soccer.db.url");
			else
				System.setProperty("soccer.db.url", url);
		}
	}
}
