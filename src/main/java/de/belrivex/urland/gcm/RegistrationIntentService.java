package de.belrivex.urland.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;

/**
 * Gets the push token for this app and sends it to the game server, which uses it to reach the
 * player. The optional extra "channel" (a Bundle with the key "channel", e.g. "global" plus the
 * server id) is handed to the token request. Whether the server took the token is kept in the
 * default preferences under QuickstartPreferences.SENT_TOKEN_TO_SERVER.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "UrLandRegIntentService";

	public RegistrationIntentService() {
		// The name given here also names the IntentService worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Read before the try so the catch block can still reset the flag.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// With no "channel" extra this is null, and that null goes to the token request
			// unchanged.
			Bundle channel = intent.getBundleExtra("channel");
			InstanceID instanceID = InstanceID.getInstance(this);
			// onHandleIntent runs on the IntentService worker thread, so this blocking request
			// does not hold up the UI thread.
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, channel);
			Log.i(TAG, "GCM Registration Token: " + token);

			// The flag is set only when the server answers OK; RegisterGcm runs the callback
			// then only.
			sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
			CommFactory.registerGcm(new Runnable() {
				@Override
				public void run() {
					sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
				}
			}, token);
		} catch (Exception e) {
			Log.w(TAG, "Failed to complete token refresh", e);
			// Any exception, from the token request or the server call, leaves the flag false.
			sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
		}
	}
}
