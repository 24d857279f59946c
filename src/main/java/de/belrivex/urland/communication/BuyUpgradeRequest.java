/*
 * Buys an upgrade for a building position in a city via buyupgrade.php, blocking the passed
 * activity meanwhile. Once the reply parses, the player is reloaded whatever the status. A success
 * stores the returned city data and rechecks build states on the UI thread, and any other status
 * shows the cannot-build dialog.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyUpgradeRequest extends SecureBaseCommunication {

	public BuyUpgradeRequest(Activity a, Map<String, String> params,
			Runnable onFinish) {
		super("buyupgrade.php", params, onFinish);
		setBlocking(a);
	}

	public static BuyUpgradeRequest createRequest(Activity a, Integer city,
			Long serverId, Integer position, Long housingType, Runnable onFinish) {
		final BuyUpgradeRequest r = new BuyUpgradeRequest(a, createParams(
				"server", serverId.toString(), "city", city.toString(),
				"position", position.toString(), "housingType",
				housingType.toString()), onFinish);
		return r;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			// Issued before the status check, so the player reload follows failed purchases too.
			CommFactory.loadPlayer(null, null, AndroidLauncher.getInstance()
					.getServerId());
			if (j.optString("status", "").equals("success")) {
				final JSONObject data = j.getJSONObject("data");
				CityViewActivity.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AndroidLauncher.getInstance().storeCityData(data);
						CityViewActivity.getInstance().checkBuildStates(1);
					}
				});
			} else {
				buildError();
			}

		} catch (JSONException e) {
			// Only JSON errors are caught here, and doFinish is not cleared in this method, so
			// onFinish runs after a failed status as well.
			e.printStackTrace();
		}
	}

	protected void buildError() {
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoDialog.show(CityViewActivity.getInstance(),
						R.string.canNotBuild);
			}
		});
	}

}
