/*
 * Loads all tickets for a server from tickets.php while blocking the activity. Each "data" entry
 * becomes a Ticket, and the list is handed to HelpActivity.setTickets on the UI thread.
 * createRequest passes no finish runnable.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.view.HelpActivity;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTickets extends SecureBaseCommunication {

	public LoadTickets(Activity a, Map<String, String> params, Runnable runnable) {
		super("tickets.php", params, runnable);
		setBlocking(a);
	}

	public static LoadTickets createRequest(Activity a, Long serverId) {
		LoadTickets r = new LoadTickets(a, createParams("server", serverId.toString()), null);

		return r;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
				final List<Ticket> list = new LinkedList<Ticket>();
				for (int i = 0; i < data.length(); i++) {
					Ticket t = new Ticket();
					JSONObject jo = data.getJSONObject(i);
					// "d" is a millisecond timestamp; the state defaults to 0 when "s" is absent.
					t.setIssueDate(new Date(jo.getLong("d")));
					t.setId(jo.getLong("id"));
					t.setTitle(jo.getString("t"));
					t.setTicketState(jo.optInt("s", 0));
					list.add(t);
				}
				((HelpActivity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((HelpActivity) getContext()).setTickets(list);
					}
				});
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}
	}

}
