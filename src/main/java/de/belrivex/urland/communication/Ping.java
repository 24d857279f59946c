/*
 * Sends the periodic ping for a city on a server, together with the cache's last stamp for
 * "messages". A reply whose "action" is "relogin" restarts the app; any other reply goes to the
 * launcher's handlePing. Request logging is switched off.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONObject;

public class Ping extends SecureBaseCommunication {

	public static Ping createRequest(Integer city, Integer serverId) {
		// If the cache or its stamp cannot be read, 0 is sent as msgStamp.
		Long lastStamp = 0l;
		try {
			lastStamp = AndroidLauncher.getInstance().getCache()
					.getLastStamp("messages");
		} catch (Exception e) {
		}
		Ping result = new Ping(createParams("server", serverId.toString(),
				"city", city.toString(), "msgStamp", lastStamp.toString()));
		return result;
	}

	public Ping(Map<String, String> params) {
		super("ping.php", params, null);
		this.doLog = false;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("action", "").equals("relogin")) {
				AndroidLauncher.doRestart(AndroidLauncher.getInstance());
			} else {
				AndroidLauncher.getInstance().handlePing(j);
			}
			if (AndroidLauncher.doDebug) {
				Log.i("Urland", "Ping finished");
			}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
			// The raw reply is logged in slices of 500 characters. A 1200-character reply gives i
			// = 0, 1 and 2, covering 0–500, 500–1000 and 1000–1200. An exact multiple such as 1000
			// adds a final empty slice.
			for (int i = 0; i <= result.length() / 500; i++) {
				Log.w("Urland", "Erronous json string: "
						+ result.substring(i * 500,Math.min(result.length(), i * 500 + 500)));
			}
		}
	}

}
