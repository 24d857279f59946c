/*
 * Sends an order to forge a given amount of stones in a city, described either by a type string or
 * by an item. Both factories put the city, the amount and the id of the launcher's current server
 * into the parameters. The constructor hands the calling activity to setBlocking. success()
 * expects status "OK"; any other answer, or an unreadable one, shows a network error toast and
 * runs error().
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class ForgeStones extends SecureBaseCommunication {

    /**
     * Type variant: the type string is sent under "type", and the server parameter comes from the
     * launcher's current server id.
     */
    public static ForgeStones createRequest(
            Activity activity,
            Long serverId, Integer cityid, String type, Long amount,
            Runnable onFinish) {
        return new ForgeStones(activity, createParams("city",
                cityid.toString(), "type", type, "amount", amount.toString(),
                "server", Long.toString(AndroidLauncher.getInstance()
                .getServerId())), onFinish);
    }

    /**
     * Item variant: the item's id is sent under "itemid" instead of a type.
     */
    public static ForgeStones createRequest(
            Activity activity,
            Long serverId, Integer cityid, Item item, Long amount,
            Runnable onFinish) {
        return new ForgeStones(activity, createParams("city",
                cityid.toString(), "itemid", Long.toString(item.getId()),
                "amount", amount.toString(), "server",
                Long.toString(AndroidLauncher.getInstance().getServerId())),
                onFinish);
    }

    public ForgeStones(Activity activity, Map<String, String> params,
            Runnable onFinish) {
        super("forgestones.php", params, onFinish);
        setBlocking(activity);
    }

    @Override
    protected void success() {
        try {
            // {"status":"OK"}
            JSONObject result = new JSONObject(this.result);
            // optString returns an empty string for a missing status, so only an exact "OK" leaves
            // doFinish as it was.
            if (!"OK".equals(result.optString("status"))) {
                doFinish = false;
            }
        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
            doFinish = false;
        }

        // doFinish serves as the failure marker here: once cleared by either branch above, it
        // triggers the error toast and error().
        if (!doFinish) {
            CustomToast.showToast((Activity) getContext(),
                    getContext().getString(R.string.networkError));
            error();
        }
    }
}
