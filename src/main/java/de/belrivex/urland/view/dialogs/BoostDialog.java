/*
 * Lets the player spend boost items on a running action and shows how far that action has
 * progressed. onCreate binds an initially empty list and asks CommFactory to load the inventory,
 * with updateItems as the callback. It also starts a once-per-second loop that refreshes the
 * progress bar and closes the dialog once the action is finished. use, the BoostDialogInterface
 * method, sends the chosen boost. On completion it updates the local item count and the action.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.listdata.BoostAdapter;
import de.belrivex.urland.view.util.BoostDialogInterface;

import java.util.LinkedList;
import java.util.List;

public class BoostDialog extends CustomDialogClass implements BoostDialogInterface {

    private BoostAdapter adapter;
    private ListView lv;
    protected Action action;
    private ProgressBar progressbar;
    private TextView remainingTime;

    public static void showDialog(Activity activity, Action action) {
        BoostDialog result = new BoostDialog(activity, R.layout.dialog_boost, action);
        result.setCancelable(true);
        result.show();
    }

    public BoostDialog(Activity activity, int layoutResourceId, Action action) {
        super(activity, layoutResourceId);
        this.action = action;
        useBackground = false;
        fullScreen = false;
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lv = findViewById(R.id.trooplist);
        adapter = new BoostAdapter(this, R.layout.boost_row, new LinkedList<>());
        progressbar = findViewById(R.id.progressbar);
        remainingTime = findViewById(R.id.remainingTime);

        // The handler is created before the loop starts because mRunnable reposts itself through
        // mHandler; running it before onCreate would fail on a null handler.
        mHandler = new Handler();

        lv.setAdapter(adapter);

        CommFactory.loadInventory(new Runnable() {
            @Override
            public void run() {
                updateItems();
            }
        }, AndroidLauncher.getInstance().getServerId());

        lv.setEmptyView(findViewById(R.id.noBoosts));
        updateProgress();
        // Starts a 1-second refresh loop. It reschedules itself while the dialog is showing.
        repeatWhileShown(mHandler, mRunnable);
    }

    private Handler mHandler;
    /**
     * postDelayed sits outside the try, so the next tick is scheduled even when posting the update
     * throws.
     */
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
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    public void updateItems() {
        // The inventory is filtered for boost items on the calling thread; only the adapter update
        // is moved to the UI thread, and any failure there is swallowed.
        final List<InventoryItem> list = AndroidLauncher.getInstance().findInventoryType("boost");
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.changeItems(list);
                } catch (Exception e) {
                    // Ignore
                }
            }
        });
    }

    public void updateProgress() {
        try {
            // Example: a getPercent of 0.257 sets the bar to 25, since the product 25.7 is
            // truncated by the int cast. Failures in either view update are swallowed, and the
            // close check below still runs.
            progressbar.setProgress((int) (action.getPercent() * 100));
            remainingTime.setText(getContext().getString(R.string.remainingTime, action.getTimeLeft()));
        } catch (Exception e) {
            // Ignore
        }
        // The dialog closes when getPercent reaches 100 or getTimeLeft is empty; this check runs
        // on every tick of the loop.
        if (action.getPercent() >= 100 || "".equals(action.getTimeLeft())) {
            dismiss();
        }
    }

    @Override
    public void use(final InventoryItem item) {
        Log.i("Urland", "Selected Boost " + item.getName());
        CommFactory.boost(action, item, new Runnable() {

            @Override
            public void run() {
                // In the callback the local count drops by one. An item whose count falls below 1
                // is removed from the launcher's inventory before the list is rebuilt.
                item.setOwns(item.getOwns() - 1);
                if (item.getOwns() < 1) {
                    AndroidLauncher.getInstance().getInventory().remove(item);
                }
                updateItems();
                try {
                    // The amount is converted from minutes to milliseconds: 15 becomes 15 × 60,000
                    // = 900,000 ms passed to action.boost.
                    action.boost(item.getAmount() * 60_000L); // Minutes
                } catch (Exception e) {
                    // Ignore
                }
            }

        });
    }

}
