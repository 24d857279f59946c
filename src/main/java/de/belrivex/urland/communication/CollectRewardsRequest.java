/*
 * Fetches the player's pending rewards from rewards.php for one server and reports them. A reply
 * with no "data" array, or an empty one, yields a short toast. Otherwise each entry becomes an
 * InventoryItem, and the items are shown in a BoxContentDialog on the UI thread. Either way the
 * inventory is then reloaded, while a reply that cannot be parsed sets doFinish to false and skips
 * that reload.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.BoxContentDialog;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectRewardsRequest extends SecureBaseCommunication {

    private final Activity act;

    /**
     * Builds a request with action "fetch" for the given server and no finish callback; the
     * activity is kept for the toast and the dialog.
     */
    public static CollectRewardsRequest createRequest(final Integer serverId, final CityViewActivity o) {
        final CollectRewardsRequest r = new CollectRewardsRequest(SecureBaseCommunication.createParams("server", serverId.toString(), "action", "fetch"), o);
        return r;
    }

    public CollectRewardsRequest(Map<String, String> params, Activity ctx) {
        super("rewards.php", params, null);
        act = ctx;
    }

    @Override
    protected void success() {
        try {
            final JSONObject j = new JSONObject(result);
            JSONArray data = null;
            if (j.has("data")) {
                data = j.getJSONArray("data");
                // An empty array is treated like a missing one, so it leads to the toast rather
                // than an empty dialog.
                if (data.length() == 0) {
                    data = null;
                }
            }

            if (data == null) {
                Log.i("Urland", "Items collected");
                CustomToast.showToast(act, CityViewActivity.getInstance().getString(R.string.itemUsed));
            } else {
                final List<InventoryItem> list = new LinkedList<InventoryItem>();
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject jo = data.getJSONObject(i);
                    // Each entry's "a" value and the item loaded for its "t" value form one
                    // InventoryItem; a missing key throws and ends in the outer catch.
                    final InventoryItem ii = new InventoryItem(jo.getLong("a"), AndroidLauncher.getInstance().loadItem(jo.getLong("t")));
                    list.add(ii);
                }

                // The dialog is posted to the UI thread, and any failure while showing it is only
                // logged.
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            BoxContentDialog.showDialog(act, list);

                        } catch (Throwable e) {
                            Log.e("Urland", e.getMessage(), e);
                        }
                    }

                });
            }

            // The callback is handed on to the inventory reload, and the field is then cleared so
            // this request no longer holds it.
            CommFactory.loadInventory(onFinish, AndroidLauncher.getInstance().getServerId());
            onFinish = null;
        } catch (Exception e) {
            e.printStackTrace();
            doFinish = false;
        }

    }
}
