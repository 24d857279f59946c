/*
 * Loads open arena challenges from arena.php with action "requests" and hands them to the
 * ArenaDialog as PvpArenaChallenge objects. Each object carries the three proposed dates, the
 * challenge id and both players' ids and names. doLog is set to true for this request.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.PvpArenaChallenge;
import de.belrivex.urland.view.dialogs.ArenaDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArenaLoadRequests extends SecureBaseCommunication {

	public static ArenaLoadRequests createRequest(ArenaDialog a, Long serverId) {
		ArenaLoadRequests r = new ArenaLoadRequests(a, createParams("server", serverId.toString(), "action", "requests"), null);
		return r;
	}

	public ArenaLoadRequests(ArenaDialog a, Map<String, String> params, Runnable runnable) {
		super("arena.php", params, runnable);
		dialog = a;
		doLog = true;
	}

	private final ArenaDialog dialog;

	@Override
	protected void success() {
		try {
			List<PvpArenaChallenge> list = new ArrayList<>();
			JSONObject o = new JSONObject(result);
			if (o.has("status") && o.optString("status").equals("success")) {
				JSONArray arr = o.getJSONArray("data");

				for (int i = 0; i < arr.length(); i++) {
					PvpArenaChallenge p = new PvpArenaChallenge();

					JSONObject jobj = arr.getJSONObject(i);
					// All three dates are read as epoch milliseconds, so a value of 60000 becomes
					// one minute past the epoch.
					p.date1 = new Date(jobj.getLong("date1"));
					p.date2 = new Date(jobj.getLong("date2"));
					p.date3 = new Date(jobj.getLong("date3"));
					p.id = jobj.getLong("id");
					p.p1 = jobj.getLong("p1");
					p.p2 = jobj.getLong("p2");
					p.p1Name = jobj.getString("p1n");
					p.p2Name = jobj.getString("p2n");
					list.add(p);
				}

				// setRequests is reached only when every entry has parsed; one bad entry sends the
				// whole reply to the log instead, and a non-success status updates nothing.
				dialog.setRequests(list);

			}
		} catch (Exception e) {
			Log.w("Urland", result, e);
		}
	}
}
