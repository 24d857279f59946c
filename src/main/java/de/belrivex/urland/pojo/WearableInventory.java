/*
 * Data holder for one wearable the player owns: its own bonus stats through StatHolder, which
 * wearable type it is, how far it is enforced, the stones in its six slots, and optionally the
 * resolved type and set objects.
 */
package de.belrivex.urland.pojo;

/**
 * Wearable owned by the player, with its own bonus stats, enforcement and six stone slots (tier*100 + kind).
 */
public class WearableInventory extends StatHolder {
	protected long id;
	/**
	 * Id of the wearable type; setWearId and setWearable are independent, and nothing here checks
	 * that wearable's id matches this value.
	 */
	protected long wearId;
	protected int enforced;
	/**
	 * Each slot holds tier*100 + kind, so 203 reads as tier 2, kind 3; the six slots are separate
	 * fields rather than an array.
	 */
	protected int slot1;
	protected int slot2;
	protected int slot3;
	protected int slot4;
	protected int slot5;
	protected int slot6;
	/**
	 * Null until setWearable is called; the same holds for wearableSet below.
	 */
	protected Wearable wearable;
	protected WearableSet wearableSet;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getWearId() {
		return wearId;
	}

	public void setWearId(long wearId) {
		this.wearId = wearId;
	}

	public int getEnforced() {
		return enforced;
	}

	public void setEnforced(int enforced) {
		this.enforced = enforced;
	}

	public int getSlot1() {
		return slot1;
	}

	public void setSlot1(int slot1) {
		this.slot1 = slot1;
	}

	public int getSlot2() {
		return slot2;
	}

	public void setSlot2(int slot2) {
		this.slot2 = slot2;
	}

	public int getSlot3() {
		return slot3;
	}

	public void setSlot3(int slot3) {
		this.slot3 = slot3;
	}

	public int getSlot4() {
		return slot4;
	}

	public void setSlot4(int slot4) {
		this.slot4 = slot4;
	}

	public int getSlot5() {
		return slot5;
	}

	public void setSlot5(int slot5) {
		this.slot5 = slot5;
	}

	public int getSlot6() {
		return slot6;
	}

	public void setSlot6(int slot6) {
		this.slot6 = slot6;
	}

	public Wearable getWearable() {
		return wearable;
	}

	public void setWearable(Wearable wearable) {
		this.wearable = wearable;
	}

	public WearableSet getWearableSet() {
		return wearableSet;
	}

	public void setWearableSet(WearableSet wearableSet) {
		this.wearableSet = wearableSet;
	}
}
