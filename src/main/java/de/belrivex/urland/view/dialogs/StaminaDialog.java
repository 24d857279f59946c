/*
 * Shows the player's stamina as a progress bar and a text, and lists the inventory boosts of type
 * "give:actions" that refill it. onCreate draws the bar at once and asks CommFactory to load the
 * inventory, whose callback fills the list. BoostAdapter calls back into use() through
 * BoostDialogInterface. A refill reduces the item's count and adds to the moves, then updates the
 * bar. If an onOk callback is set, it is run and the dialog closes.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.listdata.BoostAdapter;
import de.belrivex.urland.view.util.BoostDialogInterface;

import java.util.LinkedList;
import java.util.List;

public class StaminaDialog extends CustomDialogClass implements BoostDialogInterface {

    private ListView listView;
    private BoostAdapter adapter;
    private TextView remainingTime;
    private ProgressBar progressbar;
    private Runnable onOk;

    public StaminaDialog(Activity c, int layout) {
        super(c, layout);
        useBackground = false;
        fullScreen = false;
        this.setCancelable(true);
    }

    public static void showDialog(Activity a) {
        StaminaDialog msg = new StaminaDialog(a, R.layout.dialog_stamina);
        msg.setCancelable(true);
        msg.show();
    }

    public static void showDialog(Activity a, Runnable onOk) {
        StaminaDialog msg = new StaminaDialog(a, R.layout.dialog_stamina);
        msg.setCancelable(true);
        msg.setOnOk(onOk);
        msg.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.trooplist);


        // The adapter starts with an empty list, which is filled when the inventory load calls
        // back.
        adapter = new BoostAdapter(this, R.layout.boost_row, new LinkedList<InventoryItem>());
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        remainingTime = (TextView) findViewById(R.id.remainingTime);

        listView.setAdapter(adapter);
        CommFactory.loadInventory(new Runnable() {
            @Override
            public void run() {
                updateItems();
            }
        }, AndroidLauncher.getInstance().getServerId());
        // When there are no boosts, the noBoosts view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.noBoosts));

        updateProgress();
    }

    /**
     * Filters the inventory on the calling thread and hands the result to the adapter on the UI
     * thread, so it can be called from a network callback.
     */
    public void updateItems() {
        final List<InventoryItem> list = AndroidLauncher.getInstance().findInventoryType("give:actions");

        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.changeItems(list);
                updateProgress();
            }
        });
    }

    public void updateProgress() {

        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The percentage uses integer math, which truncates: 37 moves out of 50 gives 3700
                // / 50 = 74, and 1 out of 3 gives 33.
                progressbar.setProgress(AndroidLauncher.getInstance().getMoves() * 100 / AndroidLauncher.getInstance().getWorld().getMaxMoves());
                remainingTime.setText(getContext().getString(R.string.remainingStamina, AndroidLauncher.getInstance().getMoves() + " / " + AndroidLauncher.getInstance().getWorld().getMaxMoves()));
            }
        });

    }

    @Override
    public void use(final InventoryItem item) {
        Log.i("Urland", "Selected Refill " + item.getName());
        CommFactory.refill(item, new Runnable() {
            @Override
            public void run() {
                // Runs in the refill callback. One use consumes one owned copy, and the item is
                // removed from the inventory once fewer than one remains.
                item.setOwns(item.getOwns() - 1);
                if(item.getOwns() < 1) {
                    AndroidLauncher.getInstance().getInventory().remove(item);
                }
                updateItems();

                // Adds the boost amount but caps the result at the world maximum: 40 moves plus 25
                // with a maximum of 50 gives 50.
                AndroidLauncher.getInstance().setMoves((int) Math.min(AndroidLauncher.getInstance().getMoves() + item.getAmount(), AndroidLauncher.getInstance().getWorld().getMaxMoves()));
                updateProgress();
                // Without onOk the dialog stays open after a refill, so more boosts can be used.
                if (onOk != null) {
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onOk.run();
                            dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Read in use() when a refill finishes; showDialog(Activity, Runnable) sets it before the
     * dialog is shown.
     */
    public void setOnOk(Runnable onOk) {
        this.onOk = onOk;
    }

    public Runnable getOnOk() {
        return onOk;
    }
}
