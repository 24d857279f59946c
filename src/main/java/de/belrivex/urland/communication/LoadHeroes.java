/*
 * Requests heroes.php for the server id held by AndroidLauncher. When the JSON reply has a
 * "heroes" array, it is passed whole to AndroidLauncher.storeHeroes. A reply without that key
 * stores nothing, and parse errors are only printed.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHeroes extends SecureBaseCommunication {

	public static LoadHeroes createRequest(Runnable onFinish) {
		LoadHeroes r = new LoadHeroes(//
				createParams("server", Long.toString(AndroidLauncher.getInstance().getServerId())), //
				onFinish);

		return r;
	}

	public LoadHeroes(Map<String, String> params, Runnable onFinish) {
		super("heroes.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.has("heroes")) {
				JSONArray data = j.getJSONArray("heroes");
				AndroidLauncher.getInstance().storeHeroes(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
