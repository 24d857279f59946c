/*
 * Lists pending alliance applications and lets the user accept or deny each one. The list is held
 * in a static field that setList must fill before the dialog is created, because onCreate hands
 * that same list to the adapter. Accepting or denying removes the entry locally right away and
 * informs the server. Dismissing the dialog reloads the member list and updates the activity on
 * the UI thread.
 */
package de.belrivex.urland.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.AllianceApplication;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.listdata.ApplicationsAdapter;
import de.belrivex.urland.view.util.CustomToast;

import java.util.List;

public class ApplicationsDialog extends CustomDialogClass {

	/**
	 * This field is shared by all instances, and the adapter reads it directly, so removals below
	 * appear once notifyDataSetChanged runs.
	 */
	protected static List<AllianceApplication> list;
	private ApplicationsAdapter adapter;

	private final AllianceActivity aact;

	public static void showDialog(final AllianceActivity allianceActivity) {
		ApplicationsDialog dialog = new ApplicationsDialog(allianceActivity);
		dialog.setCancelable(true);
		dialog.show();
	}

	public ApplicationsDialog(final AllianceActivity context) {
		super(context, R.layout.dialog_applications);
		this.aact = context;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView troops_list = (ListView) findViewById(R.id.trooplist);
		adapter = new ApplicationsAdapter(this, R.layout.application_row, list);
		troops_list.setAdapter(adapter);

		troops_list.setEmptyView(findViewById(R.id.noApplications));

		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				CommFactory.loadAllianceMembers(new Runnable() {

					@Override
					public void run() {
						aact.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								aact.updateMembers();
							}
						});
					}
				}, AndroidLauncher.getInstance().getPlayerData().getAlliance());
			}
		});
	}

	public static void setList(List<AllianceApplication> result) {
		ApplicationsDialog.list = result;
	}

	public void accept(final AllianceApplication item) {
		// Capacity is five members per alliance level: at level 2, a count of 10 refuses the
		// accept with a toast and leaves the application in the list.
		if (aact.membercount >= aact.alliance.getLevel() * 5) {
			CustomToast.showToast(aact, aact.getString(R.string.maxmemberReached));
			return;
		}
		CommFactory.acceptApplication(AndroidLauncher.getInstance().getServerId(), item.getId(),
			new Runnable() {

				@Override
				public void run() {
					// The member count rises only when the server callback runs, not when the
					// entry leaves the list.
					aact.membercount++;
				}
			});

		// The entry is removed and the view refreshed without waiting for the server's answer.
		list.remove(item);
		adapter.notifyDataSetChanged();
	}

	public void deny(final AllianceApplication item) {
		// A rejection needs no follow-up, so the callback is empty; the entry is dropped locally
		// at once.
		CommFactory.rejectApplication(AndroidLauncher.getInstance().getServerId(), item.getId(),
			new Runnable() {

				@Override
				public void run() {}
			});

		list.remove(item);
		adapter.notifyDataSetChanged();
	}
}
