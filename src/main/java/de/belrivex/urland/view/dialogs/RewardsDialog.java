/*
 * Shows the player's event rewards as a list fetched from the server. onCreate attaches an adapter
 * over the shared `data` list, starts a repeating refresh through the handler, and asks
 * CommFactory to load rewards with this dialog as the callback. The reply reaches updateDialog,
 * which parses and sorts the rewards and passes them to fillData on the UI thread to replace the
 * list contents. Each tick of the repeating runnable only re-notifies the adapter and resizes the
 * list, without fetching again. The back button requests collection when any reward is listed and
 * then closes the dialog.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.communication.EventDialogCallback;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.EventRewardCollAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsDialog extends CustomDialogClass implements EventDialogCallback {

    /**
     * Backing list shared with the adapter. fillData changes its contents in place and never
     * reassigns it, so the adapter keeps seeing the same instance; the replacement runs under a
     * lock on it.
     */
    private LinkedList<EventReward> data;
    private EventRewardCollAdapter incomingAdapter;
    private Handler mHandler;
    /**
     * Reschedules itself every 1000 ms after each run, so once started it repeats until the
     * handler's callbacks are removed, which onStop does.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The refresh is posted to the activity's UI thread; any exception is logged and
                // does not stop the rescheduling that follows.
                c.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        RewardsDialog.this.updateProgress();
                    }
                });
            } catch (Exception e) {
                Log.e("Urland", e.getMessage(), e);
            }
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    private ListView lv;

    /**
     * Creates a cancelable dialog and shows it; loading starts in onCreate, not here.
     */
    public static void showDialog(CityViewActivity cva) {
        RewardsDialog result = new RewardsDialog(cva);
        result.setCancelable(true);
        result.show();
    }

    public RewardsDialog(Activity activity) {
        super(activity, R.layout.dialog_rewards);
        useBackground = false;
        fullScreen = false;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        LayoutInflater factory = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lv = (ListView) findViewById(R.id.racelist);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adview, View view, int pos, long id) {
                try {
                    EventReward r = incomingAdapter.getItem(pos);
                } catch (Exception e) {

                }
            }
        });
        TextView nv = (TextView) findViewById(R.id.noRewards);

        // The noRewards text appears whenever `data` is empty, both before the reply arrives and
        // when the server returns zero rewards.
        lv.setEmptyView(nv);
        data = new LinkedList<EventReward>();
        incomingAdapter = new EventRewardCollAdapter(c, data);
        // The handler must exist before the runnable is started, because the runnable reschedules
        // itself through mHandler.
        mHandler = new Handler();

        lv.setAdapter(incomingAdapter);
        repeatWhileShown(mHandler, mRunnable);

        // The request goes out only after the adapter is attached, so the reply can be shown as
        // soon as fillData runs.
        CommFactory.loadEventRewards(this, c);

        Button backButton = (Button) findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vmv) {
                collectAll();
            }
        });
    }

    @Override
    public void updateDialog(JSONObject json) {

        try {
            JSONArray jrew = json.getJSONArray("data");
            final List<EventReward> list = new ArrayList<EventReward>();
            for (int i = 0; i < jrew.length(); i++) {
                JSONObject jr = jrew.getJSONObject(i);
                EventReward er = new EventReward();

                er.setRequired(jr.getInt("id"));
                er.setItem(jr.getLong("item"));
                er.setEventName(jr.getString("event"));
                er.setExpires(new Date(jr.getLong("expiry")));
                er.setAmount(jr.getInt("amount"));
                er.setItemType(AndroidLauncher.getInstance().loadItem(er.getItem()));
                list.add(er);

            }
            // Sorts by ascending required value, so values 3, 1, 2 become 1, 2, 3; because
            // Collections.sort is stable, equal values keep their server order.
            Collections.sort(list, new Comparator<EventReward>() {

                @Override
                public int compare(EventReward lhs, EventReward rhs) {

                    return lhs.getRequired() < rhs.getRequired() ? -1 : lhs.getRequired() > rhs.getRequired() ? 1 : 0;
                }
            });
            // The list is final so the UI-thread runnable can capture it; the adapter data is only
            // changed on the UI thread.
            c.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    RewardsDialog.this.fillData(list);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * fills the data after the fetch
     *
     * @param list
     */
    public void fillData(List<EventReward> list) {

        // Clear and addAll run under the list's lock, so a reader that also locks on it never sees
        // a half-filled list.
        synchronized (data) {
            data.clear();
            data.addAll(list);
        }

        // The adapter is notified only after the new contents are in place, and the list is then
        // resized to its new row count.
        incomingAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnItems(lv);
    }

    /**
     * Called once per second from the runnable; it redraws the rows and recomputes the height but
     * leaves the data unchanged.
     */
    public void updateProgress() {

        incomingAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnItems(lv);
    }

    /**
     * The collect request is sent only when at least one reward is listed; the dialog is dismissed
     * in either case.
     */
    public void collectAll() {

        if (data.size() > 0) {
            CommFactory.collectRewards();
        }

        dismiss();
    }
}
