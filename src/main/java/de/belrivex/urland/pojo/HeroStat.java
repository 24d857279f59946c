/*
 * Holds a hero's name, portrait and four stats for display in a battle report, as plain fields.
 */
package de.belrivex.urland.pojo;

/**
 * Hero with the stats shown in a battle report.
 */
public class HeroStat {
	protected String name;
	protected int portrait;
	/**
	 * The stats are kept as text, unlike the int fields of Hero; nothing here converts between the
	 * two, so any string is stored as given.
	 */
	protected String str;
	protected String dex;
	protected String rec;
	protected String life;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPortrait() {
		return portrait;
	}

	public void setPortrait(int portrait) {
		this.portrait = portrait;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getDex() {
		return dex;
	}

	public void setDex(String dex) {
		this.dex = dex;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public String getLife() {
		return life;
	}

	public void setLife(String life) {
		this.life = life;
	}
}
