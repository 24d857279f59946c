/*
 * Requests an alliance upgrade through allianceinfo.php with action "upgrade", blocking the given
 * activity, and calls error() unless the reply parses and its status is "success".
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public class AllianceUpgrade extends SecureBaseCommunication {

	public AllianceUpgrade(Activity c, Map<String, String> params, Runnable runnable) {
		super("allianceinfo.php", params, runnable);
		setBlocking(c);
	}

	public static AllianceUpgrade createRequest(Activity c, Long serverId, Long alliance, Runnable runnable) {
		Map<String, String> params = createParams("server", serverId.toString(), "alliance", alliance.toString(), "action", "upgrade");
		AllianceUpgrade r = new AllianceUpgrade(c, params, runnable);
		return r;
	}

	@Override
	protected void success() {
		try {
			JSONObject o = new JSONObject(result);
			if (o.optString("status", "").equals("success")) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both for a non-success status and after a parse exception.
		error();
	}

}
