/*
 * Sends the server, hero and wear ids to unwear.php with a null finisher and no blocking activity,
 * then parses the reply as JSON; a malformed reply only prints a stack trace.
 */
package de.belrivex.urland.communication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnWearRequest extends SecureBaseCommunication {

	public static UnWearRequest createRequest(Integer serverId, Long heroId,
			Long wear) {
		UnWearRequest request;
		request = new UnWearRequest(createParams("server", serverId.toString(), "hero", heroId.toString(), "wear", wear.toString()), null);
		return request;
	}
	
	/**
	 * The finisher is passed straight to the base class.
	 */
	public UnWearRequest(Map<String, String> params, Runnable commandFinisher) {
		super("unwear.php", params, commandFinisher);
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
