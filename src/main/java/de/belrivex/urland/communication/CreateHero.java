/*
 * Asks createHero.php to create a named hero with a portrait in one city on the current server. An
 * "OK" status ends quietly. Any other status, or a reply that is not JSON, sets doFinish to false,
 * shows an error toast and calls error.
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

public class CreateHero extends SecureBaseCommunication {

    private final Activity ctx;

    public static CreateHero createRequest(Activity c, final int cityId, final String name, final int portrait, final Runnable onFinish) {
        // The int arguments become the "portrait" and "city" parameters, and the server id comes
        // from AndroidLauncher.
        final CreateHero r = new CreateHero(c, SecureBaseCommunication.createParams("portrait", Integer.toString(portrait), "name", name, "city", Integer.toString(cityId), "server",
                Long.toString(AndroidLauncher.getInstance().getServerId())), onFinish);
        return r;
    }

    public CreateHero(Activity c, Map<String, String> params, Runnable onFinish) {
        super("createHero.php", params, onFinish);
        ctx = c;
    }

    @Override
    protected void success() {
        try {
            if (new JSONObject(result).optString("status", "").equals("OK")) {
                return;

            }
        } catch (JSONException e) {
            Log.e("Urland", e.getMessage(), e);
        }
        // This path is reached for any status other than "OK" and for a reply that is not JSON.
        doFinish = false;
        CustomToast.showToast(ctx, ctx.getString(R.string.createHeroError));
        error();

    }
}
