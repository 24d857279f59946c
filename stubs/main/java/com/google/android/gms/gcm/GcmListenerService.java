package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Google Cloud Messaging's GcmListenerService (com.google.android.gms.gcm). There is
 * no push service here: a message is handed to the service by starting it with an Intent whose
 * extras are the message data and whose "from" extra is the sender. The service passes it to
 * onMessageReceived(from, data) on a background thread, one message after the other.
 * The stand-in sends no upstream messages and drops none, so it never calls
 * onDeletedMessages, onMessageSent or onSendError itself.
 */
public abstract class GcmListenerService extends Service {

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
					String from = data.getString("from");
					data.remove("from");
					onMessageReceived(from, data);
				} finally {
					stopSelf(startId);
				}
			}
		});
		return START_NOT_STICKY;
	}

	/** Called for each message handed to the service. */
	public void onMessageReceived(String from, Bundle data) {
	}

	public void onDeletedMessages() {
	}

	public void onMessageSent(String msgId) {
	}

	public void onSendError(String msgId, String error) {
	}
}
