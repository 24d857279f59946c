/*
 * Loads the pending applications to one alliance from alap.php and builds AllianceApplication
 * objects from the data array. It publishes them through ApplicationsDialog's static setList. It
 * checks a status field, and both a non-success status and any JSON failure go to the inherited
 * error handler.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.AllianceApplication;
import de.belrivex.urland.view.dialogs.ApplicationsDialog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadApplications extends SecureBaseCommunication {

	
	/**
	 * Both boxed ids are converted with toString, so neither may be null.
	 */
	public static LoadApplications createRequest(  
            final Long serverId, final Integer allianceId, final Runnable onFinish ) {
		LoadApplications r = new LoadApplications(
                createParams("server",
                        serverId.toString(),
                        "alliance",
                        allianceId.toString()),
             onFinish);
		return r;
	}
	
	public LoadApplications(Map<String, String> params, Runnable onFinish) {
		super("alap.php", params, onFinish);
	}

	@Override
	protected void success() {
		// There is no empty-result check here. An empty string makes the JSONObject constructor
		// throw JSONException, which ends in error().
		try {
			JSONObject j = new JSONObject(result);
			if ( j.optString("status", "").equals("success")) {
				JSONArray arr = j.getJSONArray("data");
				List<AllianceApplication> list = new LinkedList<AllianceApplication>();
				for (int i=0;i<arr.length();i++) {
					JSONObject o = arr.getJSONObject(i);
					AllianceApplication application = new AllianceApplication();
					application.setPlayerLevel(o.getInt("l"));
					application.setPlayerName(o.getString("t"));
					application.setRace(o.getInt("r"));
					application.setId(o.getLong("id"));
					// date is read as a long, and the Date constructor treats it as milliseconds
					// since the epoch.
					application.setSendDate(new Date(o.getLong("date")));
					list.add(application);
				}
				ApplicationsDialog.setList(list);
			} else {
                error();
            }
        } catch (JSONException e) {
            Log.e("Urland", e.getMessage(), e);
            error();
        }
    }



}
