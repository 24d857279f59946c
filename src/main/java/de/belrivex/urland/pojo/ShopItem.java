package de.belrivex.urland.pojo;

/**
 * Item offered in the shop for plombium; originalPrice is the price before a discount.
 */
public class ShopItem {
	protected int itemId;
	protected int price;
	/**
	 * Nothing here ties originalPrice to price; a discount shows only by comparing the two.
	 */
	protected int originalPrice;
	/**
	 * Set apart from itemId, so nothing keeps the two pointing at the same item.
	 */
	protected Item linkedItem;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public Item getLinkedItem() {
		return linkedItem;
	}

	public void setLinkedItem(Item linkedItem) {
		this.linkedItem = linkedItem;
	}
}
