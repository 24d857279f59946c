/*
 * Plain value object for one production row: a drawable resource id, where 0 means no icon, plus
 * the name, per-hour and storage texts that ProducesAdapter displays.
 */
package de.belrivex.urland.view.listdata;

public class ProducesHolder {
	protected int bitmap;
	protected String name;
	protected String perHour;
	protected String storage;

	/**
	 * The fourth argument is stored as the storage text.
	 */
	public ProducesHolder(int bitmapID, String name, String perHour,
			String string) {
		this.bitmap = bitmapID;
		this.name = name;
		this.perHour = perHour;
		this.storage = string;
	}

	public int getBitmap() {
		return this.bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPerHour() {
		return this.perHour;
	}

	public void setPerHour(String per) {
		this.perHour = per;
	}

	public String getStorage() {
		return this.storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

}
