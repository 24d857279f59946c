/*
 * Removes an alliance member by id. success() treats only status "OK" as success and runs error()
 * otherwise; the overridden error() adds the raw answer to the log after the inherited handling.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KickPlayer extends SecureBaseCommunication {

    public static KickPlayer createRequest(Long serverId, Long memberid,
            Runnable onFinish) {
        return new KickPlayer(createParams("server", serverId.toString(),
                "member", memberid.toString()), onFinish);
    }

    public KickPlayer(Map<String, String> params, Runnable onFinish) {
        super("kickPlayer.php", params, onFinish);
    }

    @Override
    protected void success() {
        try {
            JSONObject r = new JSONObject(result);
            if (!r.optString("status", "").equals("OK")) {
                error();
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; other exceptions leave success().
            Log.e("Urland", e.getMessage(), e);
            error();
        }
    }

    /**
     * Makes error() public; the base handling runs before the log line.
     */
    @Override
    public void error() {
        super.error();
        Log.w("Urland", "Member Kick error:" + result);
    }

}
