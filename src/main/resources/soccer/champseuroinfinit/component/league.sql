-- League database: one row per player, who plays for one team
CREATE TABLE IF NOT EXISTS players (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	team VARCHAR(16) NOT NULL,
	score INT NOT NULL DEFAULT 0,
	time_played BIGINT NOT NULL DEFAULT 0,
	joystick BOOLEAN NOT NULL DEFAULT FALSE
);

-- The league's deadline: one row
CREATE TABLE IF NOT EXISTS league (
	deadline DATETIME NOT NULL
);

-- A new league ends 30 days after it is set up
INSERT INTO league (deadline)
	SELECT NOW() + INTERVAL 30 DAY FROM DUAL
	WHERE NOT EXISTS (SELECT * FROM league);
