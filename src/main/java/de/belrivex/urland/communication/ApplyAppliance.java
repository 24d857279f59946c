/*
 * Sends an application to join an alliance to applyAlliance.php, keeping the AllianceActivity as
 * context, and calls error() when the status is not "success" or parsing fails.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.view.AllianceActivity;

import java.util.Map;

import org.json.JSONObject;

public class ApplyAppliance extends SecureBaseCommunication {

	public static ApplyAppliance createRequest(AllianceActivity aa, Long serverId, Long alliance) {
		ApplyAppliance r = new ApplyAppliance(aa, createParams("server", serverId.toString(), "alliance", alliance.toString()), null);
		return r;
	}

	public ApplyAppliance(AllianceActivity aa, Map<String, String> params, Runnable onFinish) {
		super("applyAlliance.php", params, onFinish);
		// Context is assigned directly here, and setBlocking is not called.
		context = aa;
	}

	@Override
	protected void success() {
		try {
			JSONObject o = new JSONObject(result);

			if (!o.optString("status", "").equals("success")) {
				error();
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
			error();
		}
	}

}
