package de.belrivex.urland.communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.R;
import de.belrivex.urland.util.FileLogic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a file under the images path to external storage one byte at a time. On failure it
 * deletes the partial file and retries, until it has been tried MAX_TRIES times.
 */
public class DownloadFile extends BaseCommunication {

	protected String targetFile;
	private final String orgFile;
	/** A download that keeps failing is given up after this many tries. */
	private static final int MAX_TRIES = 3;
	/** This download's try, counted from 1. */
	protected int tries = 1;

	/**
	 * Download file to a local target file whose name is derived from the
	 * given file name.
	 */
	public DownloadFile(Activity a, String file, Map<String, String> parameters, Runnable fin) {
		super(file, parameters, fin);
		// The local name is derived from the remote path. The remote path is kept in orgFile for
		// retries.
		this.targetFile = FileLogic.getFilename(file);
		orgFile = file;
		if (a != null) setBlocking(a);
	}

	@Override
	public void run() {
		final String complete = url + "images/" + action;
		Log.i("Urland", "Fetching file " + complete);
		HttpClient client = HttpClientFactory.getThreadSafeClient();
		HttpGet post = new HttpGet(complete);
		try {
			if (isBlocking) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						if (progressString == null) {
							progressString = getContext().getString(R.string.loading);
						}
						progressDialog = ProgressDialog.show(getContext(), progressString, "", true);

					}
				});
			}
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (entity != null) entity.consumeContent();
				throw new IOException("Received " + response.getStatusLine().getStatusCode() + " "
						+ response.getStatusLine().getReasonPhrase());
			}
			if (entity != null) {

				// The result is discarded.
				entity.getContentLength();

				BufferedInputStream bis = new BufferedInputStream(entity.getContent());
				BufferedOutputStream bos = null;
				try {
					int inByte;
					bos = new BufferedOutputStream(Gdx.files.external(targetFile).write(false));
					while ((inByte = bis.read()) != -1) {
						bos.write(inByte);
					}
				} finally {
					try {
						if (bos != null) bos.close();
					} finally {
						bis.close();
					}
				}
			} else {
				Log.i("Urland", "Received " + response.getStatusLine().getReasonPhrase());
			}
			success();
			if (onFinish != null) onFinish.run();
		} catch (Exception e) {

			Log.e("Urland", "Error " + e.getMessage(), e);
			try {
				// The partial file is removed so a truncated image is not kept.
				Gdx.files.external(targetFile).delete();
			} catch (Exception e1) {
			}
			error = e.getMessage();

			doFinish = false;
			error();
		} finally {
			try {
				if (isBlocking) {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try {
								if (progressDialog != null) progressDialog.dismiss();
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
	}

	@Override
	protected void success() {

	}

	/**
	 * A failure queues a new download of the same file with the same callback, until MAX_TRIES
	 * tries have failed.
	 */
	@Override
	protected void error() {
		if (tries < MAX_TRIES) {
			DownloadFile retry = new DownloadFile(null, orgFile, null, onFinish);
			retry.tries = tries + 1;
			CommunicationHandler.get().submit(retry);
		}
	}

}
