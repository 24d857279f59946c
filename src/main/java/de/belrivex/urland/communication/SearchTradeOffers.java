/*
 * Loads one page of market offers from market.php with the action "search". It turns each entry
 * into a MarketOffer and hands the list to the BuildActivity that started the request.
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

public class SearchTradeOffers extends SecureBaseCommunication {

	public static SearchTradeOffers createRequest(Long serverId,
			BuildActivity activity, Integer page) {
		SearchTradeOffers so = new SearchTradeOffers(activity, createParams(
				"server", serverId.toString(), "page", page.toString(),
				"action", "search"), null);
		return so;
	}

	public SearchTradeOffers(Activity activity, Map<String, String> params,
			Runnable onFinish) {
		super("market.php", params, onFinish);
		setBlocking(activity);
	}

	@Override
	protected void success() {
		try {
			JSONObject json = new JSONObject(result);
			List<MarketOffer> myOffers = new LinkedList<MarketOffer>();
			// Without a data array, an empty list is still passed to updateGlobalOffers.
			if (json.has("data")) {
				JSONArray j = json.getJSONArray("data");
				for (int i = 0; i < j.length(); i++) {
					MarketOffer f = new MarketOffer();
					JSONObject o = j.getJSONObject(i);
					// oa, id and wa are required: if any is missing, the exception is logged and
					// no list is delivered. Item ids oi and wi default to 0, and an item is loaded
					// only for an id above 0. For {"id":7,"oa":5,"wa":3,"wi":12}, the offer item
					// stays unset, while item 12 is loaded as the wanted item.
					f.setOfferAmount(o.getLong("oa"));
					f.setOfferId(o.getLong("id"));
					f.setOfferItemId(o.optLong("oi", 0L));
					if (f.getOfferItemId() > 0) {
						f.setOfferItem(AndroidLauncher.getInstance().loadItem(
								f.getOfferItemId()));
					}
					f.setOfferResource(o.optString("or", ""));
					f.setWantAmount(o.getLong("wa"));
					f.setWantItemId(o.optLong("wi", 0L));
					if (f.getWantItemId() > 0) {
						f.setWantItem(AndroidLauncher.getInstance().loadItem(
								f.getWantItemId()));
					}
					f.setWantResource(o.optString("wr", ""));
					myOffers.add(f);
				}
			}
			((BuildActivity) getContext()).updateGlobalOffers(myOffers);
		} catch (Exception e) {
			Log.e("Urland", e.getMessage(), e);
		}
	}

}
