/*
 * Runs a Runnable off the UI thread behind a progress dialog. onPreExecute shows an indeterminate
 * dialog that cannot be cancelled, doInBackground runs the Runnable on a worker thread, and
 * onPostExecute dismisses the dialog.
 */
package de.belrivex.urland.view.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs a task off the UI thread while a progress dialog shows the given message.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {

	private final Activity activity;
	private final String message;
	private final Runnable runner;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, which run on the UI thread before
	 * and after doInBackground.
	 */
	private ProgressDialog progressDialog;

	public BackgroundTask(Activity activity, String message, Runnable r) {
		this.activity = activity;
		this.message = message;
		this.runner = r;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", message, true, false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		runner.run();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
	}
}
