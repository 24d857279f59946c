package de.belrivex.urland.gcm;

import android.content.Intent;

/**
 * Reacts to InstanceID token changes by restarting the registration service.
 */
public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

	private static final String TAG = "UrLandIDLS";

	/**
	 * Called if InstanceID token is updated; starts the registration service again.
	 */
	@Override
	public void onTokenRefresh() {
		// The registration service gets a new token and sends it to the server.
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
