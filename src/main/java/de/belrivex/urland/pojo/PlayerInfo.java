/*
 * Holds the public profile of a player: name, alliance, city count, level, race and kill counts,
 * all as plain fields with getters and setters and no checks.
 */
package de.belrivex.urland.pojo;

/**
 * Public information about a player.
 */
public class PlayerInfo {
	/**
	 * A boxed Long, so it can be null, unlike the primitive counters below.
	 */
	protected Long id;
	protected String name;
	/**
	 * The alliance name and allianceId are set separately, and nothing here keeps the two in step.
	 */
	protected String alliance;
	/**
	 * Nullable, so a player info can carry no alliance id at all.
	 */
	protected Long allianceId;
	protected int cities;
	protected int level;
	protected int race;
	protected long pveKills;
	/**
	 * Kept apart from pveKills; nothing here sums them.
	 */
	protected long pvpKills;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlliance() {
		return alliance;
	}

	public void setAlliance(String alliance) {
		this.alliance = alliance;
	}

	public Long getAllianceId() {
		return allianceId;
	}

	public void setAllianceId(Long allianceId) {
		this.allianceId = allianceId;
	}

	public int getCities() {
		return cities;
	}

	public void setCities(int cities) {
		this.cities = cities;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRace() {
		return race;
	}

	public void setRace(int race) {
		this.race = race;
	}

	public long getPveKills() {
		return pveKills;
	}

	public void setPveKills(long pveKills) {
		this.pveKills = pveKills;
	}

	public long getPvpKills() {
		return pvpKills;
	}

	public void setPvpKills(long pvpKills) {
		this.pvpKills = pvpKills;
	}
}
