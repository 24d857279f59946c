/*
 * Extends an alliance buff through allianceinfo.php with action "extend", blocking the activity
 * meanwhile. Any status other than "success", or an unparseable reply, goes through the overridden
 * error(). That method runs the base error handling and then shows an "upgrade not successful"
 * toast.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class AllianceExtend extends SecureBaseCommunication {

	public static AllianceExtend createRequest(AllianceActivity c, Long serverId, Long alliance, Long buff, Runnable runnable) {
		Map<String, String> params = createParams("server", serverId.toString(), "alliance", alliance.toString(), "buff", buff.toString(), "action",
				"extend");
		AllianceExtend r = new AllianceExtend(c, params, runnable);
		return r;
	}

	@Override
	protected void success() {
		try {
			JSONObject o = new JSONObject(result);
			if (o.optString("status", "").equals("success")) {
				// Returning early is the only path that avoids the error() call below.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		error();
	}

	public AllianceExtend(Activity c, Map<String, String> params, Runnable runnable) {
		super("allianceinfo.php", params, runnable);
		setBlocking(c);
	}

	@Override
	public void error() {
		super.error();
		CustomToast.showToast((Activity) context, context.getString(R.string.upgradeNotSuccessful));
	}
}
