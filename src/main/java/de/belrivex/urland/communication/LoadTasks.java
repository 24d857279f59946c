/*
 * Loads the hero tasks of one city from tasks.php while blocking the given activity. Each "data"
 * entry becomes a HeroTask with required and reward resources and optional enemy stats. The
 * complete list is set on AndroidLauncher's current city, posted to the UI thread through the
 * activity stored by the latest createRequest call.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.HeroTask;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.StatHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTasks extends SecureBaseCommunication {

	/**
	 * Static, so it is shared by every instance and holds the activity from the most recent
	 * createRequest; success() uses it for runOnUiThread.
	 */
	private static Activity act;

	public LoadTasks(Activity a, Map<String, String> params, Runnable runnable) {
		super("tasks.php", params, runnable);
		setBlocking(a);
	}

	public static LoadTasks createRequest(Activity a, Long serverId, Integer id, Runnable runnable) {
		LoadTasks r = new LoadTasks(a, createParams("server", serverId.toString(), "city", id.toString()), runnable);
		act = a;
		return r;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
				final List<HeroTask> list = new LinkedList<HeroTask>();
				for (int i = 0; i < data.length(); i++) {
					HeroTask t = new HeroTask();
					JSONObject jo = data.getJSONObject(i);
					t.setDescription(jo.getString("d"));
					t.setId(jo.getLong("id"));
					t.setName(jo.getString("n"));
					// Absent optional numbers default to 0, and an absent image becomes an empty
					// string.
					t.setHero(jo.optLong("h", 0));
					t.setImage(jo.optString("img"));
					t.setMinutes(jo.optInt("min", 0));
					t.setRequiredAmount(jo.optLong("ra", 0));
					t.setRequiredItem(jo.optLong("ri", 0));
					t.setRewardItem(jo.optLong("wi", 0));
					t.setXp(jo.getInt("xp"));
					// jo.get throws if "rc" or "rr" is missing, which drops the whole load; a
					// present non-object value yields an empty ResourceCost.
					if (jo.get("rc") instanceof JSONObject) {
						t.setRequiredResources(decodeResources(jo.getJSONObject("rc")));
					} else {
						t.setRequiredResources(new ResourceCost());
					}
					if (jo.get("rr") instanceof JSONObject) {
						t.setRewardResources(decodeResources(jo.getJSONObject("rr")));
					} else {
						t.setRewardResources(new ResourceCost());
					}
					// Stats are set only when an "enemy" object exists; otherwise setStats is
					// never called for this task.
					if (jo.has("enemy")) {
						t.setStats(new StatHolder());
						JSONObject b = jo.getJSONObject("enemy");
						t.getStats().setStr(b.getInt("str"));
						t.getStats().setDex(b.getInt("dex"));
						t.getStats().setLife(b.getInt("life"));
						t.getStats().setRec(b.getInt("rec"));
					}

					list.add(t);
				}
				// The list is final so the posted runnable can capture it; the city update runs on
				// the UI thread.
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AndroidLauncher.getInstance().getCurrentCity().setTasks(list);
					}
				});
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}

	}

}
