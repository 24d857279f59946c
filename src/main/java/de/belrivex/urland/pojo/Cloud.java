package de.belrivex.urland.pojo;

/**
 * A cloud drifting over the city view: position, depth z (1..5, deeper clouds move faster) and
 * the type that picks its texture.
 */
public class Cloud {
	private float x;
	private float y;
	/**
	 * Stays 0 after the empty constructor, outside the 1..5 range, until setZ is called.
	 */
	private int z;
	private int type;

	public Cloud() {
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
