/*
 * Requests an upgrade of the building at a city position to a housing type through upgrade.php,
 * blocking the activity. On "success" the returned city data is stored and the build states are
 * rechecked, both on the city view's UI thread. Any other status shows a can't-build dialog, and a
 * parse error only prints a stack trace.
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

public class UpgradeRequest extends SecureBaseCommunication {
	public UpgradeRequest(Activity activity, Map<String, String> params, Runnable onFinish) {
		super("upgrade.php", params, onFinish);
		setBlocking(activity);
	}

	public static UpgradeRequest createRequest(Activity activity, Integer cityId, 
			Long serverId, Integer pos, Long type, Runnable onFinish) {
		UpgradeRequest request;
		request = new UpgradeRequest(activity, createParams("server", serverId.toString(), "city", cityId.toString(), "position", pos.toString(), "housingType", type.toString()), onFinish);
		return request;
	}

	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
			if(res.optString("status", "").equals("success")) {
				// Declared final so the UI-thread Runnable can capture it.
				final JSONObject data = res.getJSONObject("data");
				CityViewActivity.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Storing comes before the check, so checkBuildStates sees the new city
						// data.
						AndroidLauncher.getInstance().storeCityData(data);
						CityViewActivity.getInstance().checkBuildStates(1);
					}
				});
			} else {
				buildError();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Protected, so a subclass can replace the failure dialog; it posts to the UI thread because
	 * success() may run elsewhere.
	 */
	protected void buildError() {
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				InfoDialog.show(CityViewActivity.getInstance(), R.string.canNotBuild);
			}
		});
	}
}
