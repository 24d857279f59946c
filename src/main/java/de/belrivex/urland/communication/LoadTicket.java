/*
 * Loads the messages of one ticket from tickets.php with action "load" and the ticket's id,
 * blocking the activity. The parsed list of TicketMessage objects is stored on the Ticket passed
 * to createRequest.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.pojo.TicketMessage;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTicket extends SecureBaseCommunication {

	/**
	 * Set only by createRequest; success() writes the loaded messages into it.
	 */
	private Ticket ticket;

	public LoadTicket(Activity a, Map<String, String> params, Runnable runnable) {
		super("tickets.php", params, runnable);
		setBlocking(a);
	}

	public static LoadTicket createRequest(Activity a, Long serverId, Ticket t, Runnable runnable) {
		LoadTicket r = new LoadTicket(a, createParams("server", serverId.toString(), "action", "load", "tid", t
				.getId().toString()), runnable);

		r.ticket = t;

		return r;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
				final List<TicketMessage> list = new LinkedList<TicketMessage>();
				for (int i = 0; i < data.length(); i++) {
					TicketMessage t = new TicketMessage();
					JSONObject jo = data.getJSONObject(i);
					// "d" is a millisecond timestamp passed straight to Date.
					t.setSendDate(new Date(jo.getLong("d")));
					// Messages without a sender "s" are attributed to the current username.
					t.setSender(jo.optString("s", AndroidLauncher.getInstance().getUsername()));
					t.setContent(jo.getString("t"));
					list.add(t);
				}
				// The ticket's messages are replaced only after every entry parsed, and on the
				// calling thread rather than through runOnUiThread.
				ticket.setMessages(list);
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}
	}

}
