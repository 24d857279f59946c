/*
 * Spends an amount of an XP item on a hero in a city through cityTeacher.php, sending action
 * "usexp" and blocking the activity. A "success" status shows a confirmation toast on the UI
 * thread; any other status calls error(). Exceptions are logged as warnings and do not touch
 * doFinish.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.CityTeacher;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class UseXPOnHero extends SecureBaseCommunication {
	/**
	 * Kept so success() can post to the activity's UI thread and read its strings.
	 */
	private final Activity act;
	
	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
			CityTeacher hero = new CityTeacher();
			if(res.optString("status", "").equals("success")) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CustomToast.showToast(act, act.getString(R.string.xpHeroSuccess));
					}
				});
			} else {
				error();
			}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
		}
	}

	public static UseXPOnHero createRequest(Activity act, Long server, Long cityId,
			Long hero, Integer lAmount, Long item, Runnable onFinish) {
		UseXPOnHero request;
		request = new UseXPOnHero(act, createParams("server", server.toString(), "city", cityId.toString(), 
				"hero", hero.toString(), "amount", lAmount.toString(), "item", item.toString(), "action", "usexp"), onFinish);
		return request;
	}
	
	public UseXPOnHero(Activity act, Map<String, String> params, Runnable onFinish) {
		super("cityTeacher.php", params, onFinish);
		setBlocking(act);
		// Assigned after setBlocking; only success() reads it, after the request has run.
		this.act = act;
	}

}
