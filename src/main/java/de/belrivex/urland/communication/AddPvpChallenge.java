/*
 * Issues an arena challenge to an opponent with three candidate dates through arena.php with
 * action "create". A status other than "OK" shows a "could not challenge" toast, and error() is
 * not called.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class AddPvpChallenge extends SecureBaseCommunication {

	public static AddPvpChallenge createRequest(Activity a, Long serverId, String opponent, Date date1, Date date2, Date date3, Runnable runnable) {
		// Each date is sent as its millisecond count from getTime() written as a decimal string,
		// so a Date of 1000 ms becomes "1000".
		AddPvpChallenge r = new AddPvpChallenge(a, createParams("server", serverId.toString(), "action", "create", "opponent", opponent, "date1", Long
				.toString(date1.getTime()), "date2", Long.toString(date2.getTime()), "date3", Long.toString(date3.getTime())), runnable);
		return r;
	}

	public AddPvpChallenge(Activity a, Map<String, String> params, Runnable runnable) {
		super("arena.php", params, runnable);
		setBlocking(a);
	}

	@Override
	protected void success() {
		try {
			JSONObject o = new JSONObject(result);
			if (!o.has("status") || !o.optString("status").equals("OK")) {
				CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.couldNotChallenge));
			}
		} catch (Exception e) {
			// An unparseable reply is only logged with its raw body, and no toast is shown.
			Log.w("Urland", result, e);
		}
	}

}
