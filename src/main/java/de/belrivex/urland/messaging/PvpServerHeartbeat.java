/*
 * Message of type "hb" that carries only a timestamp. A new heartbeat takes the clock at
 * construction, a parsed one takes "s", and toJson writes that stored value.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpServerHeartbeat extends PvpBaseMessage {

    protected long serverTime;

    PvpServerHeartbeat(JSONObject j) {
        try {
            // A missing "s" is logged and leaves serverTime at 0.
            this.serverTime = j.getLong("s");
        } catch (JSONException ex) {
            Logger.getLogger(PvpServerHeartbeat.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpServerHeartbeat() {
        this.serverTime = System.currentTimeMillis();
    }

    @Override
    public String toJson() {
        // The object is created outside the try, so even after a put failure the text of what was
        // added is returned, never an empty string.
        JSONObject j = new JSONObject();
        try {
            j.put("t", "hb");
            j.put("s", this.serverTime);
        } catch (JSONException ex) {
            Logger.getLogger(PvpServerHeartbeat.class.getName()).log(Level.SEVERE, null, ex);
        }
        return j.toString();
    }

    public long getServerTime() {
        return serverTime;
    }

}
