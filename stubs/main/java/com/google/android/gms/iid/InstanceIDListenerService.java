package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' InstanceIDListenerService (com.google.android.gms.iid). It is
 * started when the push token has to be renewed; each start reaches onTokenRefresh().
 */
public abstract class InstanceIDListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Called when the token has to be fetched again. */
	public void onTokenRefresh() {
	}
}
