/*
 * Checks with validatepack.php whether a named content pack at a given version is current.
 * "success" needs nothing more. "download" holds back the finisher, asks the user to confirm,
 * downloads the pack and unzips it into urland/files/ on external storage, and only then runs the
 * held finisher. If unzipping fails, the archive is deleted and an unzip-error dialog appears. Any
 * other status, or a parse failure, shows a network-error dialog whose follow-up starts the
 * campaign screen when the pack is "rts".
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class ValidatePack extends SecureBaseCommunication {
	
	/**
	 * Set only by createRequest, after construction; unzip, deletePack and buildError all read it,
	 * so a request built with the bare constructor leaves it null.
	 */
	private String packName;
	/**
	 * Holds the finisher taken from onFinish until the download and unzip complete.
	 */
	private Runnable onSFinish;
	
	public static ValidatePack createRequest(Activity act, String name, long version, Runnable onFinish) {
		ValidatePack request;
		request = new ValidatePack(act, createParams("pack", name, "version", Long.toString(version)), onFinish);
		request.packName = name;
		return request;
	}

	public ValidatePack(Activity activity, Map<String, String> params,
			Runnable onFinish) {
		super("validatepack.php", params, onFinish);
		this.setBlocking(activity);
	}

	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
			if(res.optString("status", "").equals("success")) {
			} else if(res.optString("status", "").equals("download")) {
				// the finisher runs only once the pack is downloaded and unpacked
				onSFinish = onFinish;
				// With onFinish null, the finisher cannot run before the download.
				onFinish = null;
				((Activity)getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ConfirmationDialog.confirm(getContext(), R.string.requireRtsDownload, new Runnable() {
							
							@Override
							public void run() {
								CommFactory.download((Activity)getContext(), packName, new Runnable() {
									
									@Override
									public void run() {
										// The finisher runs only if unzip returns; any exception
										// skips it and goes to cleanup.
										try {
											unzip();
											if(onSFinish != null) {
												onSFinish.run();
											}
										} catch (Exception e) {
											Log.w("Urland", e.getMessage(), e);
											// Removes the archive so a corrupt download is not
											// kept on disk.
											deletePack();
											unzipError();
										}
									}
								});
							}
						});
					}
				});
			} else {
				buildError();
				doFinish = false;
			}
		} catch (Exception e) {
			Log.w("Urland", e.getMessage(), e);
			buildError();
			doFinish = false;
		}
	}

	private void deletePack() {
		// Same path unzip() reads, built from FileLogic.getFilename(packName).
		File zip = Gdx.files.external(FileLogic.getFilename(packName)).file();
		zip.delete();
	}
	
	private void unzipError() {
		// runs in the download's callback, off the UI thread
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InfoDialog.show(getContext(), R.string.unzipError);
			}
		});
	}

	private void unzip() throws IOException {
		File zip = Gdx.files.external(FileLogic.getFilename(packName)).file();
		// Target directory on external storage that the pack is extracted into.
		File dir = Gdx.files.external("urland/files/").file();
		CommFactory.unzip(zip, dir);
	}

	private void buildError() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The Runnable handed to the dialog posts again to the UI thread, and only the
				// "rts" pack leads to the campaign screen.
				InfoDialog.show(getContext(), getContext().getString(R.string.networkError), new Runnable() {
					
					@Override
					public void run() {
						((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(packName.equals("rts"))
									AndroidLauncher.getInstance().getGame().startCampaignScreen();
							}
						});
					}
				});
			}
		});
	}


}
