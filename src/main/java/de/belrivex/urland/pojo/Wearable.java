/*
 * Data holder for one wearable type, adding to the stats it inherits from StatHolder its identity,
 * text, image, set, equipment slot, stone slot count and level.
 */
package de.belrivex.urland.pojo;

/**
 * Wearable type from the wear table; loc is the equipment slot, slots the number of stone slots.
 */
public class Wearable extends StatHolder {
	protected long id;
	protected String name;
	protected long serverid;
	protected String desc;
	protected String img;
	/**
	 * The id of a set, read and written by getSetId and setSetId; these are distinct from getId
	 * and setId, which belong to the wearable itself.
	 */
	protected long setId;
	protected int loc;
	/**
	 * Number of stone slots this type offers, not the equipment slot, which is loc.
	 */
	protected int slots;
	/**
	 * Level as a plain int; defaults to 0 until set.
	 */
	protected int lvl;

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

	public long getServerid() {
		return serverid;
	}

	public void setServerid(long serverid) {
		this.serverid = serverid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public long getSetId() {
		return setId;
	}

	public void setSetId(long setId) {
		this.setId = setId;
	}

	public int getLoc() {
		return loc;
	}

	public void setLoc(int loc) {
		this.loc = loc;
	}

	public int getSlots() {
		return slots;
	}

	public void setSlots(int slots) {
		this.slots = slots;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}
}
