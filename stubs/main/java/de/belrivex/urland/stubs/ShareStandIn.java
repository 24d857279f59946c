package de.belrivex.urland.stubs;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for Facebook login and sharing, which have no library here. Login gives the account
 * that was set, or null when there is none (nobody is logged in to Facebook here); sharing records
 * what was shared.
 */
public class ShareStandIn {

	private static final ShareStandIn instance = new ShareStandIn();

	/**
	 * One shared post: the picture, the kind of object, the action and the title.
	 */
	public static class Share {
		public final Bitmap image;
		public final String objectType;
		public final String action;
		public final String title;

		Share(Bitmap image, String objectType, String action, String title) {
			this.image = image;
			this.objectType = objectType;
			this.action = action;
			this.title = title;
		}
	}

	private String account;
	private final List<Share> shared = new LinkedList<Share>();

	public static ShareStandIn get() {
		return instance;
	}

	public synchronized void setAccount(String id) {
		account = id;
	}

	/**
	 * The id of the logged-in account, or null.
	 */
	public synchronized String login() {
		return account;
	}

	public synchronized void share(Bitmap image, String objectType, String action, String title) {
		shared.add(new Share(image, objectType, action, title));
	}

	public synchronized List<Share> getShared() {
		return new LinkedList<Share>(shared);
	}
}
