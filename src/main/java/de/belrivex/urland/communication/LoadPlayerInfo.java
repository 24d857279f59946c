/*
 * Requests one player's profile by server and player id while blocking the calling activity. The
 * reply's "data" object becomes a PlayerInfo, which is shown in a PlayerInfoDialog. No finish
 * runnable is passed by createRequest; the dialog is the visible result.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.pojo.PlayerInfo;
import de.belrivex.urland.view.dialogs.PlayerInfoDialog;

import java.util.Map;

import org.json.JSONObject;

public class LoadPlayerInfo extends SecureBaseCommunication {

	public LoadPlayerInfo(Activity c, Map<String, String> params, Runnable o) {
		super("playerinfo.php", params, o);
		setBlocking(c);
	}

	public static LoadPlayerInfo createRequest(Activity c, Long serverId, Long id) {
		LoadPlayerInfo r = new LoadPlayerInfo(c, //
				createParams("server", serverId.toString(), //
						"pid", id.toString()),
				null);
		return r;
	}

	@Override
	protected void success() {
		Integer serverId = Integer.valueOf(Integer.parseInt(params.get("server")));
		try {
			// A reply without "data" shows nothing. Optional fields take org.json defaults: an
			// empty string for "an", and 0 for ids and counts.
			JSONObject data = new JSONObject(result).optJSONObject("data");
			if (data != null) {
				final PlayerInfo pi = new PlayerInfo();
				pi.setId(data.getLong("id"));
				pi.setAlliance(data.optString("an"));
				pi.setAllianceId(data.optLong("alliance"));
				pi.setCities(data.optInt("cities"));
				pi.setLevel(data.optInt("level"));
				pi.setName(data.optString("name", ""));
				pi.setRace(data.getInt("raceId"));
				pi.setPveKills(data.getLong("pveKills"));
				pi.setPvpKills(data.getLong("pvpKills"));
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PlayerInfoDialog.show((Activity) getContext(), pi);
					}
				});
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}
	}

}
