/*
 * Accepts a market offer for a city through market.php. On "success" it refreshes the offer list
 * on the BuildActivity, asks the city view for an immediate ping and shows a confirmation toast.
 * Every other outcome, including a bad JSON body, falls through to an error toast.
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

public class AcceptTradeOffer extends SecureBaseCommunication {

	public static AcceptTradeOffer createRequest(Long serverId, BuildActivity a, Long cityId, Long offerId) {
		AcceptTradeOffer r = new AcceptTradeOffer(a, createParams("server", serverId.toString(), "cityid", cityId.toString(), "action", "accept", "oid",
				offerId.toString()), null);
		return r;
	}

	public AcceptTradeOffer(Activity a, Map<String, String> params, Runnable runnable) {
		super("market.php", params, runnable);
		setBlocking(a);
	}

	@Override
	protected void success() {
		try {
			JSONObject o = new JSONObject(result);
			// getContext() is cast to BuildActivity, so the activity given must be one;
			// createRequest enforces this by its parameter type, while the public constructor
			// accepts any Activity.
			if (o.optString("status", "").equals("success")) {
				((BuildActivity) getContext()).searchOffers();
				CityViewActivity.getInstance().immediatePing();
				CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.offerAccepted));
				// Returning here skips the error toast below, which is the shared failure path.
				return;
			}
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}
		CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.acceptOfferError));
	}
}
