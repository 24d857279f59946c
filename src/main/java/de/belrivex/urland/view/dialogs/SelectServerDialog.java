/*
 * Lists the known game servers so the user can pick one; the chosen server's id is written to the
 * launcher's settings and the dialog closes. The dialog cannot be cancelled or left with back, so
 * a server has to be chosen. When the shared server list is empty it asks CommFactory to fetch
 * servers. The static instance and updateServers let a refreshed list be pushed into the open
 * dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.view.StartupActivity;
import de.belrivex.urland.view.listdata.ServerAdapter;

public class SelectServerDialog extends CustomDialogClass {


    private ServerAdapter adapter;
    public SelectServerDialog(Activity server) {
        super(server, R.layout.serverselect);

    }

    /**
     * Set in onCreate to the most recently created dialog, so it is null until a dialog has been
     * shown.
     */
    public static SelectServerDialog instance;

    public static SelectServerDialog showDialog(Activity a) {
        SelectServerDialog msg = new SelectServerDialog(a);
        msg.setCancelable(false);
        msg.show();
        return msg;
    }
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        adapter = new ServerAdapter(getContext(), R.layout.serverlist_row,
                                                   StartupActivity.servers);

        listView = (ListView) findViewById(R.id.serverlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                final UrlandServer item = adapter.getItem(position);
                final String name = item.name;
                Log.i("Urland", "Selected Server " + item.name);
                try {
                    // A failure while storing or saving the id is logged and ignored, and the
                    // dialog closes either way.
                    AndroidLauncher.getInstance().setServerId(item.id);
                    AndroidLauncher.getInstance().saveSettings();
                } catch(Exception ex) { Log.w("Urland", ex.getMessage(), ex); }
                setCancelable(true);

                dismiss();
            }
        });

        listView.setAdapter(adapter);

        // Checked after the adapter is attached, so the list can show empty at first and be filled
        // later through updateServers.
        if(StartupActivity.servers == null || StartupActivity.servers.size() == 0) {
            CommFactory.fetchServers(null);
        }

    }

    @Override
    public void onBackPressed() {

    }


    /**
     * Can be called off the UI thread, because the adapter update is posted through runOnUiThread.
     */
    public void updateServers() {

        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            adapter.updateItems(StartupActivity.servers);
            }
});
    }
}
