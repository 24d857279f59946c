/*
 * Sends a server id and a player id to acceptAlliance.php and checks the JSON reply, calling
 * error() when the status is not "success" or the body does not parse.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptAppliance extends SecureBaseCommunication {

	/**
	 * Both ids must be non-null or toString throws.
	 */
	public static AcceptAppliance createRequest(Long serverId, Long id, Runnable runnable) {
		AcceptAppliance r = new AcceptAppliance(createParams("server", serverId.toString(), "player", id.toString()), runnable);
		return r;
	}

	public AcceptAppliance(Map<String, String> params, Runnable onFinish) {
		super("acceptAlliance.php", params, onFinish);
	}

	@Override
	protected void success() {
		// A missing "status" key reads as an empty string, so it fails the check like any other
		// non-success value.
		try {
			JSONObject o = new JSONObject(result);

			if (!o.optString("status", "").equals("success")) {
				error();
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			error();
		}
	}

}
