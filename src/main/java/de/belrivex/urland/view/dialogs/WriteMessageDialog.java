/*
 * Edits a message and sends it. onCreate fills the receiver, subject and text from the given
 * Message and locks the text for reports. sendMessage checks the receiver and copies the fields
 * back into that same Message. Once CommFactory runs its callback, the message is marked sent,
 * stored locally, onOk runs and the dialog closes.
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

public class WriteMessageDialog extends CustomDialogClass {

	private final Runnable onOk;
	private Message message;
	private EditText receiver;
	private EditText messageText;
	private EditText subject;

	public static void showDialog(	final Activity a,
									final Message message,
									final Runnable onOk) {
		final WriteMessageDialog result = new WriteMessageDialog(a,
				message,
				onOk);
		result.setCancelable(true);
		result.show();
	}

	public WriteMessageDialog(final Activity a,
							  final Message m,
							  final Runnable onOk) {
		super(a, R.layout.dialog_writemsg);
		this.message = m;
		this.onOk = onOk;
	}

	@Override
	public void onCreate(final Bundle saved) {
		super.onCreate(saved);

		this.receiver = findViewById(R.id.sendertext);
		// The receiver box starts with the message's sender name, so opening a received message
		// sets up a reply. sendMessage writes the box back into the sender name field.
		this.receiver.setText(this.message.getSenderName());

		this.messageText = findViewById(R.id.msgtext);
		// Report messages show a fixed, non-editable text, and sendMessage keeps their original
		// text rather than copying the box.
		if (this.message.getReport()) {
			this.messageText.setText(R.string.reportData);
			this.messageText.setEnabled(false);
		} else
			this.messageText.setText(this.message.getText());

		this.subject = findViewById(R.id.subjecttext);
		this.subject.setText(this.message.getSubject());

		Button delButton = findViewById(R.id.del_button);
		delButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				WriteMessageDialog.this.delMessage();
			}
		});

		Button answerButton = findViewById(R.id.answer_button);
		answerButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				WriteMessageDialog.this.sendMessage();
			}
		});
	}

	/**
	 * Only closes the dialog; nothing is deleted or stored.
	 */
	public void delMessage() {
		this.dismiss();
	}

	public void sendMessage() {
		// An empty receiver or the exact name System is refused with a toast, and the message
		// object is left unchanged.
		if ("".equals(this.receiver.getText().toString())
		 || "System".equals(this.receiver.getText().toString())) {
			CustomToast.showToast(c, c.getString(R.string.invalidReceiver));
		} else {
			this.message.setSentStamp(AndroidLauncher.getInstance().getServerTime());
			if (!message.getReport()) {
				this.message.setText(this.messageText.getText().toString());
			}
			this.message.setSubject(this.subject.getText().toString());
			this.message.setSenderName(this.receiver.getText().toString());
			this.message.setServerId(AndroidLauncher.getInstance().getServerId());

			// The edits are already copied into the message here, so a rejected message still
			// carries them. Sending needs a subject or text that is not blank after trimming.
			if (message.getSubject().trim().equals("")
				&& message.getText().trim().equals("")) {
				CustomToast.showToast(c, c.getString(R.string.needChatText));
			} else {
				CommFactory.sendMessage(this.message,
										new Runnable() {

					@Override
					public void run() {
						// Runs only inside the send callback, so the sent flag and local store
						// happen only once CommFactory invokes it, and onOk runs before the dialog
						// closes.
						WriteMessageDialog.this.message.setWasSent(true);
						AndroidLauncher.getInstance().getMessageDAO().store(WriteMessageDialog.this.message);
						onOk.run();
						dismiss();
					}
				});
			}
		}
	}
}
