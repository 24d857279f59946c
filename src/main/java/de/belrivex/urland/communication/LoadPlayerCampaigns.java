/*
 * Loads campaign.php for a server. A "data" array is handed whole to
 * AndroidLauncher.storeCampaigns. Each "high" entry then calls setCampaignHigh on the current
 * player data with its "c" and "h" longs.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadPlayerCampaigns extends SecureBaseCommunication {

	public static LoadPlayerCampaigns createRequest(Long serverId, Runnable runnable) {
		LoadPlayerCampaigns r = new LoadPlayerCampaigns(//
				createParams("server", serverId.toString()), //
				runnable);

		return r;
	}

	public LoadPlayerCampaigns(Map<String, String> params, Runnable onFinish) {
		super("campaign.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
					AndroidLauncher.getInstance().storeCampaigns(data);
			}
			if (j.has("high")) {
				JSONArray data = j.getJSONArray("high");
				// An exception on any entry ends the loop, and the entries already applied stay
				// set.
				for (int i = 0; i < data.length(); i++) {
					JSONObject ja = data.getJSONObject(i);
					AndroidLauncher.getInstance().getPlayerData().setCampaignHigh(ja.getLong("c"), ja.getLong("h"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
