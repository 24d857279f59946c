/*
 * Loads an alliance's buff levels from allianceinfo.php with action "buffs" and writes them into
 * the requesting AllianceActivity. Each entry in the reply's "data" array is compared against the
 * launcher's allianceBuffs catalogue. Each catalogue buff that matches has its level set on the
 * activity through its id.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.AllianceBuff;
import de.belrivex.urland.view.AllianceActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllianceBuffs extends SecureBaseCommunication {

	public static AllianceBuffs createRequest(AllianceActivity c, Long serverId, Long alliance, Runnable runnable) {
		Map<String, String> params = createParams("server", serverId.toString(), "alliance", alliance.toString(), "action", "buffs");
		AllianceBuffs r = new AllianceBuffs(c, params, runnable);
		return r;
	}

	public AllianceBuffs(Activity c, Map<String, String> params, Runnable runnable) {
		super("allianceinfo.php", params, runnable);
		setBlocking(c);
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (doLog) {
				Log.i("Urland", "Received buffs for " + params.get("alliance") + ":" + result);
			}
			// Without a "data" key nothing is updated and no error is raised.
			if (j.has("data")) {
				JSONArray arr = j.optJSONArray("data");
				AllianceActivity aa = (AllianceActivity) getContext();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jo = arr.getJSONObject(i);
					String buff = jo.getString("buff");
					Integer lvl = jo.getInt("lvl");
					Integer percent = jo.getInt("percent");

					// a buff is identified by its name together with its percentage
					for (AllianceBuff ab : AndroidLauncher.getInstance().allianceBuffs) {
						// A reply entry that matches no catalogue entry is skipped. If several
						// entries match, each receives the same level.
						if (ab.getBuff().equals(buff) && ab.getPercent() == percent.intValue()) {
							aa.setBuffLevel(ab.getId(), lvl);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, and levels already set stay in place.
			e.printStackTrace();
		}
	}
}
