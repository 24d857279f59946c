package de.belrivex.urland.pojo;

/**
 * Troops of one type in a campaign battle report: how many fought and how many survived.
 */
public class TroopHolder {
	protected Long id;
	protected String name;
	protected int type;
	protected int amount;
	protected int survived;

	/**
	 * All values are fixed here, with no setters; nothing checks that survived is at most amount.
	 */
	public TroopHolder(Long id, String name, int type, int amount, int survived) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.amount = amount;
		this.survived = survived;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public int getSurvived() {
		return survived;
	}
}
