/*
 * Accepts a quest on quests.php, sending the current server id, the quest id and the reward the
 * quest has selected, then calls error() unless the reply's status is "success".
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Quest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptQuest extends SecureBaseCommunication {

	public AcceptQuest(Map<String, String> params, Runnable onFinish) {
		super("quests.php", params, onFinish);
	}

	public static AcceptQuest createRequest(Quest quest, Runnable onFinish) {
		// Unlike the other builders here, the server id is read from the AndroidLauncher instance
		// instead of being passed in.
		AcceptQuest r = new AcceptQuest(createParams("server", Long.toString(AndroidLauncher.getInstance().getServerId()), "reward",
				Long.toString(quest.getSelectedReward()), "questid", Long.toString(quest.getId())), onFinish);
		return r;
	}

	@Override
	protected void success() {

		// Only a "success" status counts as accepted; any other reply skips onFinish.
		try {
			JSONObject j = new JSONObject(result);
			if (!j.optString("status", "").equals("success"))
				error();
		} catch (JSONException e) {
			e.printStackTrace();
			error();
		}
	}

}
