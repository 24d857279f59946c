package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Trades with a trade event.
 *
 */
public class TradeEventRequest extends SecureBaseCommunication {
    /**
     * Creates a new request to trade with an event.
     */
    public static TradeEventRequest createRequest(Activity activity, Long serverId, Long trade, Integer amount, Runnable onFinish) {
        // toString() unboxes every argument, so a null id or amount throws before the request
        // exists.
        final Map<String, String> params = createParams(
                "server", serverId.toString(),
                "event", trade.toString(),
                "amount", amount.toString());
        return new TradeEventRequest(activity, params, onFinish);
    }

    /**
     * Creates a new request on trade.php.
     * @param params the params.
     * @param activity The calling activity
     * @param onFinish the callback to handle a successful operation.
     */
    public TradeEventRequest(Activity activity, final Map<String, String> params, Runnable onFinish) {
        super("trade.php", params, onFinish);
        setBlocking(activity);
    }


    @Override
    protected void success() {

        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final boolean succeeded = json.optString("status", "").equals("success");
            if(!succeeded) {
                doFinish = false;
            }
        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
            // A reply that is not valid JSON counts as a failed trade too.
            doFinish = false;
        }
        // doFinish doubles as the failure flag here. The toast is posted to the UI thread, and
        // getContext() must be an Activity.
        if(!doFinish) {
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showToast(((Activity)getContext()), getContext().getString(R.string.tradeNotPossible));
                }
            });
        }
    }
}
