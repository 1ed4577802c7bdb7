/*
 * Mutable holder for one team's table row: its name, points, top scorer with that player's points,
 * and table position; the no-argument constructor leaves single-space strings, zero points and
 * position 99.
 */
package soccer.champseuroinfinit.util;

/**
 * Хранит информацию об одной команде.
 */
public class TeamDetail {

	/** Название команды. */
	private String name = " ";
	/** Очки команды. */
	private int score = 0;
	/** Имя игрока, имеющего самое большое количество очков. */
	private String bestPlayer = " ";
	/** Количество очков этого игрока. */
	private int bestPlayerScore = 0;
	/** Место в таблице. */
	private int position = 99;
	
	public TeamDetail() {
	}
	
	/**
	 * Stores every value as given with no checks, so null names or negative scores pass straight
	 * through.
	 */
	public TeamDetail(String name, int score, String bestPlayer, int bestPlayerScore, int position) {
		this.name = name;
		this.score = score;
		this.bestPlayer = bestPlayer;
		this.bestPlayerScore = bestPlayerScore;
		this.position = position;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getBestPlayer() {
		return bestPlayer;
	}

	public void setBestPlayer(String bestPlayer) {
		this.bestPlayer = bestPlayer;
	}

	public int getBestPlayerScore() {
		return bestPlayerScore;
	}

	public void setBestPlayerScore(int bestPlayerScore) {
		this.bestPlayerScore = bestPlayerScore;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Any int is accepted; until this is called, a default-constructed instance reports 99.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
