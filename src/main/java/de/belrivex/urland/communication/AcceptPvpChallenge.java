/*
 * Accepts an arena challenge by posting the challenge id and the chosen time with action "accept"
 * to arena.php, blocking the caller's activity meanwhile. Only a status of "OK" counts as
 * accepted; otherwise a toast is shown and error() runs.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class AcceptPvpChallenge extends SecureBaseCommunication {

	public static AcceptPvpChallenge createRequest(Activity a, Long serverId, Long id, Long time, Runnable runnable) {
		AcceptPvpChallenge r = new AcceptPvpChallenge(a, createParams("server", serverId.toString(), "action", "accept", "date1", time.toString(),
				"challenge", id.toString()), runnable);
		return r;
	}

	public AcceptPvpChallenge(Activity a, Map<String, String> params, Runnable runnable) {
		super("arena.php", params, runnable);
		setBlocking(a);
		act = a;
	}

	private final Activity act;

	@Override
	protected void success() {
		try {
			JSONObject o = new JSONObject(result);
			if (!o.has("status") || !o.optString("status").equals("OK")) {
				CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.couldNotAcceptChallenge));
				error();
			}
		} catch (Exception e) {
			// A reply that is not valid JSON is only logged with its raw body, with no toast and
			// no error() call.
			Log.w("Urland", result, e);
		}
	}

}
