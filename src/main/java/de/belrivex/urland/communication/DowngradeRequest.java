/*
 * Asks downgrade.php to downgrade the housing at one position of a city. On a "success" status the
 * reply's "data" object is stored as city data on the UI thread. Any other status shows a
 * can-not-build dialog. A reply that is not JSON, or a success without "data", is only printed.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DowngradeRequest extends SecureBaseCommunication {

    public static DowngradeRequest createRequest(Integer city, Long serverId,
                                                 Integer position, Long housingType, final Runnable o) {
        // Each boxed argument is turned into a string here, so a null one throws before the
        // request exists.
        final DowngradeRequest r = new DowngradeRequest(SecureBaseCommunication.createParams("server",
                serverId.toString(), "city", city.toString(), "position", position.toString(), "housingType", housingType.toString()), o);
        return r;
    }

    public DowngradeRequest(Map<String, String> params, final Runnable o) {
        super("downgrade.php", params, o);
    }

    @Override
    protected void success() {
        try {
            final JSONObject j = new JSONObject(result);
            if (j.optString("status", "").equals("success")) {
                // access the data node
                final JSONObject data = j.getJSONObject("data");

                // Storing runs on the city view's UI thread; data is final so that the Runnable
                // can capture it.
                CityViewActivity.getInstance().runOnUiThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                AndroidLauncher.getInstance().storeCityData(
                                        data);

                            }
                        });
            } else {
                buildError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The CityViewActivity instance serves as both the thread and the dialog's context, not a
     * context given to this request.
     */
    protected void buildError() {
        CityViewActivity.getInstance().runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        InfoDialog.show(CityViewActivity.getInstance(), R.string.canNotBuild);

                    }
                });
    }

}
