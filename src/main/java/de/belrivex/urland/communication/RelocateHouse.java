/*
 * Moves a building within a city by sending the action "reloc" to downgrade.php, while the passed
 * activity is blocked.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.view.CityViewActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelocateHouse extends SecureBaseCommunication {

	public static RelocateHouse createRequest(CityViewActivity ctx,
			Long server, Integer city, Integer selectedPosition, Integer position, Runnable onFinish) {
		RelocateHouse request = new RelocateHouse(ctx, createParams("server",
				server.toString(), "city", city.toString(), "position", position.toString(), "target", selectedPosition.toString(), "action", "reloc"), onFinish);
		return request;
	}

	public RelocateHouse(Activity ctx, Map<String, String> params, Runnable onFinish) {
		super("downgrade.php", params, onFinish);
		setBlocking(ctx);
	}

	@Override
	protected void success() {
		try {
			// A non-success status calls error(). An unparsable response is only printed, and
			// nothing else happens.
			if (!new JSONObject(result).optString("status", "")
					.equals("success")) {
				error();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
