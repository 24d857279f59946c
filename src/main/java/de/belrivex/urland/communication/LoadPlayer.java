/*
 * Loads the player's state from player.php while blocking the given activity. It builds a
 * PlayerData with all cities, hands it to AndroidLauncher, then applies buffs and research. Only
 * after that does it start the quest, wearable-inventory and hero loads through CommFactory. An
 * exception anywhere earlier skips those follow-up loads.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.PlayerData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadPlayer extends SecureBaseCommunication {

	public static LoadPlayer createRequest(Activity a, Runnable onFinish, Integer serverId) {
		LoadPlayer r = new LoadPlayer(a,//
				createParams("server", serverId.toString()), //
				onFinish);

		return r;
	}

	public LoadPlayer(Activity a, Map<String, String> params, Runnable onFinish) {
		super("player.php", params, onFinish);
		setBlocking(a);
		// With no activity, no progress text is set; otherwise it comes from the string resources.
		if (a != null) this.progressString = a.getString(R.string.loadingPlayer);
	}

	@Override
	protected void success() {
		try {
			Integer serverId = Integer.valueOf(Integer.parseInt(params.get("server")));
			JSONObject j = new JSONObject(result);
			JSONObject data = j.optJSONObject("data");
			if (data != null) {
				PlayerData pd = new PlayerData();
				pd.setTimestamp(data.getLong("timestamp"));
				pd.setRaceId(data.getInt("raceId"));
				pd.setPlombium(data.getInt("plombium"));
				// The rank is read only together with the alliance; a player without an alliance
				// is marked through setNoAlliance.
				if (data.has("alliance")) {
					pd.setAlliance(data.getInt("alliance"));
					pd.setAllianceRank(data.getInt("allrank"));
				} else {
					pd.setNoAlliance();
				}
				// A missing gift time defaults to 0.
				pd.setGiftTime(data.optLong("gift", 0L));
				pd.setCities(new ArrayList<City>());
				JSONArray cities = data.getJSONArray("cities");
				if (doLog) Log.i("Urland", "Found cities:" + cities.length());
				for (int i = 0; i < cities.length(); i++) {
					JSONObject city = cities.getJSONObject(i);
					// Each city is built against the current world and filled by
					// AndroidLauncher.parseCity before it is added.
					City c = new City(AndroidLauncher.getInstance().getWorld());
					AndroidLauncher.getInstance().parseCity(c, city);
					pd.getCities().add(c);
				}
				AndroidLauncher.getInstance().setPlayerData(pd);

				if (data.has("buffs")) {
					JSONArray buffs = data.getJSONArray("buffs");
					AndroidLauncher.getInstance().storeBuffs(buffs);
				}
			} else {
				// A reply without a "data" object clears the player data to null, but research and
				// the follow-up loads still run.
				AndroidLauncher.getInstance().setPlayerData(null);
			}

			// A research value that is present but JSON null is skipped.
			if (j.has("research") && !j.isNull("research")) {
				JSONObject research = j.getJSONObject("research");
				AndroidLauncher.getInstance().parseResearch(research);
			}

			//now sync other stuff
			CommFactory.loadQuests();
			CommFactory.loadWearableInventory(null);
			CommFactory.loadHeroes(null);
		} catch (Throwable e) {
			Log.e("Urland", e.getMessage(), e);
		}
	}

}
