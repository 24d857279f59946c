/*
 * Shows a small dialog that collects an email address. Once the address passes a basic check, it
 * is handed to CommFactory.registerEmail and the dialog closes.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.view.util.CustomToast;

public class RegDialog extends CustomDialogClass {

    private EditText email;
    private final Activity act;


    public static void show(Activity a) {
        RegDialog hcd = new RegDialog(a);
        hcd.setCancelable(true);
        hcd.show();
    }

    public RegDialog(Activity activity) {
        super(activity, R.layout.dialog_register);
        act = activity;
        useBackground = false;
        fullScreen = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = (EditText) findViewById(R.id.editEmail);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a blank entry or one whose first "@" is at index 1 or lower, so at least
                // two characters must come before it. For example, "a@x" is rejected at index 1,
                // "ab@x" passes at index 2, and text without "@" gives -1 and is rejected.
                if (email.getText().toString().trim().equals("") ||
                        email.getText().toString().indexOf(("@")) <= 1) {
                    CustomToast.showToast(act, act.getString(R.string.emailInvalid));
                } else {
                    doRegister();
                }
            }
        });
    }

    public void doRegister() {
        // The address is sent untrimmed. The dialog closes right after the call returns.
        CommFactory.registerEmail(c, email.getText().toString());
        dismiss();
    }
}
