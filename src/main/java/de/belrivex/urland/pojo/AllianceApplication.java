/*
 * Holds one pending request to join the alliance as plain fields with getters and setters, and
 * nothing is checked or derived, so a field stays at its default (0 or null) until its setter
 * runs.
 */
package de.belrivex.urland.pojo;

import java.util.Date;

/**
 * A player's application to join the own alliance.
 */
public class AllianceApplication {
	protected long id;
	protected String playerName;
	protected int playerLevel;
	protected int race;
	/**
	 * getSendDate hands out this Date object itself, not a copy, so changing the returned Date
	 * changes the application.
	 */
	protected Date sendDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public int getPlayerLevel() {
		return playerLevel;
	}

	public void setPlayerLevel(int playerLevel) {
		this.playerLevel = playerLevel;
	}

	public int getRace() {
		return race;
	}

	public void setRace(int race) {
		this.race = race;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
}
