/*
 * Holds one hero of the player: its city, level, experience, base stats, kill counts, worn items,
 * skills and the stats from worn items, all as plain fields with getters and setters and nothing
 * computed here.
 */
package de.belrivex.urland.pojo;

import java.util.LinkedList;
import java.util.List;

/**
 * Hero of the player; wear holds the ids of the worn wearable inventory items.
 */
public class Hero {
	/**
	 * City.getAvailableHeroes compares this id with the hero of each troop and task action to
	 * decide whether the hero is busy.
	 */
	protected long id;
	protected String name;
	protected long city;
	protected int level;
	protected int xp;
	protected int str;
	protected int dex;
	protected int rec;
	protected int life;
	protected int speed;
	protected int portrait;
	/**
	 * Player-versus-environment and player-versus-player kills are kept as separate long counters
	 * that nothing here adds together.
	 */
	protected long pveKills;
	protected long pvpKills;
	/**
	 * Starts as an empty list; setWear replaces the list object, and getWear returns the live
	 * list, so edits through it change the hero.
	 */
	protected List<Long> wear = new LinkedList<Long>();
	/**
	 * Starts empty and behaves like wear: the getter returns the live list and the setter swaps in
	 * the given one.
	 */
	protected List<HeroSkill> skills = new LinkedList<HeroSkill>();
	/**
	 * Has no initial value, so getWearStats returns null until setWearStats is called.
	 */
	protected StatHolder wearStats;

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

	public long getCity() {
		return city;
	}

	public void setCity(long city) {
		this.city = city;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getStr() {
		return str;
	}

	public void setStr(int str) {
		this.str = str;
	}

	public int getDex() {
		return dex;
	}

	public void setDex(int dex) {
		this.dex = dex;
	}

	public int getRec() {
		return rec;
	}

	public void setRec(int rec) {
		this.rec = rec;
	}

	public int getLife() {
		return life;
	}

	public void setLife(int life) {
		this.life = life;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getPortrait() {
		return portrait;
	}

	public void setPortrait(int portrait) {
		this.portrait = portrait;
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

	public List<Long> getWear() {
		return wear;
	}

	public void setWear(List<Long> wear) {
		this.wear = wear;
	}

	public List<HeroSkill> getSkills() {
		return skills;
	}

	public void setSkills(List<HeroSkill> skills) {
		this.skills = skills;
	}

	public StatHolder getWearStats() {
		return wearStats;
	}

	public void setWearStats(StatHolder wearStats) {
		this.wearStats = wearStats;
	}
}
