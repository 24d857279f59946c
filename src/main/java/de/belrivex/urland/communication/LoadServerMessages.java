/*
 * Fetches server messages for one server from servermsg.php. If the reply is non-empty and has a
 * "data" array, that array goes to AndroidLauncher.setServerMessages. Parse failures are logged
 * together with the server id.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadServerMessages extends SecureBaseCommunication {

	public static LoadServerMessages createRequest(Runnable onFinish, Integer serverId) {
		LoadServerMessages r = new LoadServerMessages(createParams("server", serverId.toString()), onFinish);
		return r;
	}

	public LoadServerMessages(Map<String, String> params, Runnable onFinish) {
		super("servermsg.php", params, onFinish);
	}

	@Override
	protected void success() {
		// An empty reply is skipped before JSON parsing.
		if (!"".equals(result)) {
			try {
				JSONObject j = new JSONObject(result);
				if (j.has("data")) {
					JSONArray data = j.getJSONArray("data");
					AndroidLauncher.getInstance().setServerMessages(data);
				}
			} catch (Exception e) {
				Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
			}
		}
	}

}
