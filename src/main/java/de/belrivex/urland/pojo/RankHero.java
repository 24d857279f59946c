/*
 * Plain data holder for one hero's row in a ranking: its id, name, owning player, race, level,
 * kill counts and weapon, set field by field through setters and read back through getters. The
 * number the row is ranked by is kept in value, apart from the kill counts and level.
 */
package de.belrivex.urland.pojo;

/**
 * Hero or player in a ranking; value is what the ranking is sorted by.
 */
public class RankHero {
	protected long id;
	protected String name;
	protected long city;
	protected int portrait;
	protected int level;
	protected int xp;
	protected String player;
	/**
	 * The owning player appears twice: as the display name in player and as this numeric id.
	 */
	protected long playerId;
	protected int race;
	protected long pveKills;
	protected long pvpKills;
	/**
	 * Boxed and started at 0L, so getValue returns 0 rather than null until setValue is called;
	 * setValue(null) does make it return null.
	 */
	protected Long value = 0L;
	protected int weapon;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(long city) {
		this.city = city;
	}

	public int getPortrait() {
		return portrait;
	}

	public void setPortrait(int portrait) {
		this.portrait = portrait;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public long getPlayerId() {
		return playerId;
	}

	public void setPlayerId(long playerId) {
		this.playerId = playerId;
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

	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	public int getWeapon() {
		return weapon;
	}

	public void setWeapon(int weapon) {
		this.weapon = weapon;
	}
}
