/*
 * Posts a new market offer to market.php with action "add" for the current city, blocking the
 * BuildActivity that started it. On a "success" status it reloads that activity's own offers and
 * pings the city view. Otherwise it shows an error toast, and this method never changes doFinish.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class CreateTradeOffer extends SecureBaseCommunication {

    public static CreateTradeOffer createRequest(Long serverId, BuildActivity a, MarketOffer offer) {
        // An offer without an item sends an empty "oi" or "wi" value, while the amounts and
        // resource names are sent in every case. The city id comes from UrlandSingleton.
        CreateTradeOffer r = new CreateTradeOffer(a, SecureBaseCommunication.createParams("server", serverId.toString(),
                "cityid", Long.toString(UrlandSingleton.getInstance().getCity().getId()), "action", "add",
                "oi", offer.getOfferItem() == null ? "" : Long.toString(offer.getOfferItemId()), "oa", Long.toString(offer.getOfferAmount()),
                "or", offer.getOfferResource(), "wi", offer.getWantItem() == null ? "" : Long.toString(offer.getWantItemId()), "wa", Long.toString(offer.getWantAmount()),
                "wr", offer.getWantResource()), null);
        return r;
    }

    public CreateTradeOffer(Activity a, Map<String, String> params, Runnable runnable) {
        super("market.php", params, runnable);
        setBlocking(a);
    }

    @Override
    protected void success() {
        try {
            final JSONObject j = new JSONObject(result);
            if (j.optString("status", "").equals("success")) {

                ((BuildActivity) getContext()).loadOwnOffers();

                CityViewActivity.getInstance().immediatePing();
                return;
            }
        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
        }

        // Reached on any status other than "success", or on an exception, including one thrown by
        // loadOwnOffers or by the ping after a successful reply.
        CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.createOfferError));
    }
}
