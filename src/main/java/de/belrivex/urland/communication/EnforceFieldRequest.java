/*
 * Sends an enforce request to enforce.php with the given parameters. On "success" it stores the
 * reply's "data" object as city data on the UI thread; on any other status it shows a
 * can-not-enforce dialog. Exceptions inside the try are only printed.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONObject;

public class EnforceFieldRequest extends SecureBaseCommunication {


    public EnforceFieldRequest(Map<String, String> parameters, final Runnable o) {
        super("enforce.php", parameters, o);

    }

    @Override
    protected void success() {
        // This throws if the parameters have no numeric "server" value. Because it sits before the
        // try, that exception is not caught here.
        Integer serverId = Integer.valueOf(Integer.parseInt(getParams().get("server")));
        try {
            final JSONObject j = new JSONObject(result);
            if (j.optString("status", "").equals("success")) {
                // access the data node
                final JSONObject data = j.getJSONObject("data");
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
        } catch (Exception e) {
            // This also catches a "success" reply that lacks a "data" object.
            e.printStackTrace();
        }

    }

    protected void buildError() {
        CityViewActivity.getInstance().runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        InfoDialog.show(CityViewActivity.getInstance(), R.string.canNotEnforce);

                    }
                });
    }

}
