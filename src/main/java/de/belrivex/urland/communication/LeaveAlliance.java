/*
 * Asks the server to let the player leave the alliance on the given server. The only parameter is
 * the server id. success() runs error() for any status other than "success", and also when the
 * answer cannot be parsed, in which case it logs the raw answer.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class LeaveAlliance extends SecureBaseCommunication {

    public static LeaveAlliance createRequest(Long serverId, Runnable onFinish) {

        return new LeaveAlliance(createParams("server", serverId.toString()),
                onFinish);
    }

    public LeaveAlliance(Map<String, String> params, Runnable onFinish) {
        super("leaveAlliance.php", params, onFinish);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.belrivex.urland.communication.BaseCommunication#success()
     */
    @Override
    protected void success() {
        try {
            JSONObject a = new JSONObject(result);

            boolean success = a.optString("status", "").equals("success");

            // A missing status counts as failure, since optString falls back to an empty string.
            if (!success) {
                error();
            }

        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
            Log.w("Urland", result);
            error();
        }
    }

}
