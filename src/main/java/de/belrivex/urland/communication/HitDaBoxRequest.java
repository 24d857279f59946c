/*
 * Tells the server that a box of an event was hit and lets the finish step run only on a confirmed
 * success. createRequest sends the server, the box id under "id" and the event id, and the
 * constructor hands the city view to setBlocking. success() starts from doFinish false and sets it
 * back only for status "success".
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class HitDaBoxRequest extends SecureBaseCommunication {

    public HitDaBoxRequest(CityViewActivity activity, Map<String, String> params,
            Runnable onFinish) {
        super("hitdabox.php", params, onFinish);
        setBlocking(activity);
    }

    public static HitDaBoxRequest createRequest(CityViewActivity activity, Long server, Long event,
            Long box, Runnable onFinish) {
        return new HitDaBoxRequest(activity, createParams("server", server.toString(), "id",
                box.toString(), "event", event.toString()), onFinish);
    }


    @Override
    protected void success() {
        // Cleared first, so a missing or different status leaves it false without any toast or
        // error().
        doFinish = false;
        try {
            JSONObject result = new JSONObject(this.result);
            boolean success = result.optString("status", "")
                    .equals("success");

            if (success) {
                doFinish = true;
            }

        } catch (Throwable e) {
            // Only a parse failure runs error() and shows the toast asking the player to restart.
            Log.e("Urland", e.getMessage(), e);
            error();
            CustomToast.showToast((Activity) getContext(), getContext()
                    .getString(R.string.errorRestart));
        }
    }

}
