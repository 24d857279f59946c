/*
 * Shows one message full-screen with its sender, subject, date and text, and offers delete and
 * reply. Delete removes the message through the message DAO, refreshes the host MessageActivity's
 * list and closes the dialog. Reply opens WriteMessageDialog with an answer draft; once that
 * dialog's callback runs, the list is refreshed and this dialog closes on the UI thread. Both
 * paths cast the inherited activity field c to MessageActivity, so the dialog must be opened from
 * that activity.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Message;
import de.belrivex.urland.view.MessageActivity;
import de.belrivex.urland.view.util.Converter;

public class ReadMessageDialog extends CustomDialogClass {

    private Message message;

    public static void showDialog(Activity c, Message msg) {
        ReadMessageDialog cdd = new ReadMessageDialog(c, msg);
        cdd.setCancelable(true);
        cdd.show();
    }

    public ReadMessageDialog(Activity a, Message msg) {
        super(a, R.layout.dialog_readmsg);
        this.message = msg;
        useBackground = false;
        fullScreen = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tv = findViewById(R.id.sendertext);
        tv.setText(message.getSenderName());
        tv = findViewById(R.id.msgtext);
        tv.setText(message.getText());
        tv = findViewById(R.id.datetext);
        tv.setText(Converter.dateToString(message.getSent()));
        tv = findViewById(R.id.subjecttext);
        tv.setText(message.getSubject());
        Button but = findViewById(R.id.del_button);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delMessage();
            }
        });

        but = (Button) findViewById(R.id.answer_button);
        // Replying is offered only for messages with a nonzero sender id that the player did not
        // send. INVISIBLE hides the button but keeps its space.
        if (message.getSenderId() == 0 || message.isWasSent())
        {
            but.setVisibility(View.INVISIBLE);
        } else {
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerMessage();
                }
            });
        }
    }

    public void delMessage() {
        // The entry is deleted from the store before updateList runs, so the refreshed list no
        // longer contains it.
        AndroidLauncher.getInstance().getMessageDAO().deleteEntry(message);
        ((MessageActivity)c).updateList();
        dismiss();
    }

    public void answerMessage() {
        // createAnswer builds the reply draft that WriteMessageDialog opens with.
        Message m = message.createAnswer();
        WriteMessageDialog.showDialog(c, m, new Runnable() {
            @Override
            public void run() {
                // runOnUiThread keeps the list refresh and dismiss on the UI thread, whichever
                // thread invokes the callback.
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MessageActivity)c).updateList();
                        dismiss();
                    }
                });
            }
        });
    }
}
