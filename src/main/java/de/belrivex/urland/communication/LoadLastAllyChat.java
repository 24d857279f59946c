/*
 * Fetches recent alliance chat from lastchat.php, sending both the server and the alliance id.
 * Each entry of the reply's "data" array becomes a ChatMessage that is passed to
 * AndroidLauncher.addChatMessage as soon as it is parsed. A failure partway through therefore
 * leaves the earlier messages added.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import com.android.util.Base64;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ChatMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadLastAllyChat extends SecureBaseCommunication {

	public LoadLastAllyChat(Map<String, String> params, Runnable runnable) {
		super("lastchat.php", params, runnable);
	}

	public static LoadLastAllyChat createRequest(Runnable runnable, Long serverId, Long allianceId) {
		LoadLastAllyChat r = new LoadLastAllyChat(//
				createParams("server", serverId.toString(), //
						"alliance", allianceId.toString()),
				runnable);

		return r;
	}

	@Override
	protected void success() {
		// An empty reply means nothing new and is skipped before JSON parsing.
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
						// Message and speaker arrive Base64-encoded; if decoding fails, the
						// exception is swallowed and the raw values set just above stay in place.
						try {
							cm.setMsg(new String(Base64.decode(cm.getMsg()), "UTF-8"));
							cm.setSpeaker(new String(Base64.decode(cm.getSpeaker()), "UTF-8"));
						} catch (Exception e) {

						}
						cm.setPlayerid(o.getLong("pid"));
						cm.setKind(o.getInt("kind"));
						cm.setSubkind(o.optInt("subkind", 0));
						cm.setTimestamp(o.getLong("timestamp"));
						// Entries without a channel fall back to "alliance" plus the alliance
						// parameter, e.g. alliance 42 gives "alliance42".
						cm.setChannel(o.optString("channel", "alliance" + params.get("alliance")));
						AndroidLauncher.getInstance().addChatMessage(cm);
					}
				}
			} catch (Exception e) {
				Log.e("Urland", e.getMessage() + " on " + params.get("server"), e);
			}
		}
	}

}
