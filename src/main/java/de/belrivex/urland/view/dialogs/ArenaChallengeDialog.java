/*
 * Shows the three times proposed in an arena challenge and sends the player's choice back to the
 * server. The dialog keeps the ArenaDialog it was opened from, so it can ask that dialog to reload
 * its schedule and request lists once the choice is sent. Each date button and the "none" button
 * go through pickDate. pickDate calls CommFactory.arenaAcceptChallenge and closes this dialog from
 * the completion callback.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.PvpArenaChallenge;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ArenaChallengeDialog extends CustomDialogClass {

    private final ArenaDialog dialog;

    private final PvpArenaChallenge challenge;

    private final Activity activity;

    public static void show(Activity activity, ArenaDialog arenaDialog, PvpArenaChallenge challenge) {
        ArenaChallengeDialog result = new ArenaChallengeDialog(activity, arenaDialog, challenge);
        result.setCancelable(true);
        result.show();
    }

    public ArenaChallengeDialog(Activity activity, ArenaDialog arenaDialog, PvpArenaChallenge challenge) {
        super(activity, R.layout.dialog_arenachallenge);
        this.activity = activity;
        this.dialog = arenaDialog;
        this.challenge = challenge;
        useBackground = false;
        fullScreen = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dates are shown in UTC whatever the device time zone; for example, a Date at epoch
        // millisecond 0 is rendered as 01.01.1970 00:00.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Button noButton = findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button date1Button = findViewById(R.id.date1);
        date1Button.setText(df.format(challenge.date1));
        date1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button sends the same instant it displays, as epoch milliseconds from
                // getTime.
                pickDate(challenge.date1.getTime());
            }
        });
        Button date2Button = findViewById(R.id.date2);
        date2Button.setText(df.format(challenge.date2));
        date2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(challenge.date2.getTime());
            }
        });
        Button date3Button = findViewById(R.id.date3);
        date3Button.setText(df.format(challenge.date3));
        date3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(challenge.date3.getTime());
            }
        });
        Button noneButton = findViewById(R.id.none);
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 0 instead of one of the three proposed times.
                pickDate(0);
            }
        });
    }

    private void pickDate(long time) {

        // The current server id and the challenge id identify what is answered; time is either one
        // of the challenge's dates in epoch milliseconds or 0.
        CommFactory.arenaAcceptChallenge(activity, AndroidLauncher.getInstance().getServerId(), challenge.id, time, new Runnable() {
            @Override
            public void run() {
                // Both lists of the parent ArenaDialog are reloaded, schedule first and then
                // requests, so they can reflect the answer once this dialog is gone.
                dialog.updateSchedule();
                dialog.updateRequests();
                // dismiss is posted with runOnUiThread so the dialog is closed on the UI thread,
                // whichever thread runs this callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });

    }

}
