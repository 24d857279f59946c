/*
 * Withdraws one market offer through market.php with the action "remove". On success it reloads
 * the own-offer list and asks the city view for an immediate ping.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class RemoveTradeOffer extends SecureBaseCommunication {

	public static RemoveTradeOffer createRequest(Long server, BuildActivity activity,
			Long cityId, Long oid) {
		RemoveTradeOffer req = new RemoveTradeOffer(activity, createParams("server", server.toString(), "cityid", cityId.toString(), "action", "remove", "oid", oid.toString()), null);
		return req;
	}

	public RemoveTradeOffer(Activity activity, Map<String, String> params,
			Runnable onFinish) {
		super("market.php", params, onFinish);
		// The context must be a BuildActivity, because success() casts it back to one to reload
		// the offers.
		setBlocking(activity);
	}

	@Override
	protected void success() {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optString("status","").equals("success")){
				((BuildActivity)getContext()).loadOwnOffers();
				CityViewActivity.getInstance().immediatePing();
				return;
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}
		// Reached for a non-success status and for any exception. Together with the early return,
		// each response ends either in the reload or in this toast.
		CustomToast.showToast((Activity)getContext(), getContext().getString(R.string.removeOfferError));
	}
}
