/*
 * Redeems a reward code on a given server and tells the player which item it yielded. success()
 * follows the same flow as the gift requests. A "success" status leads to a toast with the item's
 * name and an inventory reload, any other status to the gift-not-ready toast, and any exception is
 * only logged.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards a reward code to the server and reloads the inventory
 *
 */
public class ForwardReward extends SecureBaseCommunication {

    /**
     * The code is sent under the "reward" parameter next to the server id; no onFinish is given.
     */
    public static ForwardReward createRequest(Long server, String promoCode) {
        return new ForwardReward(createParams("server", server.toString(),
                "reward", promoCode));
    }

    public ForwardReward(Map<String, String> params) {
        super("reward.php", params, null);
    }

    @Override
    protected void success() {
        try {
            JSONObject j = new JSONObject(result);

            boolean success = j.optString("status", "").equals("success");

            if (success) {
                // The answer's itemId is resolved through the launcher; when that yields null,
                // only a log entry is written.
                Item item = AndroidLauncher.getInstance().loadItem(
                        j.getLong("itemId"));
                if (item == null) {
                    Log.e("Urland",
                            "Could not load item " + j.getLong("itemId"));
                } else {
                    CustomToast.showToast(
                            AndroidLauncher.getInstance(),
                            AndroidLauncher.getInstance().getString(
                                    R.string.yourGiftWas)
                                    + " " + item.getName(), R.drawable.gift);
                }
                // The reload runs on success even when the item could not be resolved, and passes
                // on this request's onFinish.
                CommFactory.loadInventory(onFinish, AndroidLauncher
                        .getInstance().getServerId());

            } else {
                // Shown for any status other than success, which includes a missing status.
                CustomToast.showToast(
                        AndroidLauncher.getInstance(),
                        AndroidLauncher.getInstance().getString(
                                R.string.giftNotReady));
            }

        } catch (Throwable e) {
            Log.e("Urland", e.getMessage(), e);
        }
    }

}
