/*
 * Mutable bag of eight integer stats with accessors. add accumulates another holder into this one,
 * so several sources can be summed into one total.
 */
package de.belrivex.urland.pojo;

public class StatHolder {
	protected int life;
	protected int str;
	protected int dex;
	protected int rec;
	protected int carry;
	protected int speed;
	protected int troops;
	protected int multi;

	public int getLife() {
		return life;
	}

	public void setLife(int life) {
		this.life = life;
	}

	public int getStr() {
		return str;
	}

	public void setStr(int str) {
		this.str = str;
	}

	public int getDex() {
		return dex;
	}

	public void setDex(int dex) {
		this.dex = dex;
	}

	public int getRec() {
		return rec;
	}

	public void setRec(int rec) {
		this.rec = rec;
	}

	public int getCarry() {
		return carry;
	}

	public void setCarry(int carry) {
		this.carry = carry;
	}
	
	
	public int getTroops() {
		return troops;
	}

	public void setTroops(int troops) {
		this.troops = troops;
	}
	
	
	public int getMulti() {
		return multi;
	}
	
	
	public void setMulti(int multi) {
		this.multi = multi;
	}
	
	
	public int getSpeed() {
		return speed;
	}
	
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Adds each of the eight stats of w to this holder in place. A null w throws
	 * NullPointerException at the first getter.
	 */
	public void add(StatHolder w) {
		this.str += w.getStr();
		this.dex += w.getDex();
		this.life += w.getLife();
		this.rec += w.getRec();
		this.carry += w.getCarry();
		this.speed += w.getSpeed();
		this.troops += w.getTroops();
		this.multi += w.getMulti();
	}


}
