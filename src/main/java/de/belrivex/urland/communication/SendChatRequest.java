/*
 * Posts a chat message to a channel on the current server through chat.php, without a finish
 * callback.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatRequest extends SecureBaseCommunication {

	public static SendChatRequest createRequest(String text, String channel) {
		SendChatRequest request = new SendChatRequest(createParams("server",
				Long.toString(AndroidLauncher.getInstance().getServerId()),
				"msg", text, "rec", channel), null);
		return request;
	}

	public SendChatRequest(Map<String, String> params, Runnable onFinish) {
		super("chat.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			// This response is checked under the key "result", not "status". On success, if the
			// player is not signed in, the last chat is reloaded for the current server.
			if (j.optString("result", "").equals("success")) {
				if(!AndroidLauncher.getInstance().isSignedIn()){
					CommFactory.loadLastChat(AndroidLauncher.getInstance().getServerId());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
