/*
 * Account screen for registering or changing the password, renaming the player, picking another
 * game server, or logging into another account. Renaming needs an inventory item whose action is
 * namechange and uses up one of them. Switching account first tests the login, then asks for
 * confirmation, then saves the new credentials in AndroidLauncher and restarts the app. Network
 * results arrive through CommFactory callbacks, so the UI work is posted back with runOnUiThread.
 */
package de.belrivex.urland.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.CoreActivity;
import de.belrivex.urland.view.StartupActivity;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.PwChangeDialog;
import de.belrivex.urland.view.dialogs.RegDialog;
import de.belrivex.urland.view.listdata.ServerAdapter;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;

public class AccountActivity extends CoreActivity {

    protected ServerAdapter serverAdapter;
    /**
     * Read by switchAccount when confirming a switch but set only through setNewUsername, so it
     * stays null until that setter runs; newPlayer below follows the same rule and feeds
     * performSwitch.
     */
    private String newUsername;

    private Long newPlayer;
    /**
     * Copied from the email field after a successful test login and handed to the launcher by
     * performSwitch.
     */
    protected String email;
    private EditText namefield;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_account);

        initTabs();

        updateTexts();

        LinearLayout unreg = findViewById(R.id.unregistered);

        // A null or whitespace-only email counts as unregistered, so the registration button is
        // wired and the registered section is hidden; otherwise the unregistered section is hidden
        // and the password-change button is wired.
        if(AndroidLauncher.getInstance().getEmail()==null||"".equals(AndroidLauncher.getInstance().getEmail().trim())) {
            Button reg = findViewById(R.id.reg_button);
            reg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performRegistration();
                }
            });

            LinearLayout unreg2 = findViewById(R.id.registered);
            unreg2.setVisibility(View.GONE);
        }
        else{
            unreg.setVisibility(View.GONE);

            Button reg = findViewById(R.id.chpassbutton);
            reg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performPwChange();
                }
            });
        }

        namefield = findViewById(R.id.namefield);

        Button reg = findViewById(R.id.chnamebutton);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNameChange();
            }
        });

        TextView registeredMail = findViewById(R.id.registeredMail);
        registeredMail.setText(getString(R.string.registeredMail, AndroidLauncher.getInstance().getEmail()));

        // Starts with an empty list; updateServers fills it from StartupActivity.servers once that
        // list is known.
        serverAdapter = new ServerAdapter(this, R.layout.worldlist_row, new LinkedList<UrlandServer>());
        ListView lv = findViewById(R.id.serverlist);
        lv.setAdapter(serverAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                UrlandServer server = serverAdapter.getItem(position);
                // Tapping the server already in use does nothing; any other server is switched to
                // in the launcher, and this screen closes.
                if (server.id != AndroidLauncher.getInstance().getServerId()) {
                    AndroidLauncher.getInstance().switchServer(server.id);
                    AccountActivity.this.finish();
                }
            }
        });

        // Fetches the server list only when none is cached, and refreshes the adapter on the UI
        // thread from the fetch callback, because Android views may only be touched there.
        if (StartupActivity.servers == null || StartupActivity.servers.isEmpty()) {
            CommFactory.fetchServers(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateServers();
                        }
                    });
                }
            });
        } else {
            updateServers();
        }

        Button sa = findViewById(R.id.switchaccount);
        sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchAccount();
            }
        });
    }

    public void performRegistration() {
        RegDialog.show(this);
    }

    public void performPwChange() {
        PwChangeDialog.show(this);
    }

    public void performNameChange() {
        String newName = namefield.getText().toString().trim();

        if(newName.startsWith("\n")) newName = newName.substring(1);

        // Accepts 4 to 20 characters inclusive after trimming: "Bob" (3) gets an error dialog,
        // "Ragnar" (6) passes.
        if (newName.length()<4||newName.length()>20) {
            InfoDialog.show(this, R.string.errorNameLength);
            return;
        }

        // When the launcher holds no inventory, or an empty one, it is loaded for the current
        // server before checking for a rename item; otherwise the cached list is used.
        if (AndroidLauncher.getInstance().getInventory() == null
                || AndroidLauncher.getInstance().getInventory().isEmpty()) {
            CommFactory.loadInventory(new Runnable() {
                @Override
                public void run() {
                    checkInventory();
                }
            }, AndroidLauncher.getInstance().getServerId());
        } else {
            checkInventory();
        }
    }


    public void checkInventory() {
        boolean hasItem = false;
        InventoryItem nc = null;
        // Scans the whole list, so if several items carry the namechange action, the last one
        // found is the one used up.
        for (InventoryItem ii : AndroidLauncher.getInstance().getInventory()) {
            if ("namechange".equals(ii.getAction())) {
                hasItem = true;
                nc = ii;
            }
        }
        if (!hasItem) {
            // Posted to this activity's UI thread because checkInventory may run inside the
            // inventory-load callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    noItemError();
                }
            });

        } else {
            final InventoryItem finalNc = nc;
            // Reads and trims the field again, so the name sent is whatever the field holds now,
            // not the value checked in performNameChange.
            CommFactory.changeName(this, namefield.getText().toString().trim(), new Runnable() {

                @Override
                public void run() {
                    // Success handling runs on CityViewActivity's UI thread and shows its dialog
                    // there, since this activity finishes right after posting it.
                    CityViewActivity.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CityViewActivity.getInstance().updateTexts();
                            // Uses up one rename item and drops the entry once none are left: owns
                            // 1 becomes 0 and the item is removed from the inventory.
                            finalNc.setOwns(finalNc.getOwns() - 1);
                            if (finalNc.getOwns() < 1) {
                                AndroidLauncher.getInstance().getInventory().remove(finalNc);
                            }
                            InfoDialog.show(CityViewActivity.getInstance(), R.string.changeSuccess);
                        }
                    });
                    AccountActivity.this.finish();
                }
            });
        }
    }

    public void noItemError() {
        InfoDialog.show(this, R.string.noNameChange);
    }

    public void updateServers() {
        serverAdapter.updateItems(StartupActivity.servers);
    }

    public void switchAccount() {
        final TextView email = findViewById(R.id.emailfield);
        final TextView pass = findViewById(R.id.switchpass);
        // Checks the typed email and password against the current server; the first callback leads
        // to the confirmation dialog, the second to the invalid-login toast.
        CommFactory.testLogin(this, AndroidLauncher.getInstance().getServerId(), email.getText().toString(), pass.getText().toString(),
                new Runnable() {

                    @Override
                    public void run() {
                        AccountActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountActivity.this.email = email.getText().toString();
                                // The username passed on is newUsername, not anything typed here,
                                // while the password is the one typed.
                                AccountActivity.this.confirmSwitch(AccountActivity.this.getNewUsername(), pass.getText().toString());
                            }
                        });

                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        AccountActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountActivity.this.invalidLoginData();
                            }
                        });
                    }
                });
    }

    public void invalidLoginData() {
        CustomToast.showToast(this, getString(R.string.invalidLoginData));
    }

    public void confirmSwitch(final String user, final String pass) {
        // performSwitch runs only when the player confirms, again posted to the UI thread.
        ConfirmationDialog.confirm(this, R.string.reallySwitch, new Runnable() {

            @Override
            public void run() {
                AccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountActivity.this.performSwitch(user, pass);
                    }
                });
            }

        });
    }

    public String getNewUsername() {
        return newUsername;
    }

    public void setNewUsername(String newUsername) {
        this.newUsername = newUsername;
    }

    public void performSwitch(String user, String pass) {
        // Replaces the username, password, email and player id in the launcher and saves them, so
        // the new values are stored before the app restarts.
        AndroidLauncher.getInstance().setUsername(user);
        AndroidLauncher.getInstance().setPassword(pass);
        AndroidLauncher.getInstance().setEmail(email);
        AndroidLauncher.getInstance().setPlayerId(getNewPlayer());
        AndroidLauncher.getInstance().saveSettings();

        AndroidLauncher.doRestart(this);

    }

    public void setNewPlayer(Long newPlayer) {
        this.newPlayer = newPlayer;
    }

    public Long getNewPlayer() {
        return newPlayer;
    }
}
