/*
 * Data holder for a troop kind: type code, combat stats, carry and speed, build time and place,
 * resource cost, requirement list and a raw JSON string. Besides the no-argument form filled
 * through setters, a short constructor sets only the type and the four combat stats.
 */
package de.belrivex.urland.pojo;

import java.util.LinkedList;
import java.util.List;

public class Troop extends AbstractDetailable {
	/**
	 * Codes for the type field. The negative codes are kept apart from the positive range 1 to 7
	 * below.
	 */
	public static final int TYPE_MOB100 = -100;
	public static final int TYPE_MOB101 = -101;
	public static final int TYPE_MOB102 = -102;
	public static final int TYPE_MOB103 = -103;
	public static final int TYPE_MOB104 = -104;
	public static final int TYPE_MOB105 = -105;
	public static final int TYPE_MOB106 = -106;
	public static final int TYPE_FOOT = 1;
	public static final int TYPE_RANGED = 2;
	public static final int TYPE_MOUNTED = 3;
	public static final int TYPE_CARRIER = 4;
	public static final int TYPE_MAGE = 5;
	public static final int TYPE_DEFENDER = 6;
	public static final int TYPE_BERSERK = 7;

	protected long serverId;
	protected long id;
	protected int carry;
	protected int speed;
	protected int buildAt;
	protected int type;
	protected int buildTime;
	private ResourceCost resources;
	/**
	 * Raw JSON text, stored and returned unchanged by the accessors.
	 */
	protected String json;

	/**
	 * Starts as an empty list and has no setter. Callers change requirements through the live list
	 * that getRequirements returns.
	 */
	protected List<Requirement> requirements = new LinkedList<>();
	private int str;
	private int dex;
	private int rec;
	private int life;

	public Troop() {

	}

	/**
	 * Only type, str, dex, rec and life are set here. Ids, carry, speed and build data keep zero,
	 * resources and json stay null, and requirements stays empty.
	 */
	public Troop(int type, int str, int dex, int rec, int life) {
		this.type = type;
		this.str = str;
		this.dex = dex;
		this.rec = rec;
		this.life = life;
	}

	public List<Requirement> getRequirements() {
		return requirements;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public int getCarry() {
		return carry;
	}

	public void setCarry(int carry) {
		this.carry = carry;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getBuildAt() {
		return buildAt;
	}

	public void setBuildAt(int buildAt) {
		this.buildAt = buildAt;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(int buildTime) {
		this.buildTime = buildTime;
	}

	public ResourceCost getResources() {
		return resources;
	}

	public void setResources(ResourceCost resources) {
		this.resources = resources;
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

}
