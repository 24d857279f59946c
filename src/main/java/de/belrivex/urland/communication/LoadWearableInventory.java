/*
 * Downloads the wearable inventory for one server and stores the raw "data" array in the launcher
 * through storeWearableInventoryData; the caller supplies the finish callback.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadWearableInventory extends SecureBaseCommunication {

	public static LoadWearableInventory createRequest(Runnable onFinish,
			Long serverId) {
		return new LoadWearableInventory(createParams("server",
				serverId.toString()), onFinish);
	}

	public LoadWearableInventory(Map<String, String> params, Runnable onFinish) {
		super("winventory.php", params, onFinish);
	}

	@Override
	protected void success() {
		Integer serverId = Integer.parseInt(getParams().get("server"));
		try {
			JSONObject j = new JSONObject(result);
			JSONArray data = j.optJSONArray("data");
			// optJSONArray gives null when "data" is missing or is not an array. The store call
			// then receives an empty array instead of being skipped.
			if (data == null) {
				data = new JSONArray();
			}
			AndroidLauncher.getInstance().storeWearableInventoryData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
