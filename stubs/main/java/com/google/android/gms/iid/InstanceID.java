package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (com.google.android.gms.iid), which hands out the
 * push token. There is no Google server here: the token is made locally, once per sender and
 * scope, and kept in the app's preferences so the same token comes back until the app's data is
 * cleared.
 */
public class InstanceID {

	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/**
	 * Never throws here; Play services throws IOException when the token request fails.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = authorizedEntity + "|" + scope;
		synchronized (InstanceID.class) {
			String token = preferences.getString(key, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString(key, token).commit();
			}
			return token;
		}
	}
}
