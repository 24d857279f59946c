/*
 * Asks rematWear.php to apply an inventory item to a wearable. On success it copies the wearable's
 * eight new stat values from the response onto the local object and resets its enforced value to
 * 0.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RematWear extends SecureBaseCommunication {
	/**
	 * Set only by createRequest after construction, and written to by success().
	 */
	private WearableInventory wear;
	private final Runnable onSuccess;

	public static RematWear createRequest(Activity ctx, Long serverId,
			InventoryItem item, WearableInventory wear,
			Runnable onSuccess) {
		RematWear request = new RematWear(ctx, createParams("item",
				Long.toString(item.getId()), "wear",
				Long.toString(wear.getId()), "server",
				serverId.toString()), onSuccess);
		request.wear = wear;
		return request;
	}

	public RematWear(Activity ctx, Map<String, String> params,
			Runnable onSuccess) {
		// No finish callback is given to the parent. The caller's runnable is held in onSuccess
		// and is installed as onFinish only when the server reports success.
		super("rematWear.php", params, null);
		setBlocking(ctx);
		this.onSuccess = onSuccess;
	}

	@Override
	protected void success() {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optString("status", "").equals("success")) {
				onFinish = onSuccess;
				doFinish = true;
				// If a key is missing, the call throws after the earlier setters have already run,
				// so wear can be partly updated before the failure path.
				JSONObject d = json.getJSONObject("data");
				wear.setCarry(d.getInt("carry"));
				wear.setDex(d.getInt("dex"));
				wear.setLife(d.getInt("life"));
				wear.setStr(d.getInt("str"));
				wear.setSpeed(d.getInt("speed"));
				wear.setRec(d.getInt("rec"));
				wear.setTroops(d.getInt("troops"));
				wear.setMulti(d.getInt("multi"));
				wear.setEnforced(0);
			} else {
				doFinish = false;
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			doFinish = false;
		}
		// Every failure path shows the network error toast and then calls error().
		if (!doFinish) {
			CustomToast.showToast((Activity) getContext(),
					getContext().getString(R.string.networkError));
			error();
		}
	}

}
