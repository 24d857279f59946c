/*
 * Changes the player name through changeName.php; on status OK the name is stored in the launcher
 * and settings are saved, otherwise error toasts are shown and onFinish is suppressed.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeName extends SecureBaseCommunication {

	private String name;
	Activity ctx;

	public static ChangeName createRequest(Activity c, String name, Runnable onFinish) {
		ChangeName r = new ChangeName(c, createParams("name", name, "server",
				Long.toString(AndroidLauncher.getInstance().getServerId())),
				onFinish);
		// Kept so success() can store the name without reading it back from params.
		r.name = name;
		return r;
	}

	public ChangeName(Activity c, Map<String, String> params, Runnable onFinish) {
		super("changeName.php", params, onFinish);
		ctx = c;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("status", "").equals("OK")) {
				AndroidLauncher.getInstance().setUsername(name);
				AndroidLauncher.getInstance().saveSettings();
				return;
			}
			doFinish = false;
			CustomToast.showToast(ctx, ctx.getString(R.string.cityNameError));
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
		}
		// Reached on a non-OK status and on unparsable JSON; error() clears doFinish as well.
		doFinish = false;
		CustomToast.showToast(ctx, ctx.getString(R.string.nameChangeError));
		error();
	}

}
