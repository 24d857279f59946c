package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.TrainActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trains troops.
 *
 */
public class TrainRequest extends SecureBaseCommunication {

    /**
     * Creates a new request to train an amount of a particular troop type.
     */
    public static TrainRequest createRequest(TrainActivity activity, Integer city, Long serverId, Integer amount, Long troopType, Runnable onFinish) {
        // toString() unboxes every argument, so a null city, server, amount or troop type throws
        // before the request exists.
        final Map<String, String> params = createParams(
                "server", serverId.toString(),
                "city", city.toString(),
                "amount", amount.toString(),
                "troopType", troopType.toString());

        return new TrainRequest(activity, params, onFinish);
    }

    /**
     * Creates a new request to train a troop.
     * @param params the params.
     * @param activity The calling activity
     * @param onFinish the callback to handle a successful operation.
     * @see SecureBaseCommunication
     */
    public TrainRequest(TrainActivity activity, final Map<String, String> params, Runnable onFinish) {
        super("train.php", params, onFinish);
        setBlocking(activity);
    }

    /**
     * Success handle.
     * @see SecureBaseCommunication#success()
     */
    @Override
    protected void success() {

        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final boolean succeeded = json.optString("status", "").equals("success");
            if(succeeded){
                // getJSONObject throws if "data" is missing. The catch below then skips storing
                // anything.
                final JSONObject data = json.getJSONObject("data");
                // City data is stored on the city view's UI thread. The parsed "data" object is
                // captured for the runnable.
                CityViewActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidLauncher.getInstance().storeCityData(data);
                    }
                });
            }else{
                // Both the dialog and clearing doFinish happen for any status other than
                // "success".
                buildError();
                doFinish = false;
            }

        } catch (JSONException e) {
            // Only JSONException is caught. Other runtime exceptions leave success().
            e.printStackTrace();
        }
    }

    /**
     * Shows an error dialog.
     */
    protected void buildError() {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getContext() is cast to Activity, matching the TrainActivity passed to the
                // constructor.
                InfoDialog.show((Activity)getContext(), R.string.canNotTrain);
            }
        });
    }
}
