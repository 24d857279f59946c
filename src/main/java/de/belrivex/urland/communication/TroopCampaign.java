/*
 * Asks campaign.php for the troops of an action troop within a campaign, blocking the given
 * activity while the request runs. When the reply's status is "success", each entry of its data
 * array becomes a TroopAmount, and the finished list is handed to the city view. Any other status
 * clears doFinish, and a reply that fails to parse only prints a stack trace.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.view.CityViewActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TroopCampaign extends SecureBaseCommunication {

	public static TroopCampaign createRequest(Activity activity, Long user,
			ActionTroop at, Campaign campaign, Runnable onFinish) {
		TroopCampaign request;
		
		// The user id goes out under the "server" key, and the fixed "action"="list" selects the
		// listing call.
		request = new TroopCampaign(activity, createParams("server", user.toString(), "atid", Long.toString(at.getId()), "campaign", Long.toString(campaign.getId()), "action", "list"), onFinish);
		
		return request;
	}
	
	public TroopCampaign(Activity activity, Map<String, String> params, Runnable onFinish) {
		super("campaign.php", params, onFinish);
		setBlocking(activity);
	}

	@Override
	protected void success() {
		Integer server = Integer.parseInt(params.get("server"));
		try {
			JSONObject res = new JSONObject(result);
			if(res.optString("status", "").equals("success")) {
				JSONArray data = res.getJSONArray("data");
				List<TroopAmount> troopAmounts = new LinkedList<TroopAmount>();
				// Entry keys map as the code reads them: "a" is the amount, "n" the name, "tt" the
				// troop type and "t" the id passed to the world's findTroop.
				for (int i = 0; i < data.length(); i++) {
					JSONObject jo = data.getJSONObject(i);
					TroopAmount ta = new TroopAmount();
					ta.setAmount(jo.getLong("a"));
					ta.setName(jo.getString("n"));
					ta.setTroopType(jo.getInt("tt"));
					ta.setTroop(AndroidLauncher.getInstance().getWorld().findTroop(jo.getLong("t")));
					troopAmounts.add(ta);
				}
				// The city view gets the list only after every entry parsed; one malformed entry
				// throws into the catch and leaves it unchanged.
				CityViewActivity.getInstance().setCampaignTroops(troopAmounts);
			} else {
				doFinish = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
