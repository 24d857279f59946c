/*
 * Sends a new minimum level and description for an alliance to changeAlliance.php; any reply other
 * than status success shows a network error toast and keeps onFinish from running.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAllianceInfo extends SecureBaseCommunication {

	/**
	 * Supplies the toast's context and string; the request is not blocking, since setBlocking is
	 * never called.
	 */
	private final Activity ctx;

	public static ChangeAllianceInfo createRequest(AllianceActivity c,
			Long serverId, Long id, String minLevel, String desc,
			Runnable onFinish) {
		ChangeAllianceInfo r = new ChangeAllianceInfo(c, createParams(
				"minLevel", minLevel, "desc", desc, "alliance", id.toString(),
				"server", Long.toString(serverId)), onFinish);
		return r;
	}

	public ChangeAllianceInfo(Activity c, Map<String, String> params, Runnable onFinish) {
		super("changeAlliance.php", params, onFinish);
		ctx = c;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("status", "").equals("success"))
				return;
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
		}
		// Reached on a non-success status and on unparsable JSON alike.
		doFinish = false;
		CustomToast.showToast(ctx, ctx.getString(R.string.networkError));
		error();
	}

}
