/*
 * Fetches recent chat for one server from lastchat.php and turns each "data" entry into a
 * ChatMessage that goes straight to AndroidLauncher.addChatMessage. Messages are added in array
 * order as they are parsed, so an error partway through keeps the earlier ones.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import com.android.util.Base64;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ChatMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadLastChat extends SecureBaseCommunication {

	public static LoadLastChat createRequest(Runnable onFinish, Long serverId) {
		LoadLastChat r = new LoadLastChat(//
				createParams("server", serverId.toString()), //
				onFinish);

		return r;
	}

	public LoadLastChat(Map<String, String> params, Runnable onFinish) {
		super("lastchat.php", params, onFinish);
	}

	@Override
	protected void success() {
		// An empty reply is treated as no new messages and is not parsed.
		if (!"".equals(result)) {
			try {
				JSONObject j = new JSONObject(result);
				if (j.has("data")) {
					JSONArray data = j.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						ChatMessage cm = new ChatMessage();
						cm.setMsg(o.getString("msg"));
						cm.setSpeaker(o.getString("speaker"));
						// Both fields are Base64 text; on a decode failure the raw strings set
						// above are kept.
						try {
							cm.setMsg(new String(Base64.decode(cm.getMsg()), "UTF-8"));
							cm.setSpeaker(new String(Base64.decode(cm.getSpeaker()), "UTF-8"));
						} catch (Exception e) {

						}
						cm.setPlayerid(o.getLong("pid"));
						cm.setKind(o.getInt("kind"));
						cm.setSubkind(o.optInt("subkind", 0));
						cm.setTimestamp(o.getLong("timestamp"));
						// With no "channel" key, optString yields an empty string.
						cm.setChannel(o.optString("channel"));
						AndroidLauncher.getInstance().addChatMessage(cm);
					}
				}
			} catch (Exception e) {
				Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
			}
		}
	}

}
