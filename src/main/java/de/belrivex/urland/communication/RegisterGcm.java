/*
 * Sends a push registration token to account.php. Unlike most requests in this package, success
 * here means a status of "OK".
 */
package de.belrivex.urland.communication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGcm extends SecureBaseCommunication {

	public static RegisterGcm createRequest(String gcm, Runnable onFinish) {
		RegisterGcm request = new RegisterGcm(createParams("gcm", gcm
				.toString()), onFinish);
		return request;
	}

	public RegisterGcm(Map<String, String> params, Runnable onFinish) {
		super("account.php", params, onFinish);
	}

	@Override
	protected void success() {
		try {
			// A missing status defaults to "error". That value, any other value that is not "OK",
			// and unparsable JSON all clear doFinish.
			if (!new JSONObject(result).optString("status", "error")
					.equals("OK")) {
				doFinish = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			doFinish = false;
		}
	}
}
