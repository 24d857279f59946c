/*
 * Data holder for a wearable set, adding to the stats it inherits from StatHolder its identity,
 * text, image and piece count.
 */
package de.belrivex.urland.pojo;

/**
 * Set of wearables; its stats count when size pieces of it are worn.
 */
public class WearableSet extends StatHolder {
	protected long id;
	protected String name;
	protected long serverid;
	protected String desc;
	protected String img;
	/**
	 * Defaults to 0 until set.
	 */
	protected int size;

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

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
