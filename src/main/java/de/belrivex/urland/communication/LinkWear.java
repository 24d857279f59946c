package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.LinkActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Tries to link an item into a piece of wear.
 *
 */
public class LinkWear extends SecureBaseCommunication {

    /**
     * Callback used in place of onFinish when the server reports the linking as failed.
     */
    private final Runnable onFail;

    public LinkWear(LinkActivity activity, Map<String, String> params,
            Runnable onFail, Runnable onFinish) {
        super("linkwear.php", params, onFinish);
        setBlocking(activity);
        this.onFail = onFail;
    }

    /**
     * A null support id is sent as "0"; the other ids must be non-null, since toString is called
     * on them.
     */
    public static LinkWear createRequest(LinkActivity activity, Long serverId, Long itemid,
            Long wearId, Integer linkPlace, Long support, Runnable onFail, Runnable onFinish) {
        return new LinkWear(activity, createParams("server", serverId.toString(),
                "wear", wearId.toString(),
                "item", itemid.toString(),
                "support", support == null ? "0" : support.toString(),
                "linkPlace", linkPlace.toString()), onFail, onFinish);
    }

    @Override
    protected void success() {
        try {
            JSONObject j = new JSONObject(result);

            if (j.optString("status", "").equals("failed")) {
                // A failed linking is a regular outcome: doFinish stays true and onFinish now
                // points to onFail, so whatever later uses onFinish gets the failure callback.
                doFinish = true;
                onFinish = onFail;
                CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.linkingFailed));
            } else if (j.optString("status", "").equals("success")) {
                // Reached for status "success"; any other status value shows no toast and leaves
                // doFinish as it was.
                CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.linkingSucceeded));
            }

        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
            doFinish = false;
        }
        // Within this method, only the catch above clears doFinish.
        if (!doFinish) {
            CustomToast.showToast((Activity) getContext(),
                    getContext().getString(R.string.networkError));
            error();
        }

    }

}
