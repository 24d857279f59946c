/*
 * Sends the rejection of one player's alliance application to rejectAlliance.php on the given
 * server.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectAppliance extends SecureBaseCommunication {

	public static RejectAppliance createRequest(Long server, Long id, Runnable runnable) {

		// The finish callback passed here is the caller's runnable.
		RejectAppliance request = new RejectAppliance(
				createParams("server",
						server.toString(), "player", id.toString()), runnable);
		return request;
	}

	public RejectAppliance(Map<String, String> params, Runnable onFinish) {
		super("rejectAlliance.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			// A missing or non-success status and unparsable JSON both end in error(), while
			// doFinish is left as it is.
			if (!new JSONObject(result).optString("status", "").equals("success")) {
				error();
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			error();
		}
	}

}
