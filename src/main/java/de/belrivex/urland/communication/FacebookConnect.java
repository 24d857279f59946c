/*
 * Sends a Facebook id to facebookConnect.php for a server, with an optional finish callback. The
 * reply is parsed but its status changes nothing, and any error while parsing is only logged.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class FacebookConnect extends SecureBaseCommunication {

    public FacebookConnect(Map<String, String> params, Runnable o) {
        super("facebookConnect.php", params, o);
    }

    public static FacebookConnect createRequest(Long serverId, final String id, Runnable o) {
        // serverId is unboxed for Long.toString, so a null id throws here.
        final FacebookConnect r = new FacebookConnect(SecureBaseCommunication.createParams(
                "server", Long.toString(serverId), "fbid", id), o);
        return r;
    }

    @Override
    protected void success() {
        try {
            final JSONObject j = new JSONObject(result);
            if (j.optString("status", "").equals("OK")) {

            }

        } catch (Throwable e) {
            Log.e("Urland", e.getMessage(), e);
        }

    }
}
