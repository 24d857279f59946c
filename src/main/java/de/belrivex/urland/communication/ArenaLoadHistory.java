/*
 * Fetches past arena fights from arena.php with action "history" and passes them to the
 * ArenaDialog as PvpArenaEntry objects. Each element of the "data" array supplies a date in epoch
 * milliseconds, an id, an integer outcome, and both player ids with their names under "p1n" and
 * "p2n".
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

public class ArenaLoadHistory extends SecureBaseCommunication {

	public static ArenaLoadHistory createRequest(ArenaDialog a, Long serverId) {
		ArenaLoadHistory r = new ArenaLoadHistory(a, createParams("server", serverId.toString(), "action", "history"), null);
		return r;
	}

	public ArenaLoadHistory(ArenaDialog a, Map<String, String> params, Runnable runnable) {
		super("arena.php", params, runnable);
		dialog = a;
	}

	private final ArenaDialog dialog;

	@Override
	protected void success() {
		try {
			List<PvpArenaEntry> list = new ArrayList<>();
			JSONObject o = new JSONObject(result);
			// Without a "success" status the dialog is not updated at all.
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
				// The list is delivered only after every entry has parsed. One malformed entry
				// throws and is logged, and the dialog then receives nothing.
				dialog.setHistory(list);
				return;
			}
		} catch (Exception e) {
			Log.w("Urland", result, e);
		}
	}

}
