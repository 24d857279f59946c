/*
 * Asks the market endpoint for the offers of one city and converts each entry into a MarketOffer,
 * then hands the list to the build screen through updateOwnOffers. Each side of an offer carries
 * an amount plus an item id, resolved to an item through the launcher's loadItem, and a resource
 * string.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.view.BuildActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTradeOffers extends SecureBaseCommunication {

	/**
	 * The "action" parameter is fixed to "list".
	 */
	public static LoadTradeOffers createRequest(Long serverId,
			BuildActivity activity, Integer cityid) {
		return new LoadTradeOffers(activity, createParams("server",
				serverId.toString(), "cityid", cityid.toString(), "action",
				"list"), null);
	}

	public LoadTradeOffers(Activity activity, Map<String, String> params,
			Runnable runnable) {
		super("market.php", params, runnable);
		setBlocking(activity);
	}

	@Override
	protected void success() {
		JSONObject j;
		try {
			j = new JSONObject(result);
			// The list is created before the "data" check, so a reply without data still reaches
			// updateOwnOffers, as an empty list.
			List<MarketOffer> list = new LinkedList<MarketOffer>();
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					MarketOffer offer = new MarketOffer();
					JSONObject jo = data.getJSONObject(i);
					offer.setOfferAmount(jo.getLong("oa"));
					offer.setOfferId(jo.getLong("id"));
					// A missing item id becomes 0, and only a positive id triggers a lookup. For
					// example, "oi": 12 loads item 12, while a missing "oi" leaves the offer item
					// unset; the resource string then defaults to empty.
					offer.setOfferItemId(jo.optLong("oi", 0));
					if (offer.getOfferItemId() > 0) {
						offer.setOfferItem(AndroidLauncher.getInstance()
								.loadItem(offer.getOfferItemId()));
					}
					offer.setOfferResource(jo.optString("or", ""));
					offer.setWantAmount(jo.getLong("wa"));
					offer.setWantItemId(jo.optLong("wi", 0));
					if (offer.getWantItemId() > 0) {
						offer.setWantItem(AndroidLauncher.getInstance()
								.loadItem(offer.getWantItemId()));
					}
					offer.setWantResource(jo.optString("wr", ""));
					list.add(offer);
				}
			}
			((BuildActivity) getContext()).updateOwnOffers(list);
		} catch (Exception e) {
			// Any parse failure is logged, and the screen receives no list.
			Log.e("Urland", e.getMessage(), e);
		}
	}

}
