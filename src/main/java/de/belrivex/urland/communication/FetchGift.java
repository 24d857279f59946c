/*
 * Claims the player's gift on the current server and reports the outcome. The request carries only
 * the server id. On status "success", success() names the received item in a toast and reloads the
 * inventory; otherwise it shows a toast saying the gift is not ready. Either way the player's next
 * gift time is taken from the answer.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.util.CustomToast;

import org.json.JSONObject;

public class FetchGift extends SecureBaseCommunication {

    public FetchGift() {
        super("fetchGift.php", createParams("server",
                Long.toString(AndroidLauncher.getInstance().getServerId())),
                null);
        doLog = false;
    }

    @Override
    protected void success() {
        try {
            JSONObject j = new JSONObject(result);

            boolean success = j.optString("status", "").equals("success");

            if (success) {
                // An item id the launcher cannot resolve is only logged; the inventory is reloaded
                // regardless.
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
                // The inventory load receives this request's onFinish.
                CommFactory.loadInventory(onFinish, AndroidLauncher
                        .getInstance().getServerId());
            } else {
                CustomToast.showToast(
                        AndroidLauncher.getInstance(),
                        AndroidLauncher.getInstance().getString(
                                R.string.giftNotReady));
            }

            // optLong gives 0 when giftTime is absent, so a missing value stores 0; a failed parse
            // above skips this line entirely.
            AndroidLauncher.getInstance().getPlayerData()
                    .setGiftTime(j.optLong("giftTime"));

        } catch (Throwable e) {
            // Throwable is caught, so any failure, including a missing itemId, only ends up in the
            // log.
            Log.e("Urland", e.getMessage(), e);
        }
    }
}
