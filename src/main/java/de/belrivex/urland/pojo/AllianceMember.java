/*
 * Holds one alliance member's id, name, race and rank as plain fields; nothing is validated, so
 * any rank value is stored exactly as given.
 */
package de.belrivex.urland.pojo;

/**
 * Member of the own alliance; rank 1 is the leader.
 */
public class AllianceMember {
	protected long id;
	protected String name;
	protected int race;
	protected int rank;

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

	public int getRace() {
		return race;
	}

	public void setRace(int race) {
		this.race = race;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
