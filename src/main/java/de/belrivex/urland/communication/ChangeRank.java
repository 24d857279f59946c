/*
 * Sets the rank of a member id on a server through changeRank.php and calls error() on a failed
 * reply, so onFinish is skipped.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRank extends SecureBaseCommunication {

	public static ChangeRank createRequest(Long serverId, Long id,
			Integer rank, Runnable runnable) {
		ChangeRank r = new ChangeRank(createParams("server",
				serverId.toString(), "member", id.toString(), "rank",
				rank.toString()), runnable);
		return r;
	}

	public ChangeRank(Map<String, String> params, Runnable onFinish) {
		super("changeRank.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			// error() runs unless the status is success or OK; a missing status yields the
			// defaults "" and "ok", and neither matches.
			if (!(j.optString("status", "").equals("success")) &&  !(j.optString("status", "ok").equals("OK")))
				error();
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			error();
		}
	}

}
