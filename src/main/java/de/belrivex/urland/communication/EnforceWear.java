/*
 * Asks enforceWear.php to enforce a wearable with an inventory item, blocking the calling activity
 * while the request runs. success picks the callback that finishes the request: "success" selects
 * onSuccess and "failed" selects onFail, and both set doFinish. Any other status, or a reply that
 * cannot be parsed, clears doFinish, shows a network-error toast and calls error.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnforceWear extends SecureBaseCommunication {

    private final Runnable onFail;
    private final Runnable onSuccess;

    public EnforceWear(Activity c, Map<String, String> params, Runnable onSuccess, Runnable onFail) {
        // The base gets no callback, because success assigns onFinish from the two stored ones
        // once the status is known.
        super("enforceWear.php", params, null);
        setBlocking(c);
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    public static EnforceWear createRequest(Activity c, Long serverId, InventoryItem selectedItem, WearableInventory wear, final Runnable onSuccess, Runnable onFail) {
        final EnforceWear r = new EnforceWear(c, SecureBaseCommunication.createParams("item", Long.toString(selectedItem.getId()),
                "wear", Long.toString(wear.getId()), "server", Long.toString(AndroidLauncher.getInstance().getServerId())), onSuccess, onFail);
        return r;
    }

    @Override
    protected void success() {
        try {
            final JSONObject j = new JSONObject(result);
            if (j.optString("status", "").equals("success")) {
                onFinish = onSuccess;
                doFinish = true;
            } else if (j.optString("status", "").equals("failed")) {
                onFinish = onFail;
                doFinish = true;
            } else {
                doFinish = false;
            }
        } catch (JSONException e) {
            Log.e("Urland", e.getMessage(), e);
            doFinish = false;

        }
        // One check covers both an unknown status and a parse failure, so each shows the same
        // toast.
        if (!doFinish) {
            CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.networkError));
            error();
        }
    }
}
