package de.belrivex.urland.pojo;

/**
 * Plombium offer of the store; id is the product id (SKU) and price the shop's price text.
 */
public class Offer {
	protected String id;
	protected String name;
	protected String description;
	/**
	 * Display text as given by the shop; never parsed as a number here.
	 */
	protected String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
