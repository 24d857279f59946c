/*
 * Plain holder for one ranking row: who, under what name, with which value and number.
 */
package de.belrivex.urland.pojo;

/**
 * Row of a player ranking; id is the player.
 */
public class RankingEntry {
	protected Long id;
	protected String name;
	/**
	 * Primitive, so an unset row reads 0 while id stays null.
	 */
	protected long value;
	protected int nr;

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

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}
}
