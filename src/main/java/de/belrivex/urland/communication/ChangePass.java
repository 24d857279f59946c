/*
 * Changes the account password through changePass.php; on status OK the new password is stored in
 * the launcher, settings are saved and a success toast is shown.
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

public class ChangePass extends SecureBaseCommunication {

	private String pass;
	Activity ctx;

	public static ChangePass createRequest(Activity c, String pass, Runnable onFinish) {
		// Only the password is sent, with no server id, unlike most requests here.
		ChangePass r = new ChangePass(c, createParams("pass", pass), onFinish);
		r.pass = pass;
		return r;
	}

	public ChangePass(Activity c, Map<String, String> params, Runnable onFinish) {
		super("changePass.php", params, onFinish);
		ctx = c;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("status", "").equals("OK")) {
				AndroidLauncher.getInstance().setPassword(pass);
				AndroidLauncher.getInstance().saveSettings();
				CustomToast.showToast(ctx, ctx.getString(R.string.pwChangeSuccess));
				return;
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
		}
		// Reached on any other status or on unparsable JSON; shows the failure toast, and error()
		// keeps onFinish from running.
		CustomToast.showToast(ctx, ctx.getString(R.string.pwChangeError));
		error();
	}

}
