/*
 * Asks changecitypos.php to move the current city without sending a position, then reads the new
 * coordinates from the reply's x and y. On OK the player is reloaded, the coordinates are written
 * to the singleton's city, and the city view's texts are refreshed. Any other status shows a
 * position error toast on the given activity.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCityPos extends SecureBaseCommunication {

	private Activity a;

	public static ChangeCityPos createRequest(Activity a, int id) {
		ChangeCityPos r = new ChangeCityPos(createParams("server",
				Long.toString(AndroidLauncher.getInstance().getServerId()),
				"city", Long.toString(AndroidLauncher.getInstance()
						.getCurrentCity().getId())), null);
		r.a = a;
		return r;
	}

	public ChangeCityPos(Map<String, String> params, Runnable onFinish) {
		super("changecitypos.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.getString("status").equals("OK")) {
			// Final copy so the reload callback can read x and y after success() has returned.
			final JSONObject finalJ = j;
				CommFactory.loadPlayer(null, new Runnable() {
					@Override
					public void run() {
						try {
							UrlandSingleton.getInstance().getCity()
									.setPositionX(finalJ.getInt("x"));
							UrlandSingleton.getInstance().getCity()
									.setPositionY(finalJ.getInt("y"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CityViewActivity.getInstance().runOnUiThread(
								new Runnable() {
									public void run() {
										CityViewActivity.getInstance()
												.updateTexts();
									}
								});
					}
				}, AndroidLauncher.getInstance().getServerId());

			} else {
				doFinish = false;
				a.runOnUiThread(new Runnable() {

					public void run() {
						CustomToast.showToast(a, a.getString(R.string.cityPosError));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
