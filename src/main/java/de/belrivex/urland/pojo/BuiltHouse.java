package de.belrivex.urland.pojo;

/**
 * House built in a city; position is x + 10*y in the city's house grid.
 */
public class BuiltHouse {
	protected int housingId;
	protected int level;
	/**
	 * Example: 37 is x 7, y 3. City reads it back as position % 10 and position / 10.
	 */
	protected int position;

	public int getHousingId() {
		return housingId;
	}

	public void setHousingId(int housingId) {
		this.housingId = housingId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
