/*
 * Spends an inventory item to speed up a research, build or other action via boost.php, and shows
 * a toast when the server does not answer with status success.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionBuild;
import de.belrivex.urland.pojo.ActionResearch;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class BoostRequest extends SecureBaseCommunication {

	public static BoostRequest createRequest(Action action, InventoryItem item,
			Runnable onFinish) {
		BoostRequest r;
		// The action parameter tags the id by its type: research id 42 is sent as R42, a build as
		// B42, and anything else as the bare 42.
		if (action instanceof ActionResearch) {
			r = new BoostRequest(createParams("server", Long
					.toString(AndroidLauncher.getInstance().getServerId()),
					"itemId", Long.toString(item.getId()), "action", "R"
							+ Long.toString(action.getId())), onFinish);
		} else if (action instanceof ActionBuild) {
			r = new BoostRequest(createParams("server", Long
					.toString(AndroidLauncher.getInstance().getServerId()),
					"itemId", Long.toString(item.getId()), "action", "B"
							+ Long.toString(action.getId())), onFinish);
		} else {
			r = new BoostRequest(createParams("server", Long
					.toString(AndroidLauncher.getInstance().getServerId()),
					"itemId", Long.toString(item.getId()), "action", Long
							.toString(action.getId())), onFinish);
		}
		return r;
	}



	public BoostRequest(Map<String, String> params, Runnable onFinish) {
		super("boost.php", params, onFinish);
	}

	@Override
	protected void success() {
		// A success status returns with doFinish still set, so onFinish runs; any other status or
		// an unparsable reply suppresses onFinish, and a wrong status also shows the boost error.
		try {
			JSONObject j = new JSONObject(result);
			if ("success".equals(j.optString("status")))
				return;
			buildError();
			doFinish = false;
		} catch (Exception e) {
			e.printStackTrace();
			doFinish = false;
		}

	}

	/**
	 * Takes both the toast context and the message string from the city view's current instance.
	 */
	protected void buildError() {
		CustomToast.showToast(CityViewActivity.getInstance(),
				CityViewActivity.getInstance().getString(R.string.boostError));
	}

}
