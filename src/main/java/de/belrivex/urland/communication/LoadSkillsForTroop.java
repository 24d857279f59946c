/*
 * Asks cityTeacher.php, with action troopskills, for the skills of one hero while blocking the
 * build activity. Each "data" entry becomes a LearntSkill: its type is loaded from the world by
 * "id" and its level comes from "lvl". The list is written into the dialog's skills field.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.CityTeacher;
import de.belrivex.urland.pojo.LearntSkill;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.dialogs.TeachTroopDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadSkillsForTroop extends SecureBaseCommunication {

	/**
	 * The runnable is the finish callback: the dialog shows the loaded skills then.
	 */
	public static LoadSkillsForTroop createRequest(BuildActivity act, TeachTroopDialog ttd, Long serverId,
			Long troopid, Runnable runnable) {

		LoadSkillsForTroop r = new LoadSkillsForTroop(act, ttd, //
				createParams("server", serverId.toString(), "hero", troopid.toString(), "action", "troopskills"),
				//
				runnable);

		return r;
	}

	/**
	 * Dialog whose skills field this request replaces on success.
	 */
	private final TeachTroopDialog ttd;

	public LoadSkillsForTroop(BuildActivity act, TeachTroopDialog ttd, Map<String, String> params, Runnable o) {
		super("cityTeacher.php", params, o);
		setBlocking(act);
		this.ttd = ttd;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);

			CityTeacher teacher = new CityTeacher();
			if (j.has("data")) {
				JSONArray arr = j.getJSONArray("data");
				List<LearntSkill> list = new LinkedList<LearntSkill>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jo = arr.getJSONObject(i);
					LearntSkill ls = new LearntSkill();
					ls.skill = AndroidLauncher.getInstance().getWorld().loadSkillType(jo.getLong("id"));
					ls.level = jo.getInt("lvl");
					list.add(ls);
				}
				// The field is assigned only after the loop completes. A missing "data" key or a
				// failure on any entry leaves the dialog's previous list in place.
				ttd.skills = list;
			}
		} catch (Exception e) {
			// Parse errors are only logged as warnings; the finish runnable is not affected here.
			Log.w("Urland", e.getMessage(), e);
		}
	}
}
