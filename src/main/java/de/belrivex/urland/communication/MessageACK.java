/*
 * Acknowledges messages by sending a server id and the caller's "ids" string unchanged. The reply
 * is only parsed, and a parse failure is printed.
 */
package de.belrivex.urland.communication;

import java.util.Map;

import org.json.JSONObject;

public class MessageACK extends SecureBaseCommunication {

	public static MessageACK createRequest(Runnable onFinish, Long serverId,
			String ids) {
		return new MessageACK(createParams("server", serverId.toString(), "ids",
				ids), onFinish);
	}

	public MessageACK(Map<String, String> params, Runnable onFinish) {
		super("messageack.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
