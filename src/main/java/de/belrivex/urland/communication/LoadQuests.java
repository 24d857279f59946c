/*
 * Requests quests.php for a server. When the JSON reply has a "data" array, it is passed whole to
 * AndroidLauncher.storeQuestData; otherwise nothing is stored, and parse errors are only printed.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadQuests extends SecureBaseCommunication {

	public static LoadQuests createRequest(Runnable onFinish, Integer serverId) {
		LoadQuests r = new LoadQuests(//
				createParams("server", serverId.toString()), //
				onFinish);

		return r;
	}

	public LoadQuests(Map<String, String> params, Runnable onFinish) {
		super("quests.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
				AndroidLauncher.getInstance().storeQuestData(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
