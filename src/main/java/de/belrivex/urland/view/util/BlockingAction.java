/*
 * Runs a Runnable on a background thread while an indeterminate, non-cancelable progress dialog
 * covers the screen. onPreExecute shows the dialog on the UI thread and onPostExecute dismisses
 * it.
 */
package de.belrivex.urland.view.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class BlockingAction extends AsyncTask<Void, Void, Void> {

	private final Context cont;
	private final Runnable runner;
	private ProgressDialog progressDialog;
	
	public BlockingAction(Context ctx, Runnable r){
		this.cont = ctx;
		this.runner = r;
	}

    @Override
    protected void onPreExecute() {
         progressDialog = ProgressDialog.show(cont, "title",
                "message", true, false);
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Exceptions from the runnable are swallowed, so onPostExecute still runs and the
			// dialog always closes.
			runner.run();
		} catch (Exception e) {
			// ignore
		}
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) {
    	progressDialog.dismiss();
    }
}
