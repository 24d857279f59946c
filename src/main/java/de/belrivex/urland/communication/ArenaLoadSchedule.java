/*
 * Loads the arena fight schedule from arena.php with action "listall" and passes it to the
 * ArenaDialog's setSchedule. Each entry is parsed the same way as in the history load: a date in
 * epoch milliseconds, an id, an outcome, and both player ids and names.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.PvpArenaEntry;
import de.belrivex.urland.view.dialogs.ArenaDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArenaLoadSchedule extends SecureBaseCommunication {

	public static ArenaLoadSchedule createRequest(ArenaDialog a, Long serverId) {
		ArenaLoadSchedule r = new ArenaLoadSchedule(a, createParams("server", serverId.toString(), "action", "listall"), null);
		return r;
	}

	public ArenaLoadSchedule(ArenaDialog a, Map<String, String> params, Runnable runnable) {
		super("arena.php", params, runnable);
		dialog = a;
	}

	private final ArenaDialog dialog;

	@Override
	protected void success() {
		try {
			List<PvpArenaEntry> list = new ArrayList<>();
			JSONObject o = new JSONObject(result);
			// A reply without status "success" leaves the schedule untouched and raises no error.
			if (o.has("status") && o.optString("status").equals("success")) {
				JSONArray arr = o.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					PvpArenaEntry p = new PvpArenaEntry();

					JSONObject jobj = arr.getJSONObject(i);
					p.date1 = new Date(jobj.getLong("date"));
					p.id = jobj.getLong("id");
					p.outcome = jobj.getInt("outcome");
					p.p1 = jobj.getLong("p1");
					p.p2 = jobj.getLong("p2");
					p.p1Name = jobj.getString("p1n");
					p.p2Name = jobj.getString("p2n");

					list.add(p);
				}
				// Reached only when every element has parsed. A missing key throws, and the dialog
				// is not updated.
				dialog.setSchedule(list);
				return;
			}
		} catch (Exception e) {
			Log.w("Urland", result, e);
		}
	}

}
