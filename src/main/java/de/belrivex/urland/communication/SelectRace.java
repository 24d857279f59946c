/*
 * Chooses a race on a server through chooseRace.php. The activity is blocked and shows the
 * "loading world" text as progress.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;

import java.util.Map;

import org.json.JSONObject;

public class SelectRace extends SecureBaseCommunication {

	public static SelectRace createRequest(Activity ctx,
			Runnable onFinish, Long server, Long raceId) {
		SelectRace request = new SelectRace(ctx, createParams("server",
				server.toString(), "race", raceId.toString()), onFinish);
		return request;
	}

	public SelectRace(Activity ctx, Map<String, String> params, Runnable onFinish) {
		super("chooseRace.php", params, onFinish);
		setBlocking(ctx);
		progressString = ctx.getString(R.string.loadingWorld);
	}

	@Override
	protected void success() {
		try {
			// A status other than success, a missing status, or any exception while parsing all
			// lead to error(), so the caller gets one failure path.
			if (!new JSONObject(result).optString("status", "").equals("success")) {
				error();
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
			error();
		}
	}
}
