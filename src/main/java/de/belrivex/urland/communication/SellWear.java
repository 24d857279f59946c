/*
 * Sells one wearable through sellWear.php on the launcher's current server, blocking the given
 * activity. On failure it shows a toast.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellWear extends SecureBaseCommunication {

	public static SellWear createRequest(Activity ctx, Long serverId,
			WearableInventory sellwear, Runnable onFail) {
		SellWear request = new SellWear(ctx,
				createParams("wear", Long.toString(sellwear.getId()), "server",
						Long.toString(AndroidLauncher.getInstance()
								.getServerId())), onFail);
		return request;
	}

	public SellWear(Activity ctx, Map<String, String> params, Runnable onFail) {
		super("sellWear.php", params, onFail);
		setBlocking(ctx);
	}

	@Override
	protected void success() {
		try {
			// On success it returns at once. Every other path clears doFinish, so the block below
			// shows the network error toast and calls error().
			if (new JSONObject(result).optString("status", "").equals(
					"success")) {
				return;
			}
			doFinish = false;
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			doFinish = false;
		}
		if (!doFinish) {
			CustomToast.showToast((Activity) getContext(),
					getContext().getString(R.string.networkError));
			error();
		}
	}
}
