/*
 * Assigns a hero to a task in a city through tasks.php with action "accept", blocking the activity
 * during the call. A status other than "OK" clears doFinish, and unlike most requests here no
 * error() is called.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.pojo.HeroTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptTask extends SecureBaseCommunication {

	public AcceptTask(Activity a, Map<String, String> params, Runnable onFinish) {
		super("tasks.php", params, onFinish);
		this.setBlocking(a);
	}

	public static AcceptTask createRequest(Activity a, HeroTask task, Long hero, Long serverId, Integer id, Runnable runnable) {
		AcceptTask r = new AcceptTask(a, createParams("server", serverId.toString(), "task", Long.toString(task.getId()), "hero",
				Long.toString(hero.longValue()), "action", "accept", "city", id.toString()), runnable);
		return r;
	}

	@Override
	protected void success() {

		try {
			JSONObject j = new JSONObject(result);

			if (!"OK".equals(j.optString("status"))) {
				doFinish = false;
			}

		} catch (JSONException e) {
			// A parse failure only prints the stack trace and leaves doFinish unchanged.
			e.printStackTrace();
		}
	}

}
