package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads information about foreign cities.
 * @see SecureBaseCommunication
 */
public class SpyFieldRequest extends SecureBaseCommunication {


    /**
     * Creates a new request to spy for city data.
     * @param params the parameter.
     * @param onFinish the callback to handle a successful operation.
     */
    public SpyFieldRequest(Map<String, String> params, Runnable onFinish) {
        super("spy.php", params, onFinish);
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        // Parsed outside the try, so a missing or non-numeric "server" param throws out of
        // success() itself.
        final Integer server  = Integer.parseInt(getParams().get("server"));
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final boolean succeeded = json.optString("status", "").equals("success");
            if(succeeded){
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
                // A status other than "success" shows the cannot-attack dialog. Parse errors are
                // only printed.
                buildError();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error message.
     */
    protected void buildError() {
        // Posted to the UI thread because dialogs must be shown there. This needs a live
        // CityViewActivity instance.
        CityViewActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.show(CityViewActivity.getInstance(), R.string.canNotAttack);
            }
        });

    }
}
