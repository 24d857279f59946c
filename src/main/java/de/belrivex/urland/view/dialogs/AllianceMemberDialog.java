/*
 * Lets the user change an alliance member's rank with a number picker, or remove the member after
 * a confirmation. Rank changes and kicks go to the server through CommFactory, and the dialog
 * closes from the success callback on the UI thread. Whenever the dialog is dismissed, whether by
 * saving, kicking or cancelling, the alliance member list is reloaded and the activity's member
 * view updated.
 */
package de.belrivex.urland.view.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.AllianceMember;
import de.belrivex.urland.pojo.Race;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.util.CustomToast;

public class AllianceMemberDialog extends CustomDialogClass {

	private NumberPicker picker;
	private final AllianceActivity aact;
	private final AllianceMember member;

	public AllianceMemberDialog(final AllianceActivity allianceActivity,
		final AllianceMember allianceMember) {
		super(allianceActivity, R.layout.dialog_alliancemember);
		this.aact = allianceActivity;
		this.member = allianceMember;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
	}

	public static void showDialog(final AllianceActivity allianceActivity,
		final AllianceMember allianceMember) {
		AllianceMemberDialog dialog = new AllianceMemberDialog(allianceActivity, allianceMember);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		picker = (NumberPicker) findViewById(R.id.spinner);

		// only ranks below the own rank can be assigned
		picker.setMinValue(AndroidLauncher.getInstance().getPlayerData().getAllianceRank() + 1);
		// The picker spans one past the viewer's own rank up to 9; a viewer of rank 2 can pick 3
		// through 9.
		picker.setMaxValue(9);

		picker.setValue(member.getRank());

		TextView name = (TextView) findViewById(R.id.detailName);
		name.setText(member.getName());

		Race race = AndroidLauncher.getInstance().getWorld().getRace(member.getRace());
		TextView raceName = (TextView) findViewById(R.id.race);
		raceName.setText(race.getName());

		TextView alliance = (TextView) findViewById(R.id.detailShort);
		alliance.setText("");

		// This button saves the picked rank. Closing without saving is left to cancelling, which
		// setCancelable(true) allows.
		Button no_button = (Button) findViewById(R.id.no_button);
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMember();
			}
		});

		Button kick_button = (Button) findViewById(R.id.kickbutton);
		kick_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kickMember();
			}
		});

		// Registered in onCreate, so the reload runs after save, kick or cancel alike, and the
		// member view is updated on the UI thread.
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

	public void saveMember() {
		// The rank is written to the local member before the request, so the in-memory value
		// changes even if the server never calls back.
		member.setRank(picker.getValue());
		CommFactory.changePlayerRank(AndroidLauncher.getInstance().getServerId(), member.getId(),
			member.getRank(), new Runnable() {
				@Override
				public void run() {
					aact.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			});

	}

	public void kickMember() {
		// The server call is made only after the user confirms; the toast and the dismiss then run
		// together on the UI thread.
		ConfirmationDialog.confirm(aact, R.string.reallyKickMember, new Runnable() {

			@Override
			public void run() {
				CommFactory.kickPlayer(AndroidLauncher.getInstance().getServerId(), member.getId(),
					new Runnable() {
						@Override
						public void run() {
							aact.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CustomToast.showToast(aact, aact.getString(R.string.playerRemoved));
									dismiss();
								}
							});
						}
					});

			}
		});
	}
}
