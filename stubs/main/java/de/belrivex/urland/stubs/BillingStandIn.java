package de.belrivex.urland.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play in-app billing, which has no library here. It lists the products it is
 * given and answers every purchase as unpaid; only a product that a test's own call marked as paid
 * is bought, and then it stays owned until it is consumed.
 */
public class BillingStandIn {

	private static final BillingStandIn instance = new BillingStandIn();

	/**
	 * One product of the store, as the product query returns it.
	 */
	public static class Product {
		public final String id;
		public final String name;
		public final String description;
		public final String price;

		public Product(String id, String name, String description, String price) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.price = price;
		}
	}

	/**
	 * A completed purchase: the purchase data as JSON text and its signature.
	 */
	public static class Purchase {
		public final String originalJson;
		public final String signature;

		Purchase(String originalJson, String signature) {
			this.originalJson = originalJson;
			this.signature = signature;
		}
	}

	private final List<Product> products = new LinkedList<Product>();
	private final Set<String> paid = new HashSet<String>();
	private final Set<String> owned = new HashSet<String>();

	public static BillingStandIn get() {
		return instance;
	}

	public synchronized void addProduct(Product p) {
		products.add(p);
	}

	public synchronized List<Product> queryProducts() {
		return new LinkedList<Product>(products);
	}

	/**
	 * Lets the next purchases of this product succeed; without it every purchase is unpaid.
	 */
	public synchronized void markPaid(String productId) {
		paid.add(productId);
	}

	/**
	 * Returns null when the purchase is not paid.
	 */
	public synchronized Purchase purchase(String productId) throws JSONException {
		if (!paid.contains(productId))
			return null;
		owned.add(productId);
		JSONObject j = new JSONObject();
		j.put("productId", productId);
		j.put("purchaseTime", System.currentTimeMillis());
		j.put("purchaseState", 0);
		return new Purchase(j.toString(), "");
	}

	public synchronized boolean isOwned(String productId) {
		return owned.contains(productId);
	}

	public synchronized void consume(String productId) {
		owned.remove(productId);
	}
}
