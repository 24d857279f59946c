/*
 * Reports a purchase to postBuy.php as its JSON and signature, and keeps retrying until the server
 * answers with a success status. On any other status, or a response that cannot be parsed, it
 * clears doFinish and schedules a new request through CommFactory.postBuy one minute later.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBuy extends SecureBaseCommunication {

	private final String orgJson;
	private final String signature;
	/**
	 * Shared by every instance, so all pending retries run one after another on this single
	 * background thread.
	 */
	private static final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor();

	public static PostBuy createRequest(String orgJson, String signature) {
		return new PostBuy(orgJson, signature);
	}

	public PostBuy(final String orgJson, final String signature) {
		super("postBuy.php", createParams("json", orgJson, "sig", signature), null);
		this.orgJson = orgJson;
		this.signature = signature;
	}

	@Override
	protected void success() {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optString("status", "")
					.equals("success")) {
				return;
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
		}
		doFinish = false;
		// Retry the purchase confirmation later
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				CommFactory.postBuy(orgJson, signature);
				
			}
		};
		worker.schedule(task, 60, TimeUnit.SECONDS);
	}

}
