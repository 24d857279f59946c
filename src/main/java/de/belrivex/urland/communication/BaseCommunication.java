/*
 * Base for one-shot HTTP POST requests to the game server, run as a Runnable on a worker thread.
 * run() can first show a progress dialog on the UI thread and wait for it. It then posts the
 * parameters as a UTF-8 form to url + action and stores the reply body in result. Next it calls
 * the subclass's success() and runs onFinish only if doFinish is still true. Failures go to
 * error(), and the dialog is dismissed at the end either way.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class BaseCommunication implements Runnable {

	protected Context context;
	protected Map<String, String> params;

	public BaseCommunication(String action, Map<String, String> parameters,
			Runnable fin) {
		this.action = action;
		params = parameters;
		onFinish = fin;
		if (AndroidLauncher.doDebug)
			doLog = true;
	}

	/**
	 * Server base address, which the system property urland.server.url overrides; action is
	 * appended to it verbatim, so a base without a trailing slash would join straight onto the
	 * script name.
	 */
	protected String url = System.getProperty("urland.server.url", "http://www.game-server.example/");
	protected String action;
	protected boolean doLog = false;
	protected Runnable onFinish = null;
	protected String error = null;
	/**
	 * Set true just before success(); a subclass can clear it there, and error() clears it, to
	 * stop onFinish from running.
	 */
	protected boolean doFinish = false;
	protected boolean isBlocking = false;
	protected String progressString = null;

	/**
	 * Written on the UI thread once the progress dialog is up, and polled by run() on the worker
	 * thread.
	 */
	protected boolean canStart = false;
	protected ProgressDialog progressDialog;

	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public void run() {
		canStart = false;
		final String complete = url + action;
		if (doLog) {
			Log.i("Urland", "Sending to " + complete);
		}
		// Blocking requests need context to be an Activity because the dialog is created through
		// runOnUiThread; canStart is set even when showing fails, so the wait below still ends.
		if (isBlocking) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (progressString == null)
							progressString = getContext().getString(
									R.string.loading);
						progressDialog = ProgressDialog.show(getContext(),
								progressString, "", true);
						canStart = true;
					} catch (Exception e) {
						canStart = true;
						CommFactory.sendException(AndroidLauncher
								.getInstance().getServerId(), e);
					}
				}
			});
		} else
			canStart = true;
		// Polls every 500 ms, so a blocking request starts up to half a second after the dialog
		// appears.
		while (!canStart) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try {
			// Create a new HttpClient and Post Header
			DefaultHttpClient httpclient = HttpClientFactory
					.getThreadSafeClient();
			HttpPost httppost = new HttpPost(complete);
			if (params != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
				try {
					httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity());
			if (doLog) {
				// Logs the body in 500-character slices: for 1200 characters i runs from 0 to 2,
				// giving 0-500, 500-1000 and 1000-1200.
				for (int i = 0; i <= result.length() / 500; i++) {
					Log.i("Urland",
							"Received "
									+ result.substring(
											i * 500,
											Math.min(result.length(),
													i * 500 + 500)));
				}
			}
			// Set before success() so the subclass can veto onFinish by clearing it; success()
			// runs on this worker thread, not the UI thread.
			doFinish = true;
			success();
			if (doFinish && onFinish != null)
				onFinish.run();
		} catch (Exception e) {
			// Network errors, I/O errors and exceptions thrown out of success() all land here;
			// error() clears doFinish, so onFinish is skipped.
			Log.e("Urland", "Error " + e.getMessage(), e);
			error = e.getMessage();
			error();
		}
		// Dismissal follows both outcomes and is posted to the UI thread that created the dialog.
		try {
			if (progressDialog != null) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							Log.w("Urland", e.getMessage(), e);
						}
					}
				});
			}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
		}
	}

	protected String result;

	protected abstract void success();

	protected void error() {
		doFinish = false;
	}
	
	/**
	 * Turns alternating key/value arguments into a map; with an odd count the last key is dropped,
	 * e.g. ("a","1","b") gives {a=1}, and a repeated key keeps its last value.
	 */
	public static Map<String, String> createParams(
			String... p) {
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < p.length / 2; i++) {
			result.put(p[i * 2], p[i * 2 + 1]);
		}
		return result;
	}

	/**
	 * A null context leaves the request non-blocking; this is the only place context is assigned.
	 */
	public void setBlocking(Context activity) {
		if (activity != null) {
			isBlocking = true;
			this.context = activity;
			if (doLog)
				Log.i("Urland", "Blocking " + getClass().toString());
		}
	}

	public Context getContext() {
		return context;
	}

}
