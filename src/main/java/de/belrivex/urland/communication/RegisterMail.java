/*
 * Registers an email address through regmail.php and reports the outcome with a toast on the given
 * activity.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMail extends SecureBaseCommunication {

	private final Activity ctx;

	public RegisterMail(Map<String, String> params, Activity ctx, Runnable onFinish) {
		super("regmail.php", params, onFinish);
		this.ctx = ctx;
	}

	public static RegisterMail createRequest(Activity ctx,
			String email, Runnable onFinish) {
		RegisterMail request = new RegisterMail(createParams("email", email), ctx, onFinish);
		return request;
	}

	@Override
	protected void success() {
		try {
			// Success requires the status "OK". A different or missing status and unparsable JSON
			// both clear doFinish, and the check after the try block turns that into the
			// registration error toast.
			if (!new JSONObject(result).optString("status", "error")
					.equals("OK")) {
				doFinish = false;
			} else {
				CustomToast.showToast(ctx, ctx.getString(R.string.regSuccess));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			doFinish = false;
		}
		if (!doFinish) {
			CustomToast.showToast(ctx, ctx.getString(R.string.regError));
		}
	}
}
