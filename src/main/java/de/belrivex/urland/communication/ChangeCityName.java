/*
 * Renames the launcher's current city through changecityname.php. On status OK the player is
 * reloaded. In that reload's callback the new name is set on the singleton's city, and the city
 * view's texts are refreshed on the UI thread. Other statuses trigger nothing beyond the base
 * class handling.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.view.CityViewActivity;

import java.util.Map;

import org.json.JSONObject;

public class ChangeCityName extends SecureBaseCommunication {

	/**
	 * Kept from createRequest because success() only sees the response, not the parameters.
	 */
	private String newName;

	public static ChangeCityName createRequest(Activity a, int id,
			String s, Runnable onFinish) {
		Log.i("Urland", "New city name:" + s);
		ChangeCityName r = new ChangeCityName(createParams("server",
				Long.toString(AndroidLauncher.getInstance().getServerId()),
				"city", Long.toString(AndroidLauncher.getInstance()
						.getCurrentCity().getId()), "name", s), onFinish);
		r.newName = s;
		return r;
	}

	public ChangeCityName(Map<String, String> params, Runnable onFinish) {
		super("changecityname.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			// Checks for OK rather than success, unlike the build and shop requests.
			if (j.getString("status").equals("OK")) {
				CommFactory.loadPlayer(null, new Runnable() {
					@Override
					public void run() {
						UrlandSingleton.getInstance().getCity()
								.setName(newName);
						CityViewActivity.getInstance().runOnUiThread(
								new Runnable() {
									public void run() {
										CityViewActivity.getInstance()
												.updateTexts();
									}
								});
					}
				}, AndroidLauncher.getInstance().getServerId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
