/*
 * Asks createCity.php to found a named city from one troop on a server, blocking the calling
 * activity while the request runs. On an "OK" status it reloads the player and then the heroes,
 * pings the city view and records an achievement. Any other status or exception sets doFinish to
 * false, shows an error toast and calls error.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.CreateCityActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class CreateCity extends SecureBaseCommunication {

    public static CreateCity createRequest(Long serverId, CreateCityActivity createCityActivity, ActionTroop actionTroop, String n, Runnable onFinish) {
        CreateCity r = new CreateCity(createCityActivity, SecureBaseCommunication.createParams("troop", Long.toString(actionTroop.getId()), "name", n, "server", serverId.toString()), onFinish);
        return r;
    }

    public CreateCity(final Activity c, Map<String, String> params, Runnable onFinish) {
        super("createCity.php", params, onFinish);
        setBlocking(c);
    }

    @Override
    protected void success() {
        try {
            if (new JSONObject(result).optString("status", "").equals("OK")) {
                // The heroes are loaded in the player reload's callback, so they load only after
                // the player data.
                CommFactory.loadPlayer(null, new Runnable() {

                    @Override
                    public void run() {
                        CommFactory.loadHeroes(null);

                    }
                }, AndroidLauncher.getInstance().getServerId());

                CityViewActivity.getInstance().immediatePing();

                AndroidLauncher.getInstance().achieve(AndroidLauncher.getInstance().getString(R.string.achievement_explorer));
                return;
            }
        } catch (Exception e) {
            // An exception from the reloads, the ping or the achievement is caught here too. It
            // falls through to the failure path even though the server already answered "OK".
            Log.e("Urland", e.getMessage(), e);
        }
        doFinish = false;
        CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.cityCreationError));
        error();
    }
}
