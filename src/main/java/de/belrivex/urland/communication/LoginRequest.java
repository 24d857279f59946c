/*
 * Logs in with the username and an MD5 challenge built from the password. On a "success" status it
 * copies the session key, email, username, password and player id into the launcher and saves its
 * settings. Any other status, or a reply that fails to parse, goes to error. error shows a message
 * dialog whose callback restarts the app through doRestart. Request logging is switched off in the
 * constructor.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import com.android.util.MD5Util;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseCommunication {

	private String username;
	private String password;

	private String errorMessage;

	/**
	 * The challenge is the MD5 of the millisecond timestamp text followed by the password. For
	 * example, timestamp 1000 and password "abc" hash the string "1000abc". The timestamp and the
	 * launcher's version are sent alongside it.
	 */
	public static LoginRequest createRequest(String username, String password,
			Runnable onFinish) {
		Long timestamp = System.currentTimeMillis();
		String challenge = MD5Util.createMD5(timestamp.toString() + password);
		Integer version = AndroidLauncher.getInstance().getVersion();

		LoginRequest result = new LoginRequest(createParams("username",
				username, "challenge", challenge, "timestamp",
				timestamp.toString(), "version", version.toString()), onFinish);
		// Username and password are held on the instance so that success can store them once the
		// server reports success.
		result.username = username;
		result.password = password;
		return result;
	}

	public LoginRequest(Map<String, String> params, Runnable onFinish) {
		super("login.php", params, onFinish);
		this.doLog = false;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			if (j.optString("status", "").equals("success")) {
				AndroidLauncher.getInstance().setSessionKey(
						j.getString("sessionkey"));
				AndroidLauncher.getInstance().setEmail(j.getString("email"));
				AndroidLauncher.getInstance().setUsername(username);
				AndroidLauncher.getInstance().setPassword(password);

				AndroidLauncher.getInstance().setPlayerId(j.getLong("id"));
				AndroidLauncher.getInstance().saveSettings();
			} else {
				Log.e("Urland", "Could not log in with found credentials");
				// Clearing onFinish drops the caller's follow-up for a rejected login before error
				// runs.
				onFinish = null;
				if (j.has("detail")) {
					// The server's "detail" text, when present, becomes the dialog message.
					errorMessage = j.optString("detail");
				}
				error();
			}
		} catch (JSONException e) {
			Log.e("Urland", e.getMessage(), e);
			errorMessage = e.getMessage();
			error();
		}
	}

	@Override
	public void error() {
		super.error();
		// A null or empty message falls back to a generic network-error text. This covers failures
		// where no detail or exception message was recorded.
		if (errorMessage == null || "".equals(errorMessage)) {
			errorMessage = "Network error, please try again";
		}
		AndroidLauncher.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InfoDialog.show(AndroidLauncher.getInstance(), errorMessage,
						new Runnable() {

							@Override
							public void run() {
								AndroidLauncher.doRestart(AndroidLauncher
										.getInstance());
							}
						});
			}
		});
	}

}
