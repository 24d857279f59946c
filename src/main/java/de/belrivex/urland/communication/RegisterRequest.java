/*
 * Creates a new account at register.php under a generated username. On success it stores the
 * username that was sent and the password the server returned in the launcher, then saves the
 * settings. It extends the plain base class, so no session key is added.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseCommunication {

	public static RegisterRequest createRequest(Runnable onFinish) {
		RegisterRequest request = new RegisterRequest(createParams("username", createUsername()), onFinish);
		return request;
	}

	public RegisterRequest(Map<String, String> parameters, Runnable onFinish) {
		super("register.php", parameters, onFinish);
	}

	@Override
	protected void success() {
		try {
			JSONObject json = new JSONObject(result);
			if (json.optString("status", "").equals("success")) {
				AndroidLauncher.getInstance().setUsername(
						getParams().get("username"));
				AndroidLauncher.getInstance().setPassword(
						json.getString("pass"));
				AndroidLauncher.getInstance().saveSettings();
			} else {
				// Retry with a freshly generated username
				CommFactory.register(onFinish);
				onFinish = null;
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			doFinish = false;
			error();
		}

	}
	
	/**
	 * The name is "NewUser-" plus the current epoch milliseconds in lowercase hex; for example,
	 * 255 ms gives "NewUser-ff".
	 */
	protected static String createUsername(){
		return "NewUser-" + Long.toHexString(System.currentTimeMillis());
	}

}
