/*
 * Requests inventory.php for the given server id and passes the reply's "data" array to
 * AndroidLauncher.storeInventoryData.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadInventory extends SecureBaseCommunication {

	public static LoadInventory createRequest(Runnable onFinish, Integer serverId) {
		LoadInventory r = new LoadInventory(//
				createParams("server", serverId.toString()), //
				onFinish);

		return r;
	}

	public LoadInventory(Map<String, String> params, Runnable onFinish) {
		super("inventory.php", params, onFinish);
	}

	@Override
	protected void success() {
		Integer serverId = Integer.valueOf(Integer.parseInt(params.get("server")));
		try {
			JSONObject j = new JSONObject(result);
			// There is no has() check here, so getJSONArray throws when "data" is absent; the
			// catch then prints the error and nothing is stored.
			JSONArray data = j.getJSONArray("data");
			AndroidLauncher.getInstance().storeInventoryData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
