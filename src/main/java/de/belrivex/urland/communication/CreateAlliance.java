/*
 * Asks createAlliance.php to found an alliance with a name and a minimum level on the current
 * server. A reply whose "status" is "OK" ends quietly. Any other status, or a reply that is not
 * JSON, sets doFinish to false, shows an error toast and calls error.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlliance extends SecureBaseCommunication {

    private final Activity ctx;

    /**
     * The int argument is sent as "minLevel", and the server id is read from AndroidLauncher.
     */
    public static CreateAlliance createRequest(final Activity c, final String name, final int i, final Runnable onFinish) {
        final CreateAlliance r = new CreateAlliance(c, SecureBaseCommunication.createParams("minLevel", Integer.toString(i), "name", name, "server", Long.toString(AndroidLauncher.getInstance().getServerId())),
                onFinish);
        return r;
    }

    public CreateAlliance(Activity c, Map<String, String> params, Runnable onFinish) {
        super("createAlliance.php", params, onFinish);
        ctx = c;
    }

    @Override
    protected void success() {
        try {
            // Returning here leaves doFinish as it was; only the failure path below changes it.
            if (new JSONObject(result).optString("status", "").equals("OK")) {
                return;

            }
        } catch (JSONException e) {
            Log.e("Urland", e.getMessage(), e);
        }
        doFinish = false;
        CustomToast.showToast(ctx, ctx.getString(R.string.createAllianceError));
        error();

    }
}
