/*
 * Lists the actions incoming to the current city and refreshes the list once a second from
 * AndroidLauncher's current city. Tapping an entry moves the city map to that action's source
 * position and closes the dialog. The dialog closes itself as soon as the list is empty, including
 * on the first fill.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ActionIncoming;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.IncomingAdapter;

import java.util.LinkedList;

public class IncomingDialog extends CustomDialogClass {

    private IncomingAdapter incomingAdapter;
    /**
     * Owned by incomingAdapter; updateProgress refills it in place so the adapter keeps the same
     * list.
     */
    private LinkedList<ActionIncoming> data;

    public static void showDialog(CityViewActivity activity) {

        IncomingDialog result = new IncomingDialog(activity, R.layout.dialog_incoming);

        result.setCancelable(true);
        result.show();
    }

    public IncomingDialog(Activity activity, int id) {
        super(activity, id);

        useBackground = false;
        fullScreen = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ListView lv = (ListView) findViewById(R.id.racelist);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ActionIncoming ai = incomingAdapter.getItem(position);
                    // Errors from the lookup or the map move are ignored; in that case the dialog
                    // stays open because dismiss is never reached.
                    CityViewActivity.getInstance().showMapAt(ai.getSourceX(), ai.getSourceY());
                    dismiss();
                } catch (Exception e) {
                }
            }
        });

        data = new LinkedList<ActionIncoming>();
        incomingAdapter = new IncomingAdapter(c, data);

        // Created in onCreate, so the polling loop runs on the thread that builds the dialog.
        mHandler = new Handler();

        lv.setAdapter(incomingAdapter);
        // Starts the one-second polling loop. mRunnable posts itself again on every run until
        // the dialog stops.
        repeatWhileShown(mHandler, mRunnable);

        // Fills the list at once instead of waiting for the first tick, so a city with no incoming
        // actions closes the dialog right away.
        updateProgress();
    }

    private Handler mHandler;
    // refreshes the incoming list every second
    private Runnable mRunnable = new Runnable() {
        public void run() {
            try{
                c.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
            catch(Exception e) {
                Log.e("Urland", e.getMessage(), e);
            }
            // Re-posted even when the update threw, so one failure does not stop the polling.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    public void updateProgress() {
        data.clear();
        data.addAll(AndroidLauncher.getInstance().getCurrentCity().getIncoming());
        incomingAdapter.notifyDataSetChanged();

        // An empty list ends the dialog, e.g. once the last incoming action has arrived.
        if(data.isEmpty()) {
            dismiss();
        }
    }
}
