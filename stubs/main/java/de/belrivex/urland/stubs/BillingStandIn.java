package de.belrivex.urland.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google Play in-app billing, which has no library here. It lists the products it is
 * given and answers every purchase as unpaid; only a product that a test's own call marked as paid
 * is bought, with an order id, a purchase token and a signature, and then it stays owned until it
 * is consumed.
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
	private final SecureRandom random = new SecureRandom();
	private KeyPair key;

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
		j.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
		j.put("productId", productId);
		j.put("purchaseTime", System.currentTimeMillis());
		j.put("purchaseState", 0);
		j.put("purchaseToken", UUID.randomUUID().toString());
		String json = j.toString();
		return new Purchase(json, sign(json));
	}

	/**
	 * The purchase data signed as the store signs it (SHA1withRSA, Base64), with a key that this
	 * stand-in makes for itself.
	 */
	private String sign(String data) {
		try {
			if (key == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(2048);
				key = g.generateKeyPair();
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key.getPrivate());
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean isOwned(String productId) {
		return owned.contains(productId);
	}

	public synchronized void consume(String productId) {
		owned.remove(productId);
	}
}
