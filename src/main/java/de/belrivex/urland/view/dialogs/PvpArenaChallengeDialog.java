/*
 * Lets the player challenge another player in the PvP arena by naming the opponent and picking
 * three dates. Each date field opens SelectDateTimeDialog and, once a date is chosen, shows its
 * static selectedDate formatted by the shared df. sendMessage parses the same text back with df,
 * so both directions use one pattern and UTC. Once all three dates and an opponent are given,
 * sendMessage passes them with the launcher's server id to CommFactory.addPvpChallenge, whose
 * completion callback confirms the send, closes the dialog and runs the optional onOk.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Message;
import de.belrivex.urland.view.util.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PvpArenaChallengeDialog extends CustomDialogClass {

	private EditText sendertext;
	private EditText date1;
	private EditText date2;
	private EditText date3;
	private Message msg;
	private final String victim;
	private final Runnable onOk;
	private final Activity act;
	/**
	 * Pattern is day.month.year hour:minute on a 24-hour clock; it serves both display and
	 * parsing, so a field's text parses back to the instant shown.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * The opponent name may be null, and then the field starts empty for the user to fill.
	 */
	public PvpArenaChallengeDialog(Activity c, String victim, Runnable onOk) {
		super(c, R.layout.dialog_pvparenachallenge);
		this.victim = victim;
		this.onOk = onOk;
		this.act = c;

		// dates are formatted and parsed in UTC
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Displays the dialog
	 * 
	 * @param c
	 */
	public static void showDialog(final Activity c, String victim, Runnable onOk) {
		PvpArenaChallengeDialog d = new PvpArenaChallengeDialog(c, victim, onOk);
		d.setCancelable(true);
		d.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init buttons, textviews, checkboxes and add click behaviour
		sendertext = (EditText) findViewById(R.id.sendertext);
		if (victim != null) {
			sendertext.setText(victim);
		}

		// open select time dialog when date1 is clicked
		date1 = (EditText) findViewById(R.id.date1);
		date1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback reads the picker's static selectedDate, so it relies on the picker
				// storing the choice before running it.
				SelectDateTimeDialog.showDialog(act, new Runnable() {
					@Override
					public void run() {
						date1.setText(df
								.format(SelectDateTimeDialog.selectedDate));
					}
				});
			}
		});

		// open select time dialog when date2 is clicked
		date2 = (EditText) findViewById(R.id.date2);
		date2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectDateTimeDialog.showDialog(act, new Runnable() {
					@Override
					public void run() {
						date2.setText(df
								.format(SelectDateTimeDialog.selectedDate));
					}
				});
			}
		});

		// open select time dialog when date3 is clicked
		date3 = (EditText) findViewById(R.id.date3);
		date3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectDateTimeDialog.showDialog(act, new Runnable() {
					@Override
					public void run() {
						date3.setText(df
								.format(SelectDateTimeDialog.selectedDate));
					}
				});
			}
		});

		// Closes without sending anything.
		Button del_button = (Button) findViewById(R.id.del_button);
		del_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PvpArenaChallengeDialog.this.dismiss();
			}
		});

		// on answer button click, send the challenge
		Button answ_button = (Button) findViewById(R.id.answer_button);
		answ_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage();
			}
		});
	}

	private void sendMessage() {
		// Dates are checked first: if any date is missing, only that toast shows, even when the
		// opponent is missing too.
		if ("".equals(date1.getText().toString())
				|| "".equals(date2.getText().toString())
				|| "".equals(date3.getText().toString())) {
			CustomToast.showToast(act, act.getString(R.string.provide3Dates));
		} else if ("".equals(sendertext.getText().toString())) {
			CustomToast
					.showToast(act, act.getString(R.string.entervictim));
		} else {
			try {
				CommFactory.addPvpChallenge(act, AndroidLauncher
						.getInstance().getServerId(), sendertext.getText()
						.toString(), df.parse(date1.getText().toString()), df
						.parse(date2.getText().toString()), df.parse(date3
						.getText().toString()), new Runnable() {
					
					@Override
					public void run() {
						// Toast and dismiss are posted to the UI thread, while onOk runs at once
						// on whatever thread invoked this callback.
						act.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								CustomToast.showToast(act, act.getString(R.string.challengeSent));
								dismiss();
							}
						});
						if (onOk != null) {
							onOk.run();
						}
					}
					
				});
			} catch (ParseException e) {
				// Date text that won't parse only logs the stack trace; no request is sent and the
				// dialog stays open.
				e.printStackTrace();
			}
		}
	}

}
