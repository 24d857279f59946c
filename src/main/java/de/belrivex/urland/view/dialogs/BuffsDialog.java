/*
 * Lists the player's current buffs and redraws the list every second while the dialog is shown.
 * onCreate copies the buffs from the player data into a private LinkedList. Buffs gained or lost
 * later are therefore not added or removed; updateProgress only redraws the existing rows.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Buff;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.BuffAdapter;

import java.util.LinkedList;

public class BuffsDialog extends CustomDialogClass {

    private BuffAdapter incomingAdapter;

    private ListView lv;

    public static void showDialog(CityViewActivity activity) {
        BuffsDialog result = new BuffsDialog(activity);
        result.setCancelable(true);
        result.show();
    }

    public BuffsDialog(Activity activity) {
        super(activity, R.layout.dialog_buffs);
        useBackground = false;
        fullScreen = false;
    }

    private LinkedList<Buff> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Buffs
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lv = findViewById(R.id.racelist);

        final TextView noRewards = findViewById(R.id.noRewards);
        lv.setEmptyView(noRewards);

        // The copy is taken once, and the adapter works on this copy rather than on the player
        // data's collection.
        data = new LinkedList<Buff>(AndroidLauncher.getInstance().getPlayerData().getBuffs());

        incomingAdapter = new BuffAdapter(c, data);

        // mHandler must exist before the loop starts because mRunnable reposts itself through it.
        mHandler = new Handler();

        lv.setAdapter(incomingAdapter);

        // The loop reposts itself every second while the dialog is showing.
        repeatWhileShown(mHandler, mRunnable);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private Handler mHandler;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            } catch (Exception e) {
                Log.e("Urland", e.getMessage(), e);
            }
            // Rescheduled outside the try, so a failed update does not stop the loop.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    public void updateProgress() {
        // notifyDataSetChanged makes the list rebind its visible rows from the same unchanged
        // data.
        incomingAdapter.notifyDataSetChanged();
    }
}
