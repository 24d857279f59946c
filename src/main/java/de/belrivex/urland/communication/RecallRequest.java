/*
 * Asks recall.php to recall one troop action, identified by the action's id. The server id comes
 * from the launcher, not from the caller.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class RecallRequest extends SecureBaseCommunication {
	public static RecallRequest createRequest(ActionTroop actionTroop,
			Runnable onFinish) {
		RecallRequest request = new RecallRequest(createParams("server",
				Long.toString(AndroidLauncher.getInstance().getServerId()),
				"action", Long.toString(actionTroop.getId())), onFinish);
		return request;
	}

	public RecallRequest(Map<String, String> params, Runnable onFinish) {
		super("recall.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			// optString without a default yields an empty string for a missing status. So a
			// missing or different status shows the recall error toast and clears doFinish, while
			// unparsable JSON clears doFinish without a toast.
			if (!"success".equals(new JSONObject(result).optString("status"))) {
				buildError();
				doFinish = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			doFinish = false;
		}
	}

	protected void buildError() {
		CustomToast.showToast(CityViewActivity.getInstance(),
				CityViewActivity.getInstance().getString(R.string.recallError));
	}
}
