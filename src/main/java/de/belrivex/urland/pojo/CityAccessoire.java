package de.belrivex.urland.pojo;

/**
 * Decoration shown in the city view at x/y; one producing "treasure" can be tapped for a treasure.
 */
public class CityAccessoire {
	/**
	 * Boxed, so it may be null until an id is set.
	 */
	protected Long id;
	protected String produces;
	protected float x;
	protected float y;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProduces() {
		return produces;
	}

	public void setProduces(String produces) {
		this.produces = produces;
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
}
