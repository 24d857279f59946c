/*
 * Shows a support ticket and lets the player send a message for it; a ticket whose id is null or 0
 * counts as new, so its id text is blank, its message list hidden and its subject editable.
 * onCreate fills the views from the Ticket and wires the buttons. sendMessage checks the input
 * before calling CommFactory.sendTicket, whose callback reloads the tickets on the HelpActivity
 * and closes the dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.view.HelpActivity;
import de.belrivex.urland.view.listdata.TicketMessageAdapter;
import de.belrivex.urland.view.util.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A dialog showing a support ticket with its messages and allowing to answer it or open a new one.
 */
public class TicketDialog extends CustomDialogClass {
    private Ticket message;
    /**
     * Format for the dates.
     */
    protected SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
    private EditText messageText;
    /**
     * Subject field, filled with the ticket title.
     */
    private EditText receiver;
    private TicketMessageAdapter messageAdapter;
    private final Runnable onOk;

    public TicketDialog(Activity activity, Ticket ticket, Runnable onOk){
        super(activity, R.layout.dialog_ticket);
        this.message=ticket;
        this.onOk=onOk;
    }

    /**
     * Builds the dialog for the given ticket and shows it as cancelable.
     */
    public static void showDialog(Activity activity, Ticket ti, Runnable onOk) {
        TicketDialog result = new TicketDialog(activity, ti, onOk);
        result.setCancelable(true);
        result.show();
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        TextView senderText = (TextView) findViewById(R.id.sendertext);
        ListView msgList = (ListView) findViewById(R.id.msglist);

        if(message.getId()!=null&&message.getId()!=0){//existing ticket: show its id
            senderText.setText(Long.toString(message.getId()));
        } else {
            senderText.setText("");
            msgList.setVisibility(View.GONE);
        }

        TextView dateView = (TextView) findViewById(R.id.senderdate);
        // A missing issue date leaves the date text blank instead of formatting it as
        // day.month.year.
        if(message.getIssueDate()==null){
            dateView.setText("");
        } else {
            dateView.setText(df.format(message.getIssueDate()));
        }

        receiver = (EditText) findViewById(R.id.subjecttext);
        receiver.setText(message.getTitle());

        // Only a new ticket's subject can be edited; an existing one keeps its title.
        if(message.getId()!=null&&message.getId()!=0){
            receiver.setEnabled(false);
        } else {
            receiver.setEnabled(true);
        }

        messageText = (EditText) findViewById(R.id.msgtext);
        // Filled with the ticket's messages; for a new ticket the list was hidden above.
        messageAdapter = new TicketMessageAdapter(c, R.layout.message_row, new ArrayList<>());
        msgList.setAdapter(messageAdapter);
        messageAdapter.setData(message.getMessages());

        // Closes the dialog without sending anything.
        Button delButton = (Button) findViewById(R.id.del_button);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button answerButton = (Button) findViewById(R.id.answer_button);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void sendMessage() {
        // The subject is required only for a new ticket and the body always; text made only of
        // whitespace counts as empty.
        if((message.getId()==null||message.getId()==0)&&receiver.getText().toString().trim().equals("")){
            CustomToast.showToast(c, c.getString(R.string.provideSubject));
        } else if (messageText.getText().toString().trim().equals("")){
            CustomToast.showToast(c, c.getString(R.string.provideBody));
        } else {
            // The ticket id is passed as stored, so a new ticket is sent with its null or 0 id.
            CommFactory.sendTicket(c, AndroidLauncher.getInstance().getServerId(), message.getId(), receiver.getText().toString(), messageText.getText().toString(), new Runnable() {
                @Override
                public void run() {
                    // The callback casts the context to HelpActivity, so a send finishes only when
                    // the dialog was opened from one.
                    CommFactory.loadTickets((HelpActivity) c);
                    dismiss();
                }
            });
        }
    }
}
