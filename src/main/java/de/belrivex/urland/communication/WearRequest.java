/*
 * Sends the server, hero and wear ids to wear.php with a null finisher and no blocking activity,
 * then parses the reply as JSON; a malformed reply only prints a stack trace.
 */
package de.belrivex.urland.communication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WearRequest extends SecureBaseCommunication {

	public static WearRequest createRequest(Integer serverId, Long heroId,
			Long wear) {
		WearRequest request;
		request = new WearRequest(createParams("server", serverId.toString(), "hero", heroId.toString(), "wear", wear.toString()), null);
		return request;
	}
	
	/**
	 * The finisher passes straight through to the base class.
	 */
	public WearRequest(Map<String, String> params, Runnable commandFinisher) {
		super("wear.php", params, commandFinisher);
	}
	
	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
			if(res.optString("status", "").equals("success")) {
			} else {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
