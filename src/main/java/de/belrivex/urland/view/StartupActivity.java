package de.belrivex.urland.view;

import android.content.DialogInterface;
import android.os.Bundle;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.view.dialogs.SelectServerDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * The world choice at start: shows the server list (SelectServerDialog, which saves the chosen
 * world) and finishes with RESULT_OK once a world is chosen. It also holds the worlds last
 * fetched from the server.
 */
public class StartupActivity extends BaseActivity {

	/**
	 * The worlds of the last fetchServers; empty until then, never null.
	 */
	public static List<UrlandServer> servers = new LinkedList<UrlandServer>();

	/**
	 * Stores the fetched worlds and shows them in an open server list and in the city view's
	 * weather. Called on a network thread.
	 */
	public static void setServers(List<UrlandServer> list) {
		// This swaps the reference rather than the contents, so a caller holding the old list
		// still sees the old worlds.
		servers = list;
		if (SelectServerDialog.instance != null) {
			// An open server list refreshes at once.
			SelectServerDialog.instance.updateServers();
		}
		// The weather is only changed while a launcher instance exists.
		if (AndroidLauncher.getInstance() != null) {
			AndroidLauncher.getInstance().changeWeather();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SelectServerDialog dialog = SelectServerDialog.showDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				// Any dismissal, including a cancel, ends the activity with RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
