/*
 * Asks unlinkwear.php to detach a wear item from a link place, blocking the LinkActivity
 * meanwhile. Unlike its sibling requests, this one treats status "OK" as success. Any other
 * status, or a reply that fails to parse, shows a network-error toast and calls error().
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.LinkActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class UnlinkWear extends SecureBaseCommunication {
	public UnlinkWear(LinkActivity act, Map<String, String> params,
			Runnable onFinish) {
		super("unlinkwear.php", params, onFinish);
		setBlocking(act);
	}

	public static UnlinkWear createRequest(LinkActivity act, Long serverId,
			Long wearId, Integer linkPlace, Runnable onFinish) {
		UnlinkWear request = new UnlinkWear(act, createParams("server", serverId.toString(), "wear", wearId.toString(), "linkPlace", linkPlace.toString()), onFinish);
		return request;
	}
	
	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
			if(res.optString("status", "").equals("OK")) {
				doFinish = true;
			} else {
				doFinish = false;
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
			doFinish = false;
		}
		// Both the non-OK branch and the catch leave doFinish false, so either path reaches the
		// toast and error().
		if(doFinish == false) {
			CustomToast.showToast((Activity)getContext(), getContext().getString(R.string.networkError));
			error();
		}
	}

	
	
}
