/*
 * Starts a research in a city through research.php, sending housingType as the research type. On
 * success the returned city data is stored; on a refusal an info dialog is shown.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResearchRequest extends SecureBaseCommunication {

	public static ResearchRequest createRequest(Integer city, Long server, Long housingType, Runnable onFinish) {
		ResearchRequest request = new ResearchRequest(createParams("server", server.toString(),
				"city", city.toString(), "researchType", housingType.toString()), onFinish);
		return request;
	}

	public ResearchRequest(Map<String, String> params, Runnable onFinish) {
		super("research.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optString("status", "").equals("success")) {
				final JSONObject data = json.getJSONObject("data");
				// The data object is captured as final and handed to the launcher's storeCityData
				// on the city view's UI thread.
				CityViewActivity.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AndroidLauncher.getInstance().storeCityData(data);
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
	 * Shows the "cannot research" info dialog, posted to the city view's UI thread.
	 */
	protected void buildError(){
		CityViewActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				InfoDialog.show(CityViewActivity.getInstance(), R.string.canNotResearch);
			}
		});
	}

}
