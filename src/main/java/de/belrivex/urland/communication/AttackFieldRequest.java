/*
 * Sends an attack to attack.php. On a "success" status it stores the returned "data" object as
 * city data through AndroidLauncher, on the city view's UI thread. Any other status shows a "can
 * not attack" info dialog, also posted to that thread.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONObject;

public class AttackFieldRequest extends SecureBaseCommunication {

	public AttackFieldRequest(Map<String, String> params, Runnable onFinish) {
		super("attack.php", params, onFinish);
	}

	@Override
	protected void success() {
		final Integer serverId = Integer.parseInt(getParams().get("server"));

		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("status", "").equals("success")) {
				final JSONObject data = j.getJSONObject("data");
				// Both this branch and buildError reach the UI thread through the CityViewActivity
				// instance returned by getInstance().
				CityViewActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AndroidLauncher.getInstance().storeCityData(data);
					}
				});
			} else {
				buildError();
			}
		} catch (Exception e) {
			// A parse error only prints a stack trace, and no dialog is shown.
			e.printStackTrace();
		}
	}

	protected void buildError() {
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InfoDialog.show(CityViewActivity.getInstance(), R.string.canNotAttack);
			}
		});
	}

}
