/*
 * Places a building of a given housing type at a position in a city through build.php, blocking
 * the city view with a progress dialog while it runs. On success the returned city data is stored
 * and build states are rechecked on the UI thread. Otherwise an info dialog is shown and an
 * immediate ping is requested.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONObject;

public class BuildRequest extends SecureBaseCommunication {

	public static BuildRequest createRequest(Integer city, Long serverId,
			Integer position, Long housingType, Runnable onFinish) {
		final BuildRequest r = new BuildRequest(createParams("server",
				serverId.toString(), "city", city.toString(), "position",
				position.toString(), "housingType", housingType.toString()),
				onFinish);
		return r;
	}

	public BuildRequest(Map<String, String> params, Runnable onFinish) {
		super("build.php", params, onFinish);
		setBlocking(CityViewActivity.getInstance());
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			// Success returns before the ping at the end, so the ping only follows a rejected
			// build or a reply that fails to parse; a parse failure leaves doFinish set.
			if (j.optString("status", "").equals("success")) {
			final	JSONObject data = j.getJSONObject("data");
				CityViewActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AndroidLauncher.getInstance().storeCityData(data);
						CityViewActivity.getInstance().checkBuildStates(1);
					}
				});
				return;
			}
			buildError();
			doFinish = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		CityViewActivity.getInstance().immediatePing();
	}

	protected void buildError() {
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoDialog.show(CityViewActivity.getInstance(),
						R.string.canNotBuild);
				CityViewActivity.getInstance().immediatePing();
			}
		});
	}

}
