/*
 * Pairs a troop type code and a name with a count and, optionally, a survived count. The Troop
 * object itself is attached separately through setTroop and is null until then.
 */
package de.belrivex.urland.pojo;

public class TroopAmount {
	protected Troop troop;
	protected int troopType;
	protected long amount;
	protected String name;
	/**
	 * Only the four-argument constructor sets this, and there is no setter, so other instances
	 * report 0.
	 */
	private long survived;

	public TroopAmount() {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TroopAmount(int troopType, long amount, String name) {
		this.troopType = troopType;
		this.amount = amount;
		this.name = name;
		
	}

	public TroopAmount(int troopType, long amount, String name, long survived) {
		this.troopType = troopType;
		this.amount = amount;
		this.name = name;
		this.survived = survived;
	}

	public Troop getTroop() {
		return troop;
	}

	public void setTroop(Troop troop) {
		this.troop = troop;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public int getTroopType() {
		return troopType;
	}

	public void setTroopType(int troopType) {
		this.troopType = troopType;
	}

	public long getSurvived() {
		return survived;
	}
}
